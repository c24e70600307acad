/*
 * Reads UDP datagrams from the proxy's client channel and checks each one as a fixed-length framed
 * command. It then dispatches on the command byte to update state held by the shared UdpProxy.
 * 0xF2 builds the BS server list over several packets and notifies listeners when the last one
 * arrives. 0xF3 records the local address and heartbeat round-trip time, and 0xF5 replaces the BS
 * server address. 0xF4 collects HTTP reply fragments in UdpProxy's static map and calls doRespone
 * on the ending fragment; 0xF6 marks waiting commands so they are not resent.
 */
package cn.mivano.udpproxy;

import cn.mivano.utils.CBSServer;
import cn.mivano.utils.CmdJoJo;
import cn.mivano.utils.RequestJoJo;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

import top.mivano.utils.ByteArrayUtil;

public class UdpProxyClientHandler extends SimpleChannelInboundHandler<DatagramPacket>{
	private static MyLogger _logger;
	private static final String _className= UdpProxyClientHandler.class.getSimpleName();
	
	/**
	 * Proxy whose server list, addresses, heartbeat timings and waiting-command vector this
	 * handler reads and changes.
	 */
	private UdpProxy _udpProxy;
	
	
	public UdpProxyClientHandler(UdpProxy _udpProxy) {
		super();
		this._udpProxy = _udpProxy;
	}

	@Override  
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
		MyLogger.info("UdpProxyClientHandler.channelActive--client channel is ready!");
    }
	  
	@Override  
    protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception { 
		InetSocketAddress address = msg.sender();
		String strHost = address.getAddress().getHostAddress();
		int nPort = address.getPort();
		
		ByteBuf buf = msg.content();
		int nCount = buf.readableBytes();
		
		// The whole datagram is copied out and treated as exactly one command; reading advances
		// the buffer's reader index.
		byte[] arRecvAll = new byte[nCount];
		buf.readBytes(arRecvAll);
		String strHexString = ByteArrayUtil.toHexString(arRecvAll, true, " ");
		String strHost_Port_Content = "["+strHost+":"+Integer.toString(nPort)+"]"+">>>"+strHexString;
		MyLogger.info("UdpProxyClientHandler.channelRead0--"+strHost_Port_Content);
		
		// The loop runs once, so each failed check can break out. A bad packet is only logged and
		// dropped, with no reply.
		do{
			if (nCount != CmdJoJo.DEF_CMD_LENGTH) {
				MyLogger.info(_className+".channelRead0--非法指令,指令长度有误("+Integer.toString(nCount)+"/"+Integer.toString(CmdJoJo.DEF_CMD_LENGTH)+")");
				break;
			}
			
			//指令头0x55, 指令尾0xAA
			if (arRecvAll[0] != 0x55 || arRecvAll[nCount -1] != (byte) 0xAA) {
				MyLogger.info(_className+".channelRead0--非法指令,指令头或尾不符合特征!");
				break;
			}
			
			// The checksum is the second-to-last byte, and the value 0xFF (-1) turns checking off.
			// Otherwise the XOR of bytes 0 to nCount-3 must match it. For example, 0x55, 0x01,
			// 0x02 give 0x54, then 0x56.
			if (arRecvAll[nCount -2] != -1) {//需要校验
				//校验码=异或校验从0x55到校验码之前的所有位的字节
				byte abyCheckCode = 0;
				for (int j = 0; j < (nCount - 2); j++) {
					abyCheckCode = (byte) (abyCheckCode ^ arRecvAll[j]);
				}
				
				if (abyCheckCode != arRecvAll[nCount -2]) {
					MyLogger.info(_className+".channelRead0--非法指令,校验码校验失败！");
					break;
				}
			}
			
			CmdJoJo cmdRecv = new CmdJoJo(arRecvAll);
			byte cmd = cmdRecv.getCmd();
			
			String strExtInfo = "";
			
			switch (cmd) {
			case (byte) 0xF2://BS服务器列表
				// Content layout here is: bytes 0-1 the packet index (nLength), bytes 2-3 the
				// total count, bytes 4-19 a NUL-padded server id, and the rest extended info.
				byte[] arPrevNoopDt = new byte[2];
				System.arraycopy(cmdRecv.getContent(), 2, arPrevNoopDt, 0, 2);
				int nPrevNoopDt = ByteArrayUtil.byte2short(arPrevNoopDt);
				
				Vector<CBSServer> vtServer = _udpProxy.getBSServerList();
				if (nPrevNoopDt > 0) {
					
					byte[] arLength = new byte[2];
					byte[] arServerId = new byte[16];
					// Extended info is everything after the first 20 content bytes, so it is empty
					// when content is exactly 20 bytes long.
					int nExtInfoLength = cmdRecv.getContent().length - arServerId.length - arLength.length -arPrevNoopDt.length;
					byte[] arExtInfo = new byte[nExtInfoLength];
					
					
					System.arraycopy(cmdRecv.getContent(), 0, arLength, 0, 2);
					System.arraycopy(cmdRecv.getContent(), 4, arServerId, 0, 16);
					System.arraycopy(cmdRecv.getContent(), 20, arExtInfo, 0, nExtInfoLength);
					
					int nLength = ByteArrayUtil.byte2short(arLength);
					String strServerId = new String(arServerId, "UTF-8").replaceAll("\0", "");
					
					if (nExtInfoLength > 0) {
						arExtInfo = new byte[nExtInfoLength];
						System.arraycopy(cmdRecv.getContent(), 20, arExtInfo, 0, nExtInfoLength);
						strExtInfo = new String(arExtInfo, "UTF-8").replaceAll("\0", "");
						// A parse failure is only printed; the raw text is still stored on the
						// server entry below.
						try {
							//扩展信息为JSON, 可含"wan"与"map_ports"
							JSONObject objReport = new JSONObject(strExtInfo);
							if (!objReport.has("wan") || !objReport.has("map_ports")) {
								MyLogger.info(_className+".channelRead0----该服务器没有开通公网服务.");
							}
							else {
								String strWanAddress = objReport.getString("wan");
								String strMapPorts = objReport.getJSONArray("map_ports").toString();
								MyLogger.info(_className+".channelRead0----公网服务:"+strWanAddress+":"+strMapPorts);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Index 0 starts a fresh list. With a total of 3, packets indexed 0, 1 and 2
					// clear, fill and then publish the list. Publishing happens on index 2,
					// because it equals 3-1.
					if (nLength == 0) {
						vtServer.clear();
					}
					
					CBSServer bsServer = new CBSServer();
					bsServer.setExtInfo(strExtInfo);
					bsServer.setRemoteHost(strHost);
					bsServer.setServerId(strServerId);
					bsServer.setRemotePort(nPort);
					bsServer.setPrevNoopDt(System.currentTimeMillis());
					vtServer.add(bsServer);
					if (nLength == (nPrevNoopDt - 1)) {
						UdpProxy.OnBSServerListUpdateEvent event = new UdpProxy.OnBSServerListUpdateEvent(this, vtServer);
						this._udpProxy.notifyOnBSServerListUpdateEvent(event);
					}//if (nLength == (nPrevNoopDt - 1))
				}//if (nPrevNoopDt > 0)
				else {
					// A total of zero empties the list and notifies listeners at once with the
					// empty vector.
					vtServer.clear();
					MyLogger.info(_className+".channelRead0--没有可用的BS服务器!");
					UdpProxy.OnBSServerListUpdateEvent event = new UdpProxy.OnBSServerListUpdateEvent(this, vtServer);
					this._udpProxy.notifyOnBSServerListUpdateEvent(event);
				}
				break;
			
			case (byte) 0xF3://本机地址及心跳应答
				byte[] arIp = new byte[4];
				byte[] arPort = new byte[2];
				// Content byte 7 tells which server answered. Bytes 1-4 are an IPv4 address, and
				// masking with 0xFF makes each octet unsigned, so byte -64 prints as 192.
				byte byCtrlKey = cmdRecv.getContent()[7];
				System.arraycopy(cmdRecv.getContent(), 1, arIp, 0, 4);
				System.arraycopy(cmdRecv.getContent(), 5, arPort, 0, 2);
				String strNewServerHost = "";
				strNewServerHost = Integer.toString(arIp[0] & 0xFF)+"."+Integer.toString(arIp[1] & 0xFF)+"."+Integer.toString(arIp[2] & 0xFF)+"."+Integer.toString(arIp[3] & 0xFF);
				int nNewServerPort = 0;
				nNewServerPort = ByteArrayUtil.byte2short(arPort);
				switch (byCtrlKey) {
				case UdpProxy.DEF_SERVERTYPE_AT:
					_udpProxy.set_localHost(strNewServerHost);
					_udpProxy.set_localPort(nNewServerPort);
					// Round-trip time is now minus the time the proxy stored for its last AT
					// heartbeat, cast to int.
					this._udpProxy.set_echoTimeATServer((int) (System.currentTimeMillis() - _udpProxy.get_prevATNoopDt()));
					MyLogger.info(_className+".channelRead0----本机地址["+strNewServerHost+":"+Integer.toString(nNewServerPort)+"], ATServer心跳时间 : "+Integer.toString(_udpProxy.get_echoTimeATServer()));
					break;
					
				case UdpProxy.DEF_SERVERTYPE_BS:
					// A BS reply only updates its echo time; the reported address is logged but
					// not stored.
					this._udpProxy.set_echoTimeBSServer((int) (System.currentTimeMillis() - _udpProxy.get_prevBSNoopDt()));
					MyLogger.info(_className+".channelRead0----本机地址["+strNewServerHost+":"+Integer.toString(nNewServerPort)+"], BSServer心跳时间 : "+Integer.toString(_udpProxy.get_echoTimeBSServer()));
					break;
	
				default:
					break;
				}
				
				break;
			
			case (byte) 0xF5://更新BS服务器地址
				// Type 0 carries a usable address. Any other type clears the BS host to "" and the
				// port to 0.
				byte _Type = cmdRecv.getContent()[0];
				switch (_Type) {
				case 0://地址有效
					arIp = new byte[4];
					arPort = new byte[2];
					System.arraycopy(cmdRecv.getContent(), 1, arIp, 0, 4);
					System.arraycopy(cmdRecv.getContent(), 5, arPort, 0, 2);
					
					strNewServerHost = Integer.toString(arIp[0] & 0xFF)+"."+Integer.toString(arIp[1] & 0xFF)+"."+Integer.toString(arIp[2] & 0xFF)+"."+Integer.toString(arIp[3] & 0xFF);
					nNewServerPort = ByteArrayUtil.byte2short(arPort);
					
					_udpProxy.set_bsServerHost(strNewServerHost);
					_udpProxy.set_bsServerPort(nNewServerPort);
					MyLogger.info(_className+".channelRead0----更新BS服务器地址["+strNewServerHost+":"+Integer.toString(nNewServerPort)+"]");
					break;

				default:
					_udpProxy.set_bsServerHost("");
					_udpProxy.set_bsServerPort(0);
					MyLogger.info(_className+".channelRead0----更新BS服务器地址[:"+Integer.toString(0)+"]");
					break;
				}
				break;
				
			case (byte) 0xF4://分片的http应答
				// Masking gives an unsigned sequence number from 0 to 255.
				int nSeq1 = 0x000000FF & cmdRecv.getSeq();
				boolean blAddressValid = cmdRecv.getNeedToForward();
				String strDstHost = strHost;
				int nDstPort = nPort;
				// For forwarded packets the destination is taken from raw packet bytes 3-6 (IP)
				// and 7-8 (port) rather than from the sender.
				if (blAddressValid) {
					arIp = new byte[4];
					arPort = new byte[2];
					System.arraycopy(arRecvAll, 3, arIp, 0, 4);
					System.arraycopy(arRecvAll, 7, arPort, 0, 2);
					
					strDstHost = Integer.toString(arIp[0] & 0xFF)+"."+Integer.toString(arIp[1] & 0xFF)+"."+Integer.toString(arIp[2] & 0xFF)+"."+Integer.toString(arIp[3] & 0xFF);
					nDstPort = ByteArrayUtil.byte2short(arPort);
				}
				String strAddressKey = strDstHost + ":" + Integer.toString(nDstPort)+"~"+Integer.toString(nSeq1);
				Map<String, RequestJoJo> chmHttpRespone = UdpProxy.getChmHttpRespone();
				RequestJoJo requestJoJo = chmHttpRespone.get(strAddressKey);
				if (null == requestJoJo) {
					requestJoJo = new RequestJoJo();
					chmHttpRespone.put(strAddressKey, requestJoJo);
				}//if (null == requestJoJo)
				
				requestJoJo.set_id(strAddressKey);
				requestJoJo.set_sourceSeq(cmdRecv.getSeq());
				requestJoJo.set_fromIp(strDstHost);
				requestJoJo.set_fromPort(nDstPort);
				requestJoJo.set_forwardPacket(blAddressValid);
				// Fragments are appended in arrival order, and the log shows the count gathered so
				// far.
				requestJoJo.get_alFullHttpRequest().add(cmdRecv.getContent());
				MyLogger.info(_className+".channelRead0--收到分片的http应答指令 : "+nSeq1+"/"+requestJoJo.get_alFullHttpRequest().size());
				if (cmdRecv.isEndingPacket()) {
					_udpProxy.doRespone(strAddressKey);
				}//if (cmdRecv.isEndingPacket())
				
				break;
			
				
			case (byte) 0xF6://重组成功应答
				
				//内容首字节为业务序列号
				int nSeq = 0x000000FF & cmdRecv.getContent()[0];
				MyLogger.info(_className+".channelRead0--收到0x14重组成功应答指令，业务序列号"+Integer.toString(nSeq));
				Vector<CmdJoJo> vtWaitingCmdSend = _udpProxy.get_vtCmdWaiting();
				if (vtWaitingCmdSend.size() > 0) {
					for (int i = 0; i < vtWaitingCmdSend.size(); i++) {
						CmdJoJo cmdWaiting = vtWaitingCmdSend.get(i);
						if ((0x000000FF & cmdWaiting.getSeq()) == nSeq) {
							// This raises the send count above DEF_MAX_RESEND so the command
							// counts as having used up its resends. Every waiting command with a
							// matching sequence is marked.
							cmdWaiting.setSendTimes(CmdJoJo.DEF_MAX_RESEND + 1);
							MyLogger.info(_className+".channelRead0--成功标记无需重发，业务序列号"+Integer.toString(nSeq));
						}
					}
				}
				
				break;
				
			default:
				break;
			}//switch (cmd)
		}while (false);
    }
}
