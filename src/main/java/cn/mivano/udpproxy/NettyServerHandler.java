/*
 * Accepts only fully aggregated HTTP requests. Each one becomes JSON text holding uri,
 * protocolVersion, method and a headers object, plus a copy of the raw body bytes. Both go, with
 * the channel context, to UdpProxy.doRequest. A false return sends a 502 plain-text reply, and an
 * exception while building or forwarding sends a 502 carrying the exception text. Any other
 * message type gets a 400 reply. Every error reply closes the connection once it is written.
 */
package cn.mivano.udpproxy;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.CharsetUtil;

import java.util.Map;

import org.json.JSONObject;

public class NettyServerHandler extends ChannelInboundHandlerAdapter {

	private static final String _className = "NettyServerHandler";
	private static MyLogger _logger;

	private UdpProxy _udpProxy;
	
	/**
	 * Holds only the text of the 400 reply; the JSON built in channelRead is a local variable of
	 * the same name that shadows this field.
	 */
	private String result = "";

	public NettyServerHandler(UdpProxy udpProxy) {
		this._udpProxy = udpProxy;
	}

	//只接收FullHttpRequest类型对象
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg)
			throws Exception {
		if (!(msg instanceof FullHttpRequest)) {
			result = "未知请求!";
			send(ctx, result, HttpResponseStatus.BAD_REQUEST);
			return;
		}
		FullHttpRequest httpRequest = (FullHttpRequest) msg;
		try {
			JSONObject result = new JSONObject(); 
			JSONObject headersObj = new JSONObject();
			// Header names become JSON keys, so when a header name repeats, the later value
			// replaces the earlier one.
			for (Map.Entry<String, String> value : httpRequest.headers().entries()) {
				headersObj.put(value.getKey(), value.getValue());
			}

			result.put("uri", httpRequest.uri());
			result.put("protocolVersion", httpRequest.protocolVersion().toString());
			result.put("method", httpRequest.method().toString());
			result.put("headers", headersObj);
			/** 处理请求 */
			MyLogger.info("NettyServerHandler.channelRead--分装前的httpRequest--" + httpRequest.toString());
			
			// The body is copied out so the request can be released in the finally block. A zero
			// length gives an empty array, and readBytes then copies nothing.
			int bodyLength = httpRequest.content().readableBytes();
			byte[] body;
			if (bodyLength > 0) {
				body = new byte[bodyLength];
			} else {
				body = new byte[0];
			}
			httpRequest.content().readBytes(body);

		if (!_udpProxy.doRequest(ctx, result.toString(), body)) {//表示此次没有对应的bsServer进行处理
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
			FullHttpResponse response = new DefaultFullHttpResponse(
					HttpVersion.HTTP_1_1, HttpResponseStatus.BAD_GATEWAY,
					Unpooled.copiedBuffer(e.toString(), CharsetUtil.UTF_8));
			response.headers().set(HttpHeaderNames.CONTENT_TYPE,
					"text/plain; charset=UTF-8");
			ctx.writeAndFlush(response).addListener(
					ChannelFutureListener.CLOSE);
		}finally{
			// Released on success and failure alike, because the request is not passed further
			// down the pipeline.
			httpRequest.release();
		}

	}

	// 获取Body
	private String getBody(FullHttpRequest request) {
		ByteBuf buf = request.content();
		return buf.toString(CharsetUtil.UTF_8);
	}
	

	// 发送回应
	private void send(ChannelHandlerContext ctx, String context,
			HttpResponseStatus status) {
		// Sends the text as a UTF-8 plain-text reply with the given status, then closes the
		// channel once the write completes.
		FullHttpResponse response = new DefaultFullHttpResponse(
				HttpVersion.HTTP_1_1, status, Unpooled.copiedBuffer(context,
						CharsetUtil.UTF_8));
		response.headers().set(HttpHeaderNames.CONTENT_TYPE,
				"text/plain; charset=UTF-8");
		ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		super.channelActive(ctx);
	}

}
