/*
 * Starts a UdpProxy against a relay given as host:port by the system property zalvodex.udpproxy,
 * or a built-in default, with 8880 as the third argument. It then registers a listener and
 * activates the proxy. Each server-list update is logged, and the first entry's id is chosen as
 * the BS server.
 */
package cn.mivano.udpproxy;

import cn.mivano.utils.CBSServer;

import java.util.Vector;

public class UdpProxyTest {
	
	private UdpProxy udpProxy = null;
	private MyLogger _logger;
	
	
	public UdpProxyTest() {
	}
	
	public void Start(){
		try {
			
			MyOnBSServerListUpdateListener myOnBSServerListUpdateListener = new MyOnBSServerListUpdateListener();
			String relay = System.getProperty("zalvodex.udpproxy", "proxy.example:12222");
			// The value is split at its last colon, so "proxy.example:12222" gives host
			// proxy.example and port 12222. A value without a colon makes substring throw.
			udpProxy = new UdpProxy(relay.substring(0, relay.lastIndexOf(':')), Integer.parseInt(relay.substring(relay.lastIndexOf(':') + 1)), 8880);
			udpProxy.addOnBSServerListUpdateListener(myOnBSServerListUpdateListener );
			udpProxy.Active();
			
		
		} catch (Exception e) {
			// Any startup failure is only printed.
			e.printStackTrace();
		}
	}
	
	class MyOnBSServerListUpdateListener implements UdpProxy.OnBSServerListUpdateListener{
		public MyOnBSServerListUpdateListener() {
		}
		
		@Override
		public void OnBSServerListUpdate(UdpProxy.OnBSServerListUpdateEvent event) {
			MyLogger.info(".OnBSServerListUpdate--返回BS服务器列表...");
			Vector<?> vtList = event.vtList;
			if (null != vtList) {
				MyLogger.info(".OnBSServerListUpdate--数量 : "+Integer.toString(vtList.size()));
				for (int i = 0; i < vtList.size(); i++) {
					CBSServer bsServer = (CBSServer) vtList.get(i);
					MyLogger.info(".OnBSServerListUpdate--"+Integer.toString(i)+", : "+bsServer.getServerId()+","+bsServer.getExtInfo());
					
					// Only the first listed server is selected, and whether setBSServerId accepted
					// it is logged.
					if (0 == i) {
						boolean validId = udpProxy.setBSServerId(bsServer.getServerId());
						MyLogger.info(".OnBSServerListUpdate--选用BS服务器["+bsServer.getServerId()+"],该选项是否有效: "+String.valueOf(validId));
					}
					
				}
			}
			
		}
	}
	
	public static void main(String[] args) {
		new UdpProxyTest().Start();//new UdpProxyTest 创建当前实例对象，并调用其Start操作
	}
}
