package com.zalvodex.stub;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in plumbing, not a stand-in itself: a small HTTP server on loopback (Netty) that also accepts
 * WebSocket upgrades on the same port, as the cloud server (/im/websocket) and the ERP server of a book
 * ({basePath}/websocket) both do. Subclasses answer requests and socket messages.
 * -Dzalvodex.stublog=true prints each request and its answer.
 */
public abstract class StubHttp {

    /** One HTTP request as the stand-ins see it. */
    public static class Req {
        public String method;
        public String path;
        public Map<String, String> headers = new LinkedHashMap<>();
        public String body = "";
        public Map<String, String> form = new LinkedHashMap<>();
        public Map<String, byte[]> files = new LinkedHashMap<>();

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }
    }

    /** One HTTP reply. */
    public static class Reply {
        public int status = 200;
        public String type = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public Map<String, String> headers = new LinkedHashMap<>();

        public static Reply text(int status, String type, String text) {
            Reply r = new Reply();
            r.status = status;
            r.type = type;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private EventLoopGroup boss;
    private EventLoopGroup workers;
    private Channel serverChannel;

    protected abstract Reply handle(Req req) throws Exception;

    /** A socket was opened on the given path. */
    protected void onSocketOpen(Channel ch, String path) {
    }

    /** A text message arrived on a socket. */
    protected void onSocketText(Channel ch, String text) {
    }

    /** A socket closed. */
    protected void onSocketClose(Channel ch) {
    }

    protected static void sendText(Channel ch, String text) {
        if (ch != null && ch.isActive()) ch.writeAndFlush(new TextWebSocketFrame(text));
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and returns the port. */
    public synchronized int start(int port) throws InterruptedException {
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(4);
        serverChannel = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(64 * 1024 * 1024), new Handler());
                    }
                }).bind("127.0.0.1", port).sync().channel();
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    public synchronized void stop() {
        if (serverChannel != null) serverChannel.close().syncUninterruptibly();
        if (boss != null) boss.shutdownGracefully();
        if (workers != null) workers.shutdownGracefully();
        serverChannel = null;
    }

    private class Handler extends SimpleChannelInboundHandler<Object> {
        private WebSocketServerHandshaker handshaker;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (msg instanceof FullHttpRequest) {
                http(ctx, (FullHttpRequest) msg);
            } else if (msg instanceof WebSocketFrame) {
                frame(ctx, (WebSocketFrame) msg);
            }
        }

        private void http(ChannelHandlerContext ctx, FullHttpRequest request) {
            // Only the path of the URI reaches Req, so query parameters are dropped. A url-encoded
            // body also stays raw in body rather than going into form. A servlet's getParameter
            // would give both.
            String path = new QueryStringDecoder(request.uri()).path();
            if ("websocket".equalsIgnoreCase(request.headers().get(HttpHeaderNames.UPGRADE))) {
                handshaker = new WebSocketServerHandshakerFactory("ws://" + request.headers().get(HttpHeaderNames.HOST) + path, null, true)
                        .newHandshaker(request);
                if (handshaker == null) {
                    WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                } else {
                    handshaker.handshake(ctx.channel(), request);
                    onSocketOpen(ctx.channel(), path);
                }
                return;
            }
            Reply reply;
            try {
                Req req = new Req();
                req.method = request.method().name();
                req.path = path;
                // a repeated header keeps its first value, as a servlet's getHeader gives it
                request.headers().forEach(e -> req.headers.putIfAbsent(e.getKey(), e.getValue()));
                String type = request.headers().get(HttpHeaderNames.CONTENT_TYPE, "");
                if (type.startsWith("multipart/")) {
                    HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(request);
                    try {
                        for (InterfaceHttpData data : decoder.getBodyHttpDatas()) {
                            if (data instanceof FileUpload) {
                                // Two uploads with the same file name keep only the last, and a
                                // repeated form field name keeps its last value. A servlet's
                                // getParts keeps every part, and its getParameter gives the first
                                // value.
                                req.files.put(((FileUpload) data).getFilename(), ((FileUpload) data).get());
                            } else if (data instanceof Attribute) {
                                req.form.put(data.getName(), ((Attribute) data).getValue());
                            }
                        }
                    } finally {
                        decoder.destroy();
                    }
                } else {
                    req.body = request.content().toString(StandardCharsets.UTF_8);
                }
                reply = handle(req);
                if (Boolean.getBoolean("zalvodex.stublog")) {
                    System.out.println("[stub] " + req.path + " " + req.body + " -> " + reply.status + " "
                            + new String(reply.body, StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.text(500, "text/plain; charset=utf-8", String.valueOf(e));
            }
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(reply.status), Unpooled.wrappedBuffer(reply.body));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.type);
            response.headers().set(HttpHeaderNames.CONTENT_LENGTH, reply.body.length);
            reply.headers.forEach((k, v) -> response.headers().set(k, v));
            boolean keepAlive = HttpUtil.isKeepAlive(request);
            if (keepAlive) {
                ctx.writeAndFlush(response);
            } else {
                ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
            }
        }

        private void frame(ChannelHandlerContext ctx, WebSocketFrame frame) {
            if (frame instanceof CloseWebSocketFrame) {
                handshaker.close(ctx.channel(), (CloseWebSocketFrame) frame.retain());
            } else if (frame instanceof PingWebSocketFrame) {
                ctx.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
            } else if (frame instanceof TextWebSocketFrame) {
                onSocketText(ctx.channel(), ((TextWebSocketFrame) frame).text());
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (handshaker != null) onSocketClose(ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
