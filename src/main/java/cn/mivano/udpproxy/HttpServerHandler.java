/*
 * Receives a decoded HTTP request as a header message followed by one or more content messages. It
 * stores the header and gathers the body bytes until the last content part arrives. The stored
 * header text and the gathered body are then passed to UdpProxy.doRequest along with the channel
 * context. When that call returns false, the client gets a 502 plain-text reply and the connection
 * closes. Any other message type gets a 400 reply and also closes. The fields hold one request in
 * progress, so content must follow its header on the same handler instance.
 */
package cn.mivano.udpproxy;

import java.io.ByteArrayOutputStream;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.EmptyByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.util.CharsetUtil;

//只适用于httpServer端
public class HttpServerHandler extends ChannelInboundHandlerAdapter {
	private static final String _className = "HttpServerHandler";
	private static MyLogger _logger;
	private UdpProxy _udpProxy;
	
	/**
	 * Set by each incoming header message and read when that request's last content part arrives,
	 * so content handling relies on a header having been stored first.
	 */
	private HttpRequest _request;

	/**
	 * Body bytes of the current request gathered from its content messages until the last one.
	 */
	private final ByteArrayOutputStream _pendingBody = new ByteArrayOutputStream();

	public HttpServerHandler(UdpProxy udpProxy) {
		this._udpProxy = udpProxy;
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		if (msg instanceof HttpRequest) {
			_request = (DefaultHttpRequest) msg;
			// Drops any bytes left from an earlier request so the new body starts empty.
			_pendingBody.reset();
			MyLogger.info("HttpServerHandler.channelRead--method = " + _request.method());
			MyLogger.info("HttpServerHandler.channelRead--uri = " + _request.uri());
			MyLogger.info("HttpServerHandler.channelRead--protocolVersion = " + _request.protocolVersion());
			MyLogger.info("HttpServerHandler.channelRead--headers = " + _request.headers());
			MyLogger.info("HttpServerHandler.channelRead--request = \r\n" + _request.toString());
		} else if (msg instanceof HttpContent) {
			// Content parts are gathered until the last one; the gathered bytes are forwarded as the
			// body, paired with the stored request header text.
			HttpContent content = (HttpContent) msg;
			try {
				ByteBuf buf = content.content();
				byte[] body;
				// An empty buffer yields a zero-length array, which adds nothing to the pending
				// body.
				if (buf instanceof EmptyByteBuf) {
					body = new byte[0];
				} else {
					body = new byte[buf.readableBytes()];
					buf.readBytes(body);
				}
				_pendingBody.write(body, 0, body.length);
				// Non-final parts only accumulate: for example, parts of 3 and 5 bytes followed by
				// an empty last part forward one 8-byte body.
				if (!(content instanceof LastHttpContent)) {
					return;
				}
				body = _pendingBody.toByteArray();
				// Cleared right after copying, so the next request starts with an empty buffer
				// even if forwarding throws.
				_pendingBody.reset();

				if (!_udpProxy.doRequest(ctx, _request.toString(), body)) {//表示此次没有对应的bsServer进行处理
					/***************以下直接异常返回******************************/
					FullHttpResponse response = new DefaultFullHttpResponse(
							HttpVersion.HTTP_1_1, HttpResponseStatus.BAD_GATEWAY,
							Unpooled.copiedBuffer("没有可用的BS服务器", CharsetUtil.UTF_8));
					response.headers().set(HttpHeaderNames.CONTENT_TYPE,
							"text/plain; charset=UTF-8");
					ctx.writeAndFlush(response).addListener(
							ChannelFutureListener.CLOSE);
					/***************以上直接异常返回******************************/
				}
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// The message is consumed here and not passed down the pipeline, so its reference
				// count is released on the normal path and after an exception alike.
				content.release();
			}
		} else {
			/***************以下直接异常返回******************************/
			FullHttpResponse response = new DefaultFullHttpResponse(
					HttpVersion.HTTP_1_1, HttpResponseStatus.BAD_REQUEST,
					Unpooled.copiedBuffer("未被识别的请求", CharsetUtil.UTF_8));
			response.headers().set(HttpHeaderNames.CONTENT_TYPE,
					"text/plain; charset=UTF-8");
			ctx.writeAndFlush(response).addListener(
					ChannelFutureListener.CLOSE);
			/***************以上直接异常返回******************************/
		}
	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
		// Pushes out any replies written during this read batch.
		ctx.flush();
		MyLogger.info("HttpServerHandler.channelReadComplete!");
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
			throws Exception {
		// An exception anywhere in the pipeline closes the connection, and any request still being
		// gathered is dropped with it.
		ctx.close();
		MyLogger.info("HttpServerHandler.exceptionCaught!");
	}
}
