/*
 * Runs a SOCKS4 CONNECT handshake before the channel is handed over. Once the base class has
 * connected to the proxy, sendProxyRequest writes one request naming the destination. channelRead
 * then gathers the 8-byte reply, possibly over several reads through the base class's
 * pending-reply buffer, and succeeds or fails the connect promise. After that promise is done,
 * reads pass straight through.
 */
package ru.synetra.shadowstream.proxy;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class CustomSocks4ProxyHandler extends ProxyHandler {
    private final String username;

    public CustomSocks4ProxyHandler(InetSocketAddress proxyAddress) {
        this(proxyAddress, null);
    }

    public CustomSocks4ProxyHandler(InetSocketAddress proxyAddress, String username) {
        super(proxyAddress);
        // A null user ID becomes empty, so the request then ends with only the zero terminator.
        this.username = username != null ? username : "";
    }

    @Override
    protected void sendProxyRequest(ChannelHandlerContext ctx) {
        InetSocketAddress destination = (InetSocketAddress) destinationAddress;
        ByteBuf request = ctx.alloc().buffer();

        try {
            request.writeByte(0x04); // SOCKS version 4
            request.writeByte(0x01); // Command: CONNECT
            // The port comes before the 4-byte address, the reverse of the SOCKS5 order.
            request.writeShort(destination.getPort());

            byte[] ipBytes = destination.getAddress().getAddress();
            request.writeBytes(ipBytes);

            if (!username.isEmpty()) {
                request.writeBytes(username.getBytes(StandardCharsets.US_ASCII));
            }
            request.writeByte(0x00); // Null terminate

            ctx.writeAndFlush(request);
        } catch (Exception e) {
            // The request buffer is released here, and the failure also closes the channel.
            request.release();
            setConnectFailure(ctx, e);
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (connectPromise.isDone()) {
            ctx.fireChannelRead(msg);
            return;
        }

        if (!(msg instanceof ByteBuf)) {
            ctx.fireChannelRead(msg);
            return;
        }

        ByteBuf response = withPendingReply(ctx, (ByteBuf) msg);
        try {
            // The reply is 8 bytes: version, status, 2-byte port and 4-byte address.
            if (response.readableBytes() < 8) {
                keepPendingReply(response);
                return; // Wait for more data
            }

            response.skipBytes(1); // Skip version
            byte status = response.readByte();

            // Status 0x5A means the request was granted, and any other byte fails the connect.
            if (status == 0x5A) { // Success
                setConnectSuccess(ctx);
            } else {
                setConnectFailure(ctx, new Exception("SOCKS4 connection failed, status: " + status));
            }
        } finally {
            // A reply kept for the next read was retained, so it outlives this release.
            response.release();
        }
    }
}
