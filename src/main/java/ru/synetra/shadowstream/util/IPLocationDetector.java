/*
 * Looks up the country of a proxy host by sending one plain HTTP GET over a raw Netty socket to
 * ip-api.com, then fills the ProxyData country fields from the JSON reply. detectProxyLocation
 * blocks for up to 10 seconds on a CompletableFuture made by getLocationAsync. HttpClientHandler
 * sends the request once the channel is active, gathers the response text across reads, and
 * completes the future when the server closes the connection. A failure, a timeout or a status
 * other than success leaves placeholder values. Each lookup has its own event loop group, shut
 * down when the lookup ends.
 */
package ru.synetra.shadowstream.util;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.CharsetUtil;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

import ru.synetra.shadowstream.ShadowStreamMod;
import ru.synetra.shadowstream.data.ProxyData;

public class IPLocationDetector {

    static final String API_HOST = "ip-api.com";
    static final int API_PORT = 80;
    private static final Logger LOGGER = ShadowStreamMod.LOGGER;

    public static void detectProxyLocation() {
        // Looks up the proxy that the proxy manager reports as active.
        detectProxyLocation(ShadowStreamMod.proxyManager.getActiveProxy());
    }

    public static void detectProxyLocation(ProxyData proxyData) {
        try {
            CompletableFuture<LocationResponse> future = getLocationAsync(proxyData.host);

            // orTimeout fails the future after 10 seconds, so get throws into the catch below and
            // the calling thread is never blocked longer.
            LocationResponse response = future.orTimeout(10, TimeUnit.SECONDS).get();

            if (response != null && response.success) {
                proxyData.country = response.country;
                proxyData.countryCode = response.countryCode;
            } else {
                // These are the same placeholders that LocationResponse starts with.
                proxyData.country = "??????";
                proxyData.countryCode = "??";
            }
        } catch (Exception e) {
            // Only the exception message is logged, and the fields fall back to the placeholders.
            LOGGER.error("Error detecting location for IP " + proxyData.host + ": " + e.getMessage());
            proxyData.country = "??????";
            proxyData.countryCode = "??";
        }
    }

    private static CompletableFuture<LocationResponse> getLocationAsync(String ip) {
        CompletableFuture<LocationResponse> future = new CompletableFuture<>();

        // Each lookup gets a fresh event loop group. It is shut down here on connect failure,
        // by the handler when the channel errors or goes inactive, and in any case once the
        // lookup ends, the 10-second timeout included, which also closes the channel.
        EventLoopGroup group = new NioEventLoopGroup();
        future.whenComplete((response, error) -> group.shutdownGracefully());
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group)
                    .channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<SocketChannel>() {

                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(
                                    new HttpClientHandler(future, ip)
                            );
                        }
                    });

            // The connect is asynchronous, so name resolution and connection errors arrive in the
            // listener rather than as exceptions here.
            ChannelFuture connectFuture = bootstrap.connect(API_HOST, API_PORT);
            connectFuture.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) {
                    if (!channelFuture.isSuccess()) {
                        future.completeExceptionally(channelFuture.cause());
                        group.shutdownGracefully();
                    }
                }
            });

        } catch (Exception e) {
            // This catches errors thrown while the bootstrap is set up, before any connect has
            // started.
            future.completeExceptionally(e);
            group.shutdownGracefully();
        }

        return future;
    }

    /**
     * Each channel gets its own handler, so responseBuilder holds the text of one response only.
     */
    private static class HttpClientHandler extends ChannelInboundHandlerAdapter {
        private final CompletableFuture<LocationResponse> future;
        private final String ip;
        private final StringBuilder responseBuilder = new StringBuilder();

        public HttpClientHandler(CompletableFuture<LocationResponse> future, String ip) {
            this.future = future;
            this.ip = ip;
        }

        public void channelActive(ChannelHandlerContext ctx) {
            // Connection: close makes the server end the connection after the response, which
            // fires channelInactive, where the response is parsed and the group shut down. The
            // fields list limits the JSON to the three keys the parser looks for.
            String httpRequest = "GET /json/" + ip +
                    "?fields=status,country,countryCode HTTP/1.1\r\n" +
                    "Host: " + API_HOST + "\r\n" +
                    "Connection: close\r\n" +
                    "User-Agent: Java-Netty-Client\r\n" +
                    "\r\n";

            ByteBuf buffer = Unpooled.copiedBuffer(httpRequest, CharsetUtil.UTF_8);
            // The copied buffer passes to writeAndFlush, which releases it after writing.
            ctx.writeAndFlush(buffer);
        }

        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            // Each chunk is turned into text and its buffer released at once, since this handler
            // is the only one in the pipeline.
            ByteBuf byteBuf = (ByteBuf) msg;
            String response = byteBuf.toString(CharsetUtil.UTF_8);
            byteBuf.release();

            responseBuilder.append(response);
        }

        private void processHttpResponse(String httpResponse) {
            try {
                // The headers end at the first blank line. For "HTTP/1.1 200
                // OK\r\n...\r\n\r\n{...}" the body starts 4 characters after headerEnd.
                int headerEnd = httpResponse.indexOf("\r\n\r\n");
                if (headerEnd == -1) {
                    future.completeExceptionally(new RuntimeException("Invalid HTTP response"));
                    return;
                }

                String jsonBody = httpResponse.substring(headerEnd + 4).trim();

                LocationResponse locationResponse = parseJsonResponse(jsonBody);
                future.complete(locationResponse);

            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        }

        private LocationResponse parseJsonResponse(String json) {
            LocationResponse response = new LocationResponse();

            try {
                // Plain substring checks stand in for a JSON parser, so each key and value must
                // appear exactly as written, with no spaces around the colon.
                response.success = json.contains("\"status\":\"success\"");

                if (response.success) {
                    String countryPattern = "\"country\":\"";
                    int countryStart = json.indexOf(countryPattern);
                    if (countryStart != -1) {
                        countryStart += countryPattern.length();
                        // The value ends at the next quote. In
                        // {"status":"success","country":"Canada","countryCode":"CA"} this gives
                        // "Canada".
                        int countryEnd = json.indexOf("\"", countryStart);
                        if (countryEnd != -1) {
                            response.country = json.substring(countryStart, countryEnd);
                        }
                    }

                    // The country pattern cannot match here, because it needs a quote right after
                    // country.
                    String codePattern = "\"countryCode\":\"";
                    int codeStart = json.indexOf(codePattern);
                    if (codeStart != -1) {
                        codeStart += codePattern.length();
                        int codeEnd = json.indexOf("\"", codeStart);
                        if (codeEnd != -1) {
                            response.countryCode = json.substring(codeStart, codeEnd);
                        }
                    }
                }
            } catch (Exception e) {
                // On any parse error the other fields keep their placeholder defaults.
                response.success = false;
            }

            return response;
        }

        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            // Closing the channel still fires channelInactive, but the completion there has no
            // effect because the future is already done.
            this.future.completeExceptionally(cause);
            ctx.close();
            ctx.channel().eventLoop().parent().shutdownGracefully();
        }

        public void channelInactive(ChannelHandlerContext ctx) {
            // The body may come in a later read than the headers, so the response is parsed only
            // once the server has closed the connection (Connection: close): then it is complete.
            processHttpResponse(responseBuilder.toString());
            // The parent of the channel's event loop is the group that getLocationAsync created
            // for this lookup.
            ctx.channel().eventLoop().parent().shutdownGracefully();
        }
    }

    private static class LocationResponse {
        /**
         * These defaults are what the caller sees when a field is missing from the reply.
         */
        boolean success = false;
        String country = "??????";
        String countryCode = "??";
    }
}
