package ru.synetra.shadowstream.proxy;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * Base for proxy handshakes. It redirects the outbound connect to the proxy and holds the caller's
 * promise until the subclass reports the handshake result.
 */
public abstract class ProxyHandler extends ChannelDuplexHandler {
    protected final InetSocketAddress proxyAddress;
    protected ChannelPromise connectPromise;
    protected SocketAddress destinationAddress;
    /** A reply that has arrived only in part; the next read's bytes are added after it. */
    private ByteBuf pendingReply;

    public ProxyHandler(InetSocketAddress proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    @Override
    public void connect(ChannelHandlerContext ctx, SocketAddress remoteAddress,
                        SocketAddress localAddress, ChannelPromise promise) throws Exception {
        // The original target is kept so the subclass can put it in its request.
        this.destinationAddress = remoteAddress;
        this.connectPromise = promise;

        // Connect to proxy server first
        super.connect(ctx, proxyAddress, localAddress, ctx.newPromise().addListener(future -> {
            if (future.isSuccess()) {
                sendProxyRequest(ctx);
            } else {
                promise.setFailure(future.cause());
            }
        }));
    }

    protected abstract void sendProxyRequest(ChannelHandlerContext ctx);

    /**
     * Puts the bytes kept by keepPendingReply before this read's. The result is released as msg
     * would have been.
     */
    protected ByteBuf withPendingReply(ChannelHandlerContext ctx, ByteBuf msg) {
        if (pendingReply == null) return msg;
        ByteBuf joined = ctx.alloc().compositeBuffer().addComponents(true, pendingReply, msg);
        pendingReply = null;
        return joined;
    }

    /**
     * Keeps a reply that is still too short, unread, for the next read. The caller still releases
     * it once.
     */
    protected void keepPendingReply(ByteBuf response) {
        pendingReply = response.retain();
    }

    /**
     * A proxy that closes the connection before its handshake is done fails the connect, which
     * would otherwise wait for a reply that can't come.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if (pendingReply != null) pendingReply.release();
        connectPromise.tryFailure(new Exception("Proxy closed the connection"));
        super.channelInactive(ctx);
    }

    protected void setConnectSuccess(ChannelHandlerContext ctx) {
        connectPromise.setSuccess();
        // With the handler removed, later reads pass straight through the pipeline.
        ctx.pipeline().remove(this);
    }

    protected void setConnectFailure(ChannelHandlerContext ctx, Throwable cause) {
        connectPromise.setFailure(cause);
        ctx.close();
    }
}
