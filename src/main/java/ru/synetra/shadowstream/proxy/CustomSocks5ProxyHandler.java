package ru.synetra.shadowstream.proxy;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Runs the SOCKS5 handshake in order: method negotiation, then username/password sub-negotiation
 * if the proxy picks it, then CONNECT. The two flags tell channelRead which reply it is reading.
 */
public class CustomSocks5ProxyHandler extends ProxyHandler {
    private final String username;
    private final String password;
    /**
     * Both flags are set only after the matching write has been queued, so an exception while
     * building a request leaves the phase unchanged.
     */
    private boolean authenticationSent = false;
    private boolean connectionRequestSent = false;

    public CustomSocks5ProxyHandler(InetSocketAddress proxyAddress) {
        this(proxyAddress, null, null);
    }

    public CustomSocks5ProxyHandler(InetSocketAddress proxyAddress, String username, String password) {
        super(proxyAddress);
        this.username = username;
        this.password = password;
    }

    @Override
    protected void sendProxyRequest(ChannelHandlerContext ctx) {
        ByteBuf authMethods = ctx.alloc().buffer();
        try {
            authMethods.writeByte(5); // SOCKS version 5

            // Username/password is offered only when both are non-null. Otherwise the proxy can
            // choose only method 0, no authentication.
            if (username != null && password != null) {
                // Offer both authentication methods
                authMethods.writeByte(2); // Number of methods
                authMethods.writeByte(0); // No authentication
                authMethods.writeByte(2); // Username/password authentication
            } else {
                // Offer only no-auth
                authMethods.writeByte(1); // Number of methods
                authMethods.writeByte(0); // No authentication
            }

            ctx.writeAndFlush(authMethods);
        } catch (Exception e) {
            authMethods.release();
            setConnectFailure(ctx, e);
        }
    }

    private void sendAuthentication(ChannelHandlerContext ctx) {
        ByteBuf auth = ctx.alloc().buffer();
        try {
            auth.writeByte(1); // Authentication version
            // Each field is preceded by its length in one byte. For example, user "bob" goes out
            // as 0x03 'b' 'o' 'b'.
            auth.writeByte(username.length());
            auth.writeBytes(username.getBytes(StandardCharsets.US_ASCII));
            auth.writeByte(password.length());
            auth.writeBytes(password.getBytes(StandardCharsets.US_ASCII));
            ctx.writeAndFlush(auth);
            authenticationSent = true;
        } catch (Exception e) {
            auth.release();
            setConnectFailure(ctx, e);
        }
    }

    private void sendConnectionRequest(ChannelHandlerContext ctx) {
        InetSocketAddress destination = (InetSocketAddress) destinationAddress;
        ByteBuf request = ctx.alloc().buffer();

        try {
            request.writeByte(5); // Version
            request.writeByte(1); // Command: CONNECT
            request.writeByte(0); // Reserved
            // Address type 1 means a 4-byte IPv4 address follows, and 4 a 16-byte IPv6 address.
            // The port then comes after the address, the reverse of the SOCKS4 order.
            byte[] ipBytes = destination.getAddress().getAddress();
            request.writeByte(ipBytes.length == 16 ? 4 : 1); // Address type: IPv6 or IPv4
            request.writeBytes(ipBytes);
            request.writeShort(destination.getPort());

            ctx.writeAndFlush(request);
            connectionRequestSent = true;
        } catch (Exception e) {
            request.release();
            setConnectFailure(ctx, e);
        }
    }

    /**
     * A CONNECT reply is 4 bytes, the bound address and a 2-byte port. The address type (the
     * fourth byte) gives the address: 4 bytes for type 1, 16 for type 4, and for type 3 a name
     * after its one length byte. Until the fifth byte has come, 5 is the least it can be.
     */
    private static int connectReplyLength(ByteBuf reply) {
        if (reply.readableBytes() < 5) return 5;
        int start = reply.readerIndex();
        return switch (reply.getByte(start + 3)) {
            case 4 -> 4 + 16 + 2;
            case 3 -> 4 + 1 + reply.getUnsignedByte(start + 4) + 2;
            default -> 4 + 4 + 2;
        };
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
            // The phase comes from which request was last sent. Neither flag set means the
            // method-selection reply. Only authentication sent means the sub-negotiation status.
            // Connect sent means the CONNECT reply.
            if (!authenticationSent && !connectionRequestSent) {
                // Authentication method response
                if (response.readableBytes() < 2) {
                    keepPendingReply(response);
                    return; // Wait for more data
                }

                response.skipBytes(1); // Skip version
                byte method = response.readByte();

                // Method 0 goes straight to CONNECT, and 2 sends the credentials first. Anything
                // else fails, including 0xFF, which appears in the message as -1 because byte is
                // signed.
                if (method == 0) {
                    // No authentication required
                    sendConnectionRequest(ctx);
                } else if (method == 2) {
                    // Username/password authentication
                    sendAuthentication(ctx);
                } else {
                    setConnectFailure(ctx, new Exception("SOCKS5 authentication method not supported: " + method));
                }
            } else if (authenticationSent && !connectionRequestSent) {
                // Authentication response
                if (response.readableBytes() < 2) {
                    keepPendingReply(response);
                    return; // Wait for more data
                }

                response.skipBytes(1); // Skip version
                byte status = response.readByte();

                // Status 0 is the only success value of the username/password step.
                if (status == 0) {
                    sendConnectionRequest(ctx);
                } else {
                    setConnectFailure(ctx, new Exception("SOCKS5 authentication failed"));
                }
            } else if (connectionRequestSent) {
                // Connection response
                if (response.readableBytes() < connectReplyLength(response)) {
                    keepPendingReply(response);
                    return; // Wait for more data
                }

                response.skipBytes(1); // Version
                byte rep = response.readByte();

                // REP 0 is success. Only the first two bytes are read, and the bound address after
                // them is released with the buffer.
                if (rep == 0) { // Success
                    setConnectSuccess(ctx);
                } else {
                    setConnectFailure(ctx, new Exception("SOCKS5 connection failed, code: " + rep));
                }
            }
        } finally {
            response.release();
        }
    }
}
