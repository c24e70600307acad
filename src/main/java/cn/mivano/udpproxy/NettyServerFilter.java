/*
 * Netty calls this for every accepted connection, and each connection gets its own codec,
 * aggregator and NettyServerHandler. All of those handlers share the one UdpProxy passed to the
 * constructor.
 */
package cn.mivano.udpproxy;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;

/**
 * HTTP代理的管道：编解码，聚合成FullHttpRequest后交给NettyServerHandler
 */
public class NettyServerFilter extends ChannelInitializer<SocketChannel> {

	/**
	 * The same instance is handed to every handler this initializer creates.
	 */
	private UdpProxy _udpProxy;

	public NettyServerFilter(UdpProxy udpProxy) {
		this._udpProxy = udpProxy;
	}

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		ch.pipeline().addLast(new HttpServerCodec());
		// Caps an assembled message at 10485760 bytes, and larger messages are not passed on to
		// the handler.
		ch.pipeline().addLast(new HttpObjectAggregator(10 * 1024 * 1024));
		// Added last so the handler only sees whole aggregated requests, never partial HTTP
		// pieces.
		ch.pipeline().addLast(new NettyServerHandler(_udpProxy));
	}
}
