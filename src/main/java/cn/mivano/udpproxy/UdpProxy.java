/*
 * Bridges a local HTTP proxy to remote servers over UDP. Active opens a UDP client channel,
 * resumes the main thread and serves HTTP on the proxy port. doRequest packs each HTTP request
 * into a numbered command and sends it either straight to the chosen BS server or through the AT
 * server, depending on measured echo times. It then parks the command in _vtCmdWaiting. Reply
 * chunks stored under a key in the static map are handed to doRespone, which matches them to the
 * waiting command by sequence byte and writes Netty HTTP objects back to that command's client
 * context. Heartbeats, list queries and host queries share the same send path and sequence
 * counter.
 */
package cn.mivano.udpproxy;

import cn.mivano.utils.CBSServer;
import cn.mivano.utils.CmdItem;
import cn.mivano.utils.CmdJoJo;
import cn.mivano.utils.RequestJoJo;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpContent;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.DefaultLastHttpContent;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import top.mivano.utils.ByteArrayUtil;

public class UdpProxy
{
	private final static String _className = "UdpProxy";
	private static MyLogger _logger;


	/**
	 * Destination selectors for sendUdpData: AT uses _atServerHost and _atServerPort, BS uses
	 * _bsServerHost and _bsServerPort, and any other value leaves the port at 0 so nothing is
	 * sent.
	 */
	public final static int DEF_SERVERTYPE_AT = 0;
	public final static int DEF_SERVERTYPE_BS = 1;

	/**
	 * Static, so shared by every UdpProxy instance; each entry holds the received chunks of one
	 * reply under a string key, which doRespone reads and then removes.
	 */
	private static Map<String, RequestJoJo> _chmHttpRespone = new ConcurrentHashMap<String, RequestJoJo>();
	

	/**
	 * Holds OnBSServerListUpdateListener objects; it is created as a HashSet on the first add, so
	 * adding the same listener twice keeps one copy.
	 */
	private Collection _cltOnBSServerListUpdateEvents;

	/**
	 * Assigned only in Active; until then a send reaches a null channel and the exception is
	 * printed inside sendUdpData.
	 */
	private Channel _udpClientChannel;

	private String _atServerHost = "";
	private int _atServerPort = 0;
	/**
	 * Counter behind getSeq, kept in the range 0..255.
	 */
	private int _seq = 0;

	// 代理BSServer
	private String _bsServerId = "";
	private String _bsServerHost = "";
	private int _bsServerPort = 0;
	
	/**
	 * Local address copied into every outgoing command; it is filled only through the setters.
	 */
	private String _localHost = "";
	private int _localPort = 0;

	// 代理端口
	private int _proxyPort = 8880;
	// 主线程
	private ThdMain _thdMain = null;
	// bs服务器列表
	private Vector<CBSServer> _vtBSServerList = new Vector<CBSServer>();
	// 待处理
	private Vector<CmdJoJo> _vtCmdWaiting = new Vector<CmdJoJo>();
	// ATServer心跳时间
	private long _prevATNoopDt = 0L;
	// 已知的BSServer的心跳
	private long _prevBSNoopDt = 0L;
	// 到ATServer的网络延迟
	private int _echoTimeATServer = -1;
	// 到已知BSServer的网络延迟
	private int _echoTimeBSServer = -1;

	
	/**
	 * Only stores the AT address and HTTP port and creates the main thread helper, which Active
	 * resumes later.
	 */
	public UdpProxy(String serverAddr, int serverPort, int proxyPort)
	{
		_atServerHost = serverAddr;
		_atServerPort = serverPort;
		_proxyPort = proxyPort;
		_thdMain = new ThdMain(false, this);
	}
	
	/**
	 * Sends command 18 with an empty payload to the AT server; it returns nothing and does not
	 * wait for any reply.
	 */
	public void updateBSServerList()
	{
		CmdJoJo cmdJoJo = new CmdJoJo();
		cmdJoJo.setSeq(getSeq());
		cmdJoJo.setCmd((byte) 18);
		cmdJoJo.setLocalHost(_localHost);
		cmdJoJo.setLocalPort(_localPort);
		cmdJoJo.setRemoteHost(_atServerHost);
		cmdJoJo.setRemotePort(_atServerPort);
		
		Vector<CmdItem> vtCmdItems = cmdJoJo.getCmdItems(new byte[0]);
		
		for (int i = 0; i < vtCmdItems.size(); i++)
			sendUdpData(vtCmdItems.get(i).getCmd(), DEF_SERVERTYPE_AT);
	}
	
	/**
	 * Sends command 21 to the AT server with the server id as its payload.
	 */
	public void updateBSServerHostAndPort(String serverId)
	{
		try
		{
			CmdJoJo cmdJoJo = new CmdJoJo();
			cmdJoJo.setSeq(getSeq());
			cmdJoJo.setCmd((byte) 21);
			cmdJoJo.setLocalHost(_localHost);
			cmdJoJo.setLocalPort(_localPort);
			cmdJoJo.setRemoteHost(_atServerHost);
			cmdJoJo.setRemotePort(_atServerPort);
			
			// Fixed 16-byte field: a 5-byte UTF-8 id is followed by 11 zero bytes, while an id
			// over 16 bytes makes arraycopy throw IndexOutOfBoundsException, which this catch does
			// not cover.
			byte[] datas = new byte[16];
			byte[] tmpBytes = serverId.getBytes("UTF-8");
			
			System.arraycopy(tmpBytes, 0, datas, 0, tmpBytes.length);
			Vector<CmdItem> vtCmdItems = cmdJoJo.getCmdItems(datas);
			
			for (int i = 0; i < vtCmdItems.size(); i++)
				sendUdpData(vtCmdItems.get(i).getCmd(), DEF_SERVERTYPE_AT);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Heartbeat to the AT server: command 19 with an empty payload, followed by recording the send
	 * time.
	 */
	public void doNoop4ATServer()
	{
		try
		{
			MyLogger.info("UdpProxy.doNoop4ATServer--ATServer心跳测试[" + _atServerHost + ":" + String.valueOf(_atServerPort) + "]...");
						
			CmdJoJo cmdJoJo = new CmdJoJo();
			cmdJoJo.setSeq(getSeq());
			cmdJoJo.setCmd((byte) 19);
			cmdJoJo.setLocalHost(_localHost);
			cmdJoJo.setLocalPort(_localPort);
			cmdJoJo.setRemoteHost(_atServerHost);
			cmdJoJo.setRemotePort(_atServerPort);
			
			byte[] datas = new byte[0];
			Vector<CmdItem> vtCmdItems = cmdJoJo.getCmdItems(datas);
			
			for (int i = 0; i < vtCmdItems.size(); i++)
				sendUdpData(vtCmdItems.get(i).getCmd(), DEF_SERVERTYPE_AT);
			
			// Stamped after sending; sendUdpData swallows its own errors, so a failed send still
			// updates the time.
			_prevATNoopDt = System.currentTimeMillis();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same heartbeat as doNoop4ATServer but addressed to the selected BS server; while
	 * _bsServerPort is 0, sendUdpData logs and drops the datagram, yet the timestamp is still
	 * updated.
	 */
	public void doNoop4BSServer()
	{
		try
		{
			MyLogger.info("UdpProxy.doNoop4BSServer--BSServer心跳测试[" + _bsServerHost + ":" + String.valueOf(_bsServerPort) + "]...");
						
			CmdJoJo cmdJoJo = new CmdJoJo();
			cmdJoJo.setSeq(getSeq());
			cmdJoJo.setCmd((byte) 19);
			cmdJoJo.setLocalHost(_localHost);
			cmdJoJo.setLocalPort(_localPort);
			cmdJoJo.setRemoteHost(_bsServerHost);
			cmdJoJo.setRemotePort(_bsServerPort);
			
			byte[] datas = new byte[0];
			Vector<CmdItem> vtCmdItems = cmdJoJo.getCmdItems(datas);
			
			for (int i = 0; i < vtCmdItems.size(); i++)
				sendUdpData(vtCmdItems.get(i).getCmd(), DEF_SERVERTYPE_BS);
			
			_prevBSNoopDt = System.currentTimeMillis();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when host, port or id of the BS server is missing or when packing throws.
	 * Returns true once the datagrams are handed to the channel and the command is queued to await
	 * its reply.
	 */
	public boolean doRequest(ChannelHandlerContext ctx, String heads, byte[] content)
	{
		boolean result = false;
		
		// Taken before the guard, so a rejected request still uses up a sequence number.
		byte seq = getSeq();
		
		try
		{
			if (_bsServerPort <= 0 || _bsServerHost.length() == 0 || _bsServerId.length() == 0)
			{
				MyLogger.info("UdpProxy.doProxy--代理请求失败，没有可用的BS服务器。");
				return false;
			}
			
			CmdJoJo cmdJoJo = new CmdJoJo();
			
			cmdJoJo.setHttpClient(ctx);
			cmdJoJo.setSeq(seq);
			cmdJoJo.setCmd((byte) 20);
			cmdJoJo.setLocalHost(_localHost);
			cmdJoJo.setLocalPort(_localPort);
			cmdJoJo.setRemoteHost(_bsServerHost);
			cmdJoJo.setRemotePort(_bsServerPort);
			
			byte[] headSet = heads.getBytes("UTF-8");
			
			// 打包格式：表头长度(4) + 内容长度(4) + 表头 + 内容
			byte[] datas = new byte[headSet.length + content.length + 4 + 4];
			
			byte[] lenHeader = ByteArrayUtil.int2byte(headSet.length);
			byte[] lenContent = ByteArrayUtil.int2byte(content.length);
			
			MyLogger.info("UdpProxy.doProxy--请求seq[" + String.valueOf(seq & 0xff) + "] ,Headers长度：" + String.valueOf(headSet.length) + ", 内容长度：" + String.valueOf(content.length) + ", 打包后总长度: " + String.valueOf(datas.length));
			
			System.arraycopy(lenHeader, 0, datas, 0, lenHeader.length);
			System.arraycopy(lenContent, 0, datas, lenHeader.length, lenContent.length);
			System.arraycopy(headSet, 0, datas, lenHeader.length + lenContent.length, headSet.length);
			System.arraycopy(content, 0, datas, lenHeader.length + lenContent.length + headSet.length, content.length);
			
			Vector<CmdItem> vtCmdItems;
			int sendWho = DEF_SERVERTYPE_AT;

			MyLogger.info("UdpProxy.doProxy--ATServer Ping : " + _echoTimeATServer + " / BSServer Ping : " + _echoTimeBSServer);

			// Direct sending is chosen only when the BS echo is measured (above 0) and below twice
			// the AT echo. With AT 40 and BS 70, 70 < 80 selects BS; BS 90 goes through AT with
			// the forward flag set. While the AT echo is still -1 the bound is -2, so every
			// request goes through AT.
			if (_echoTimeBSServer > 0)
			{
				if (_echoTimeBSServer < _echoTimeATServer * 2)
				{
					sendWho = DEF_SERVERTYPE_BS;
					cmdJoJo.setNeedToForward(false);
					MyLogger.info("UdpProxy.doProxy--P2P传输->" + _bsServerHost + ":" + String.valueOf(_bsServerPort));
				}
				else
				{
					sendWho = DEF_SERVERTYPE_AT;
					cmdJoJo.setNeedToForward(true);
					MyLogger.info("UdpProxy.doProxy--服务器转发->" + _atServerHost + ":" + String.valueOf(_atServerPort)+ "->" + _bsServerHost + ":" + String.valueOf(_bsServerPort));
				}
			}
			else
			{
				sendWho = DEF_SERVERTYPE_AT;
				cmdJoJo.setNeedToForward(true);
				MyLogger.info("UdpProxy.doProxy--服务器转发->" + _atServerHost + ":" + String.valueOf(_atServerPort)+ "->" + _bsServerHost + ":" + String.valueOf(_bsServerPort));
			}
			
			vtCmdItems = cmdJoJo.getCmdItems(datas);
			
			for (int i = 0; i < vtCmdItems.size(); i++)
				sendUdpData(vtCmdItems.get(i).getCmd(), sendWho);

			// The packed bytes are kept on the command so resendCMDJoJo can rebuild the datagrams;
			// the command stays in _vtCmdWaiting until doRespone matches its seq.
			cmdJoJo.copyData(datas);
			_vtCmdWaiting.add(cmdJoJo);
			
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Joins the chunks stored under key, reads seq from byte 0 and a command index from bytes 1-2,
	 * and acts on the waiting command with the same seq. A null, empty or unknown key returns
	 * without touching the map.
	 */
	public void doRespone(String key)
	{
		if (key == null)
			return;
		
		if (key.length() == 0)
			return;
		
		RequestJoJo requestJoJo = _chmHttpRespone.get(key);
		
		if (requestJoJo == null)
			return;
		
		int index = 0;
		int totalLength = 0;

		// Two passes: first sum the chunk lengths, then copy each chunk at a running offset, so
		// chunks of 10 and 6 bytes give a 16-byte array with the second chunk at offset 10.
		for (int i = 0; i < requestJoJo.get_alFullHttpRequest().size(); i++)
			totalLength += requestJoJo.get_alFullHttpRequest().get(i).length;
		
		byte[] datas = new byte[totalLength];
		
		for (int i = 0; i < requestJoJo.get_alFullHttpRequest().size(); i++)
		{
			System.arraycopy(requestJoJo.get_alFullHttpRequest().get(i), 0, datas, index, requestJoJo.get_alFullHttpRequest().get(i).length);
			index += requestJoJo.get_alFullHttpRequest().get(i).length;
		}
		
		// Three bytes or fewer cannot hold seq plus index, so nothing is dispatched, though the
		// key is still removed at the end.
		if (totalLength > 2)
		{
			byte seq = datas[0];
			byte[] tmp = new byte[2];
			System.arraycopy(datas, 1, tmp, 0, tmp.length);
			int cmdIndex = ByteArrayUtil.byte2short(tmp);
			String strSeq = String.valueOf(seq & 0xff);
			
			// Index 0 closes the link: every waiting command with this seq gets an empty last
			// content and its client context closed.
			if (cmdIndex == 0)
			{
				if (_vtCmdWaiting.size() > 0)
				{
					boolean isLinkClosed = false;

					int i = 0;
					
					while (i < _vtCmdWaiting.size())
					{
						CmdJoJo cmdJoJo = _vtCmdWaiting.get(i);

						if (cmdJoJo.getSeq() == seq)
						{
							ChannelHandlerContext ctx = cmdJoJo.getHttpClient();
							
							ctx.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT);
						    ctx.close();
							// After removal the next element slides into slot i, so the loop
							// continues without incrementing.
							_vtCmdWaiting.remove(i);

							MyLogger.info("UdpProxy.doRespone--链接已关闭[" + strSeq + "]，删除请求下标：" + String.valueOf(i));

							isLinkClosed = true;
							continue;
						}
						
						i++;
					}

					if (!isLinkClosed)
						MyLogger.info("UdpProxy.doRespone--要求关闭链接[" + strSeq + "]但找不到对应的请求对象，指令可能已被清理。");
				}
			}
			else if (cmdIndex == 65535)
			{
				// Index 65535 acknowledges reassembly: matching commands get a send count above
				// DEF_MAX_RESEND, which marks them as needing no resend, and they stay in the
				// waiting list.
				MyLogger.info("UdpProxy.channelRead0--收到0x14重组成功应答指令，业务序列号" + (seq & 0xff));
				
				for (int i = 0; i < _vtCmdWaiting.size(); i++)
				{
					CmdJoJo cmdJoJo = _vtCmdWaiting.get(i);

					if (cmdJoJo.getSeq() == seq)
					{
						cmdJoJo.setSendTimes(CmdJoJo.DEF_MAX_RESEND + 1);
						MyLogger.info("UdpProxy.channelRead0--成功标记无需重发，业务序列号" + (seq & 0xff));
					}
				}
			}
			else
			{
				// Any other index carries a response part laid out after the 3-byte prefix in the
				// same way as the request: header length at offset 3, content length at offset 7,
				// headers from offset 11, content right after them.
				MyLogger.info("UdpProxy.doRespone--本应答包类型 ： " + String.valueOf(cmdIndex) + ",组合后的数据总长度 ： " + totalLength);

				byte[] tmpB4 = new byte[4];
				int headersLength = -1;
				int contentLength = -1;

				// Arrays shorter than 11 bytes leave both lengths at -1, which fails the check
				// below.
				if (datas.length >= 8 + 3)
				{
					System.arraycopy(datas, 0 + 3, tmpB4, 0, tmpB4.length);	//表头长度4位
					headersLength = ByteArrayUtil.byte2int(tmpB4);

					System.arraycopy(datas, 4 + 3, tmpB4, 0, tmpB4.length);	//内容总长度4位
					contentLength = ByteArrayUtil.byte2int(tmpB4);
				}

				MyLogger.info("UdpProxy.doRespone--表头长度 : " + headersLength + " , 内容长度：" + contentLength);

				int tmpLength = datas.length - 3 - 19 - tmpB4.length + tmpB4.length + headersLength;

				if (contentLength > tmpLength)
					contentLength = tmpLength;

				// Bounds check before copying: with headersLength 50, contentLength 200 and a
				// 261-byte array, 50 <= 250 and 200 <= 200, so both copies fit exactly; otherwise
				// the part is only logged.
				if (headersLength >= 0 && contentLength >= 0 && headersLength <= datas.length - 8 - 3 && contentLength <= datas.length - 8 - 3 - headersLength)
				{
					byte[] headSet = new byte[headersLength];
					System.arraycopy(datas, 8 + 3, headSet, 0, headersLength);

					byte[] content = new byte[contentLength];

					System.arraycopy(datas, 8 + headersLength + 3, content, 0, contentLength);

					index = -1;
					ChannelHandlerContext ctx = null;
					
					CmdJoJo cmdJoJo;

					// Only the first waiting command with this seq is used, and index remembers
					// its position for removal.
					for (int i = 0; i < _vtCmdWaiting.size(); i++)
					{
						cmdJoJo = _vtCmdWaiting.get(i);

						if (cmdJoJo.getSeq() == seq)
						{
							ctx = cmdJoJo.getHttpClient();
							
							if (ctx == null)
								MyLogger.info("UdpProxy.doRespone--找到对应的httpClient[" + strSeq + "], 但对象为null!");
							
							index = i;
							break;
						}
					}
					
					if (ctx != null)
					{
						// Cases 3 and 4 remove the waiting entry, cases 2 and 1 leave it in place,
						// and any other index is ignored.
						switch (cmdIndex)
						{
							case 3:				//DefaultHttpContent
								try
								{
									MyLogger.info("UdpProxy.doRespone--还原后的DefaultHttpContent--[" + String.valueOf(seq & 0xff) + "]" + String.valueOf(content.length));
									// The CLOSE listener closes the client connection once this
									// write completes.
									ctx.writeAndFlush(new DefaultHttpContent(Unpooled.copiedBuffer(content))).addListener(ChannelFutureListener.CLOSE);
									MyLogger.info("UdpProxy.doRespone--数据接收完毕[" + strSeq + "]，1删除下标：" + String.valueOf(index));
									_vtCmdWaiting.remove(index);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								break;
							case 2:				//DefaultHttpResponse
								try
								{
									// The header JSON must hold protocolVersion, a numeric status
									// and a headers object of string values; a missing key throws,
									// the catch prints it and nothing is written.
									JSONObject joRespone = new JSONObject(new String(headSet, "UTF-8"));

									HttpVersion httpVersion = HttpVersion.valueOf(joRespone.getString("protocolVersion").trim());
									DefaultHttpResponse response = new DefaultHttpResponse(httpVersion, HttpResponseStatus.valueOf(joRespone.getInt("status")));

									JSONObject joHeaders = joRespone.getJSONObject("headers");

									Iterator<String> headerNames = joHeaders.keys();
									
									String headerName, headerValue;
									
									while (headerNames.hasNext())
									{
										headerName = headerNames.next();
										headerValue = joHeaders.getString(headerName);
										
										response.headers().set(headerName, headerValue);
									}

									MyLogger.info("UdpProxy.doRespone--还原后的DefaultHttpResponse--[" + String.valueOf(seq & 0xff) + "]" + response.toString());
									
									// Written without a flush, so the status line and headers
									// leave together with the next flushed content part.
									ctx.write(response);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								break;
							case 4:				//DefaultLastHttpContent
								try
								{
									MyLogger.info("UdpProxy.doRespone--还原后的DefaultLastHttpContent--[" + String.valueOf(seq & 0xff) + "]" + String.valueOf(content.length));
									// Unlike case 3, the connection is left open after the last
									// content.
									ctx.writeAndFlush(new DefaultLastHttpContent(Unpooled.copiedBuffer(content)));
									MyLogger.info("UdpProxy.doRespone--数据接收完毕[" + strSeq + "]，2删除下标：" + String.valueOf(index));
									_vtCmdWaiting.remove(index);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								break;
							case 1:				//DefaultFullHttpResponse
								try
								{
									JSONObject joRespone = new JSONObject(new String(headSet, "UTF-8"));

									HttpVersion httpVersion = HttpVersion.valueOf(joRespone.getString("protocolVersion").trim());
									// The body is copied into the response, so status, headers and
									// content are written and flushed in one call.
									DefaultFullHttpResponse response = new DefaultFullHttpResponse(httpVersion, HttpResponseStatus.valueOf(joRespone.getInt("status")), Unpooled.copiedBuffer(content));

									JSONObject joHeaders = joRespone.getJSONObject("headers");

									Iterator<String> headerNames = joHeaders.keys();
									
									String headerName, headerValue;
									
									while (headerNames.hasNext())
									{
										headerName = headerNames.next();
										headerValue = joHeaders.getString(headerName);
										
										response.headers().set(headerName, headerValue);
									}

									MyLogger.info("UdpProxy.doRespone--还原后的HttpRespone--[" + String.valueOf(seq & 0xff) + "]" + response.toString());

									ctx.writeAndFlush(response);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}							
								break;
							default:
								break;
						}
					}
					else
					{
						MyLogger.info("UdpProxy.doRespone--收到Respone应答，但找不到对应的httpClient[" + strSeq + "], _vtCmdWaiting.size=" + String.valueOf(_vtCmdWaiting.size()));
					}
				}
				else
					MyLogger.info("UdpProxy.doRespone--udp应答的Respone指令重组时长度校验失败，应该在传输过程中有丢包情况，等待重传...");
			}
		}
		
		// Reached for every key found in the map whatever happened above, so a part that failed
		// the length check also loses its stored chunks.
		MyLogger.info("UdpProxy.doRespone--删除Respone应答指令:" + key);
		_chmHttpRespone.remove(key);
	}
	
	/**
	 * Re-sends a queued command from its saved bytes and recomputes direct versus forwarded
	 * routing from the current echo times by the same rule as doRequest. Commands with no saved
	 * bytes are skipped.
	 */
	public void resendCMDJoJo(CmdJoJo cmdJoJo)
	{
		try
		{
			byte[] datas = cmdJoJo.getCopyData();
			
			if (datas == null)
				return;
			
			Vector<CmdItem> vtCmdItems;
			int sendWho = DEF_SERVERTYPE_AT;
			
			if (_echoTimeBSServer > 0 && _echoTimeBSServer < _echoTimeATServer * 2)
			{
				sendWho = DEF_SERVERTYPE_BS;
				cmdJoJo.setNeedToForward(false);
			}
			else
			{
				sendWho = DEF_SERVERTYPE_AT;
				cmdJoJo.setNeedToForward(true);
			}
			
			vtCmdItems = cmdJoJo.getCmdItems(datas);
			
			for (int i = 0; i < vtCmdItems.size(); i++)
				sendUdpData(vtCmdItems.get(i).getCmd(), sendWho);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps sendWho to a host and port, copies data into a new buffer and writes it as one
	 * datagram. A port of 0 or less means the destination is unknown and nothing is sent. Errors
	 * are printed, not thrown.
	 */
	private void sendUdpData(byte[] data, int sendWho)
	{
		String svrHost = "";
		int svrPort = 0;
		String svrName = "";
		
		try
		{
			switch (sendWho)
			{
				case DEF_SERVERTYPE_BS:
					svrHost = _bsServerHost;
					svrPort = _bsServerPort;
					svrName = "BSServer";
					break;
				case DEF_SERVERTYPE_AT:
					svrHost = _atServerHost;
					svrPort = _atServerPort;
					svrName = "ATServer";
					break;
				default:
					break;
			}
			
			if (svrPort > 0)
			{
				DatagramPacket packet = new DatagramPacket(Unpooled.copiedBuffer(data), new InetSocketAddress(svrHost, svrPort));
				_udpClientChannel.writeAndFlush(packet);

				MyLogger.info("UdpProxy.sendUdpData--[" + svrName + "~" + svrHost + ":" + String.valueOf(svrPort) + "]<<<" + ByteArrayUtil.toHexString(data, true, " "));
			}
			else
				MyLogger.info("UdpProxy.sendUdpData--" + svrName + ",数据发送失败,未知的目的地");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Must run before any command is sent, since it creates _udpClientChannel. Binds UDP to an
	 * ephemeral port (0), resumes the main thread, binds the HTTP proxy on _proxyPort with
	 * NettyServerFilter child handlers, then blocks.
	 */
	public void Active() throws Exception
	{
		EventLoopGroup bossGroup = new NioEventLoopGroup();
		EventLoopGroup workerGroup = new NioEventLoopGroup();
        EventLoopGroup group = new NioEventLoopGroup();

		try
		{
            Bootstrap b = new Bootstrap();
            b.group(group)
             .channel(NioDatagramChannel.class)
             .option(ChannelOption.SO_BROADCAST, true)
             .handler(new ChannelInitializer<NioDatagramChannel>() {
                 @Override
                 protected void initChannel(NioDatagramChannel ch) throws Exception {
                     ch.pipeline().addLast(new UdpProxyClientHandler(UdpProxy.this));
                 }
             });

            _udpClientChannel = b.bind(0).sync().channel();

            // Returns when the channel closes or after 1000 ms, whichever comes first; startup
            // continues either way.
            _udpClientChannel.closeFuture().await(1000);

            MyLogger.info("UdpProxy.Active--UDP客户端启动成功!");

            // 启动主线程
            _thdMain.resumeThread();
            
            // 启动http代理
			ServerBootstrap bootstrap = new ServerBootstrap();

			bootstrap.group(bossGroup, workerGroup).handler(new LoggingHandler(LogLevel.DEBUG)).channel(NioServerSocketChannel.class).childHandler(new NettyServerFilter(this));

			ChannelFuture future = bootstrap.bind(_proxyPort).sync();

			MyLogger.info("UdpProxy.Active--HTTP代理服务器启动成功，端口 : " + String.valueOf(_proxyPort));

			// This blocks until the HTTP server channel closes or the thread is interrupted; then
			// the three event loop groups are shut down and the main thread ends.
			future.channel().closeFuture().sync();
        }
		finally
		{
			// Runs even when a bind throws, so the event loop groups and the main thread are
			// released on any exit.
			workerGroup.shutdownGracefully();
			bossGroup.shutdownGracefully();
			group.shutdownGracefully();
			_thdMain.terminate();
		}
	}
	
	public String get_atServerHost()
	{
		return _atServerHost;
	}

	public void setAtServerHost(String serverHost)
	{
		this._atServerHost = serverHost;
	}

	public int getAtServerPort()
	{
		return _atServerPort;
	}

	public void setAtServerPort(int udpServerPort)
	{
		this._atServerPort = udpServerPort;
	}

	public int getProxyPort()
	{
		return _proxyPort;
	}

	public void setProxyPort(int proxyPort)
	{
		this._proxyPort = proxyPort;
	}
	
	/**
	 * Returns the live vector rather than a copy, so callers that change it also change what
	 * setBSServerId searches.
	 */
	public Vector<CBSServer> getBSServerList()
	{
		return _vtBSServerList;
	}
	
	/**
	 * Returns the live waiting list that doRequest fills and doRespone drains.
	 */
	public Vector<CmdJoJo> get_vtCmdWaiting()
	{
		return _vtCmdWaiting;
	}
	
	public String getBSServerId()
	{
		return _bsServerId;
	}
	
	/**
	 * Selects a BS server only if its id exactly matches one in the current list. On a match it
	 * sends the host and port query and sets the list update interval to 120000 on the main
	 * thread. An unknown id returns false and leaves _bsServerId unchanged. Host and port are not
	 * set here, and doRequest needs them set through the setters.
	 */
	public boolean setBSServerId(String serverId)
	{
		boolean result = false;
		
		for (int i = 0; i < _vtBSServerList.size(); i++)
		{
			CBSServer BSServer = _vtBSServerList.get(i);
			
			if (BSServer.getServerId().equals(serverId))
			{
				_bsServerId = BSServer.getServerId();
				updateBSServerHostAndPort(serverId);
				_thdMain.setUpdateBSListInterval(120000);
				
				result = true;
				
				break;
			}
		}
		
		return result;
	}
	
	public String get_bsServerHost()
	{
		return _bsServerHost;
	}

	public void set_bsServerHost(String bsServerHost)
	{
		this._bsServerHost = bsServerHost;
	}

	public int get_bsServerPort()
	{
		return _bsServerPort;
	}

	public void set_bsServerPort(int bsServerPort)
	{
		this._bsServerPort = bsServerPort;
	}
	
	public long get_prevATNoopDt()
	{
		return _prevATNoopDt;
	}

	public void set_prevATNoopDt(long atNoopDt)
	{
		this._prevATNoopDt = atNoopDt;
	}

	public long get_prevBSNoopDt()
	{
		return _prevBSNoopDt;
	}

	public void set_prevBSNoopDt(long bsNoopDt)
	{
		this._prevBSNoopDt = bsNoopDt;
	}

	public int get_echoTimeATServer()
	{
		return _echoTimeATServer;
	}

	public void set_echoTimeATServer(int echoTimeATServer)
	{
		this._echoTimeATServer = echoTimeATServer;
	}

	public int get_echoTimeBSServer()
	{
		return _echoTimeBSServer;
	}

	public void set_echoTimeBSServer(int echoTimeBSServer)
	{
		this._echoTimeBSServer = echoTimeBSServer;
	}
	
	public String get_localHost()
	{
		return _localHost;
	}

	public void set_localHost(String localHost)
	{
		this._localHost = localHost;
	}

	public int get_localPort()
	{
		return _localPort;
	}

	public void set_localPort(int localPort)
	{
		this._localPort = localPort;
	}

	/**
	 * Static map shared by all instances; the setter replaces it for every instance at once.
	 */
	public static Map<String, RequestJoJo> getChmHttpRespone()
	{
		return _chmHttpRespone;
	}
	
	public static void setChmHttpRespone(Map<String, RequestJoJo> chmHttpRespone)
	{
		_chmHttpRespone = chmHttpRespone;
	}
	
	public void addOnBSServerListUpdateListener(OnBSServerListUpdateListener listener)
	{
		if (_cltOnBSServerListUpdateEvents == null)
			_cltOnBSServerListUpdateEvents = new HashSet();
			
		_cltOnBSServerListUpdateEvents.add(listener);
	}
	
	public void removeOnBSServerListUpdateListener(OnBSServerListUpdateListener listener)
	{
		if (_cltOnBSServerListUpdateEvents == null)
			return;
		
		_cltOnBSServerListUpdateEvents.remove(listener);
	}
	
	/**
	 * Calls each registered listener in turn on the caller's thread; when no listener was ever
	 * added it returns at once.
	 */
	public void notifyOnBSServerListUpdateEvent(OnBSServerListUpdateEvent event)
	{
		if (_cltOnBSServerListUpdateEvents == null)
			return;
		
		Iterator it = _cltOnBSServerListUpdateEvents.iterator();
		
		while (it.hasNext())
		{
			OnBSServerListUpdateListener listener = (OnBSServerListUpdateListener)it.next();
			
			listener.OnBSServerListUpdate(event);
		}
	}
	
	/**
	 * Returns the counter as a byte and advances it, wrapping after 255, so calls yield 0, 1, ...,
	 * 255, 0. Values above 127 become negative bytes (200 is -56), which is why logs print seq &
	 * 0xff.
	 */
	private byte getSeq()
	{
		byte result = (byte) _seq;

		_seq++;
		if (_seq > 255)
			_seq = 0;

		return result;
	}
	
	public static interface OnBSServerListUpdateListener extends EventListener
	{
		void OnBSServerListUpdate(OnBSServerListUpdateEvent event);
	}
	
	/**
	 * Carries the list reference passed in by the notifier as a public field, alongside the event
	 * source.
	 */
	public static class OnBSServerListUpdateEvent extends EventObject
	{
		public OnBSServerListUpdateEvent(Object source, Vector<CBSServer> vtList)
		{
			super(source);
			
			this.vtList = vtList;
		}
		
		private static final long serialVersionUID = 1L;
		
		public Vector<CBSServer> vtList;
		
	}
}
