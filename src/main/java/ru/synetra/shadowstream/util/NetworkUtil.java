package ru.synetra.shadowstream.util;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;
import java.util.Locale;

import ru.synetra.shadowstream.data.ProxyData;
import ru.synetra.shadowstream.proxy.CustomSocks4ProxyHandler;
import ru.synetra.shadowstream.proxy.CustomSocks5ProxyHandler;
import ru.synetra.shadowstream.proxy.ProxyHandler;

/**
 * Formatting for the screens and the overlay, and the proxy test shared by the Test button and
 * the ping updater.
 */
public class NetworkUtil {
    private static final int TEST_TIMEOUT_MS = 10000;

    public static String formatPing(long ms) {
        return ms + "ms";
    }

    public static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + " B/s";
        }
        if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.ROOT, "%.1f KB/s", bytesPerSecond / 1024.0);
        }
        return String.format(Locale.ROOT, "%.1f MB/s", bytesPerSecond / (1024.0 * 1024.0));
    }

    /**
     * "mm:ss" under an hour, "h:mm:ss" from then on.
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Connects through the proxy to the lookup service. True once the proxy grants the CONNECT;
     * false on refusal, error or timeout. Blocks the calling thread.
     */
    public static boolean testProxyConnection(ProxyData proxy) {
        EventLoopGroup group = new NioEventLoopGroup(1);
        try {
            ChannelFuture future = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, TEST_TIMEOUT_MS)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel channel) {
                        channel.pipeline().addFirst("proxy", createProxyHandler(proxy));
                    }
                })
                .connect(IPLocationDetector.API_HOST, IPLocationDetector.API_PORT);
            boolean success = future.awaitUninterruptibly(TEST_TIMEOUT_MS) && future.isSuccess();
            future.channel().close().awaitUninterruptibly();
            return success;
        } catch (Exception e) {
            return false;
        } finally {
            group.shutdownGracefully();
        }
    }

    /**
     * The handshake handler for a proxy, for game connections (ClientConnectionMixin) and for the
     * test. SOCKS4 takes only a user id, so the password is not passed.
     */
    public static ProxyHandler createProxyHandler(ProxyData proxy) {
        InetSocketAddress proxyAddress = new InetSocketAddress(proxy.host, proxy.port);
        if (proxy.type == ProxyData.ProxyType.SOCKS4) {
            return proxy.hasAuth() ? new CustomSocks4ProxyHandler(proxyAddress, proxy.username)
                : new CustomSocks4ProxyHandler(proxyAddress);
        }
        return proxy.hasAuth() ? new CustomSocks5ProxyHandler(proxyAddress, proxy.username, proxy.password)
            : new CustomSocks5ProxyHandler(proxyAddress);
    }

    public static void detectProxyLocation(ProxyData proxy) {
        IPLocationDetector.detectProxyLocation(proxy);
    }
}
