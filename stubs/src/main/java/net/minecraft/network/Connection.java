// Stand-in for Minecraft 1.20.1 with Forge (the host can't be had here): only what the mod and the start call.
package net.minecraft.network;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import standin.Mixins;

/**
 * A game connection. Its channel initializer is the anonymous class Connection$1 (keep it the
 * first anonymous class here), at whose initChannel the mixins aimed at it run first.
 */
public class Connection extends SimpleChannelInboundHandler<ByteBuf> {
    public static final String GREETING = "hello from the stand-in client";
    private final PrintStream out;

    private Connection(PrintStream out) {
        this.out = out;
    }

    /**
     * Connects to a game server as the game does and returns once connected, through the proxy's
     * handshake when a proxy handler is in the pipeline; then sends the greeting. What the server
     * sends back is printed. Throws the cause when the connection fails.
     */
    public static Connection connect(String host, int port, PrintStream out) {
        Connection connection = new Connection(out);
        EventLoopGroup group = new NioEventLoopGroup(1);
        try {
            Channel channel = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel channel) {
                        Mixins.injectHead(this, "initChannel(Lio/netty/channel/Channel;)V", channel);
                        channel.pipeline().addLast("packet_handler", connection);
                    }
                })
                .connect(host, port).syncUninterruptibly().channel();
            channel.closeFuture().addListener(future -> group.shutdownGracefully());
            channel.writeAndFlush(Unpooled.copiedBuffer(GREETING, StandardCharsets.UTF_8));
            return connection;
        } catch (RuntimeException e) {
            group.shutdownGracefully();
            throw e;
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf message) {
        out.println("[SERVER] " + message.toString(StandardCharsets.UTF_8));
    }
}
