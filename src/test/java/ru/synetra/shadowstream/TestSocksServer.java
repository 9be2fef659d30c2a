/*
 * Starts a java-socks-proxy-server SocksServer that takes its listening socket from this factory,
 * so it listens on loopback on a port the system picks and counts every client it accepts. The
 * constructor starts the server, then blocks for up to five seconds until createServerSocket has
 * recorded the port, so port() is meant to be read only after construction. When a username is
 * given, the authenticator accepts only that exact username and password pair.
 */
package ru.synetra.shadowstream;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ServerSocketFactory;

import org.bbottema.javasocksproxyserver.SocksServer;
import org.bbottema.javasocksproxyserver.auth.UsernamePasswordAuthenticator;

/**
 * A real SOCKS4/SOCKS5 server (java-socks-proxy-server) on a free loopback port, optionally asking
 * for a username and password; it counts the clients it accepts.
 */
final class TestSocksServer extends ServerSocketFactory {
    /**
     * Incremented by each accept() of the listening socket; atomic because tests read it from
     * their own thread.
     */
    final AtomicInteger accepted = new AtomicInteger();
    private final CountDownLatch bound = new CountDownLatch(1);
    /**
     * Volatile because createServerSocket may set it on a thread other than the one that later
     * calls port().
     */
    private volatile int port;

    TestSocksServer(String username, String password) throws InterruptedException {
        SocksServer server = new SocksServer(0).setFactory(this);
        if (username != null) {
            server.setAuthenticator(new UsernamePasswordAuthenticator(false) {
                @Override
                public boolean validate(String user, String pass) {
                    return username.equals(user) && password.equals(pass);
                }
            });
        }
        server.start();
        // Waits for createServerSocket to count the latch down, so the port is known before the
        // constructor returns.
        bound.await(5, TimeUnit.SECONDS);
    }

    int port() {
        return port;
    }

    @Override
    public ServerSocket createServerSocket(int requestedPort) throws IOException {
        ServerSocket socket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress()) {
            @Override
            public Socket accept() throws IOException {
                Socket client = super.accept();
                accepted.incrementAndGet();
                return client;
            }
        };
        port = socket.getLocalPort();
        bound.countDown();
        return socket;
    }

    @Override
    public ServerSocket createServerSocket(int requestedPort, int backlog) throws IOException {
        // Backlog and address are ignored here and in the overload below: every socket binds to
        // loopback with backlog 50.
        return createServerSocket(requestedPort);
    }

    @Override
    public ServerSocket createServerSocket(int requestedPort, int backlog, InetAddress address) throws IOException {
        return createServerSocket(requestedPort);
    }
}
