/*
 * Runs a background loop that wakes every 100 ms and, unless paused, drives UdpProxy's periodic
 * work. That work refreshes the BS server list, sends noop packets to the AT and BS servers,
 * expires waiting commands, updates echo times and refreshes the BS server host and port. Each
 * task keeps its own last-run timestamp and fires only once its interval has passed, so timings
 * are accurate only to about 100 ms. The thread starts paused: resumeThread lets the tasks run,
 * pause stops them without ending the thread, and terminate ends the loop.
 */
package cn.mivano.udpproxy;

import cn.mivano.utils.CmdJoJo;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.CharsetUtil;

import java.util.Vector;

public class ThdMain extends Thread {

	private static final String _className = "ThdMain";
	private static MyLogger _logger;

	private boolean _terminated = false;

	private boolean _paused = false;
	private UdpProxy _udpProxy;

	private int _updateBSListInterval = 10000; // 没隔10秒向服务器获取BS服务列表
	/**
	 * Starts at zero, so the first unpaused tick refreshes the list at once. The noop timestamps
	 * below start at construction time instead, so they wait a full 15 s.
	 */
	private long _prevUpdateBSListDt = 0;

	private static final int DEF_NOOP_INTERVAL = 15000; // 默认的noop间隔,15秒
	private long _prevATNoopDt = System.currentTimeMillis();
	private long _prevBSNoopDt = System.currentTimeMillis();
	
	//更新连接至BSServer的主机以及端口号
	private long _prevUpdateBSServerAndPort = System.currentTimeMillis();

	/**
	 * bConstructOnly为true时只构造对象，不启动线程
	 */
	public ThdMain(boolean bConstructOnly, UdpProxy udpProxy) {
		this._udpProxy = udpProxy;

		if (!bConstructOnly) {
			this.start();
		}

		// Whether the thread was started here or later, its tasks stay idle until resumeThread
		// clears this flag.
		_paused = true;
	}

	@Override
	public void run() {
		while (!this._terminated && !isInterrupted()) {
			try {
				sleep(100);
				if (this._paused) {
					continue;
				}

				updateBSServerList(); // 更新服务器列表
				doNoop4ATServer(); // 给服务器发送noop包
				doNoop4BSServer();
				checkWaitingCmd();
				updateEchoTime();// 更新服务器返回包的时间
				updateBSServerHostAndPort();
			} catch (Exception e) {
				// An exception in one tick is printed, and the loop carries on with the next tick.
				e.printStackTrace();
			}
		}
	}


	/**
	 * 按照_updateBSListInterval指定的时间间隔从服务器端更新服务列表
	 */
	private void updateBSServerList() {
		// The check is strictly greater: with the 10000 ms interval and a last run at 1000, the
		// call fires on the first tick after 11000.
		if ((System.currentTimeMillis() - _prevUpdateBSListDt) > _updateBSListInterval) {
			_prevUpdateBSListDt = System.currentTimeMillis();
			_udpProxy.updateBSServerList();
		}
	}

	/**
	 * 给AT服务器发送noop包
	 */
	private void doNoop4ATServer() {
		if ((System.currentTimeMillis() - _prevATNoopDt) > DEF_NOOP_INTERVAL) {
			_prevATNoopDt = System.currentTimeMillis();
			_udpProxy.doNoop4ATServer();
		}
	}

	/**
	 * 给BS服务器发送noop包
	 */
	private void doNoop4BSServer() {
		if ((System.currentTimeMillis() - _prevBSNoopDt) > DEF_NOOP_INTERVAL) {
			_prevBSNoopDt = System.currentTimeMillis();
			_udpProxy.doNoop4BSServer();
		}
	}

	/**
	 * 当noop发出之后，更新延迟时间
	 */
	private void updateEchoTime() {
		// get_echoTimeATServer
		if (_udpProxy.get_echoTimeATServer() > -1) {
			// While the echo time is not negative, it is recomputed every tick as the milliseconds
			// since UdpProxy's recorded noop send time, narrowed to int.
			_udpProxy.set_echoTimeATServer((int) (System.currentTimeMillis() - _udpProxy.get_prevATNoopDt()));
		}
		// get_echoTimeBSServer
		if (_udpProxy.get_echoTimeBSServer() > -1) {
			_udpProxy.set_echoTimeBSServer((int) (System.currentTimeMillis() - _udpProxy.get_prevBSNoopDt()));
		}
	}

	/**
	 * 检查是否有请求超时
	 */
	private void checkWaitingCmd() {
		// This is UdpProxy's shared waiting list, and it is changed here while being walked by
		// index.
		Vector<CmdJoJo> _vtCmdWaiting = _udpProxy.get_vtCmdWaiting();
		if (_vtCmdWaiting.size() > 0) {
			int i = 0;
			while (i < _vtCmdWaiting.size()) {
				CmdJoJo cj = _vtCmdWaiting.get(i);
				// A command older than CmdJoJo.DEF_CMD_TIMEOUT since creation gets a 504 reply on
				// its client channel, if it has one. It is removed whether or not that reply
				// succeeds.
				if ((System.currentTimeMillis() - cj.getCreateDt()) > CmdJoJo.DEF_CMD_TIMEOUT) {
					/** 已超时 */
					try {
						
						/** 返回Response */
						if (cj.getHttpClient() != null) {
							FullHttpResponse response = new DefaultFullHttpResponse(
									HttpVersion.HTTP_1_1,
									HttpResponseStatus.GATEWAY_TIMEOUT,
									Unpooled.copiedBuffer("服务器返回超时--指令已发出，但没有在指定时间内收到BSServer服务器应答,请检查BS服务器是否正常运行。",
											CharsetUtil.UTF_8));
							response.headers().set(
									HttpHeaderNames.CONTENT_TYPE,
									"text/plain; charset=UTF-8");
							cj.getHttpClient().writeAndFlush(response)
									.addListener(ChannelFutureListener.CLOSE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					/** 删除，下一个元素移到当前位置，因此不递增i */
					_vtCmdWaiting.remove(i);
				} else {
					/** 未超时，需要检查定时器是否到期 */
					if (System.currentTimeMillis() - cj.getPrevSendDt() > (cj
							.getSendTimes() * CmdJoJo.DEF_CMD_INTERVAL)) {
						// check the times of send
						if (cj.getSendTimes() >= CmdJoJo.DEF_MAX_RESEND) {

						}
					}
					// Only commands still waiting advance the index: with [A expired, B], A is
					// removed, B shifts to index 0 and is checked next.
					i++;
				}
			}
		}
	}
	
	/**
	 * 更新连接的BSServer主机以及端口号
	 */
	private void updateBSServerHostAndPort() {
		if ((System.currentTimeMillis() - _prevUpdateBSServerAndPort) > DEF_NOOP_INTERVAL) {
			_prevUpdateBSServerAndPort = System.currentTimeMillis();
			String bsServerId = _udpProxy.getBSServerId();
			// Skipped when the BS server id is null or empty, but the timestamp has already
			// advanced, so the next attempt waits another 15 s.
			if(bsServerId != null && bsServerId.length() > 0){
				_udpProxy.updateBSServerHostAndPort(bsServerId);
			}
		}
	}


	public int getUpdateBSListInterval() {
		return _updateBSListInterval;
	}

	public void setUpdateBSListInterval(int interval) {
		_updateBSListInterval = interval;
	}

	public synchronized void terminate() {
		// The loop sees this at its next condition check and ends after the current tick.
		_terminated = true;
	}

	public synchronized void pause() {
		_paused = true;
	}

	public synchronized void resumeThread() {
		_paused = false;
	}

}
