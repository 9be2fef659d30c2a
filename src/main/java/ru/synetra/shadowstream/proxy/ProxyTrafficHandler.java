package ru.synetra.shadowstream.proxy;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import ru.synetra.shadowstream.network.ProxyManager;

/**
 * Counts the game's bytes into the connection stats. It sits behind the proxy handler, so the
 * handshake's requests and replies never pass it.
 */
public class ProxyTrafficHandler extends ChannelDuplexHandler {
    private final ProxyManager.ProxyConnectionStats stats;

    public ProxyTrafficHandler(ProxyManager.ProxyConnectionStats stats) {
        this.stats = stats;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof ByteBuf) {
            stats.addDownload(((ByteBuf) msg).readableBytes());
        }
        ctx.fireChannelRead(msg);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof ByteBuf) {
            stats.addUpload(((ByteBuf) msg).readableBytes());
        }
        ctx.write(msg, promise);
    }
}
