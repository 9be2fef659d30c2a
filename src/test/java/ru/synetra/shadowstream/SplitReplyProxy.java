package ru.synetra.shadowstream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A SOCKS4/SOCKS5 proxy without authentication on a free loopback port that sends each reply in
 * pieces, 100 ms apart, then echoes what the client sends, as the game server would. It keeps the
 * address of the last CONNECT.
 */
final class SplitReplyProxy {
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    volatile InetAddress destination;

    SplitReplyProxy() throws IOException {
        daemon(() -> {
            while (true) {
                Socket client = server.accept();
                daemon(() -> serve(client));
            }
        });
    }

    int port() {
        return server.getLocalPort();
    }

    private void serve(Socket client) throws Exception {
        client.setTcpNoDelay(true);
        DataInputStream in = new DataInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        if (in.readByte() == 4) {
            in.skipNBytes(3); // CONNECT, port
            destination = InetAddress.getByAddress(in.readNBytes(4));
            while (in.readByte() != 0) {
                // the user id
            }
            send(out, new byte[] {0, 0x5A, 0, 0}, new byte[] {0, 0, 0, 0});
        } else {
            in.skipNBytes(in.readByte()); // the offered methods
            send(out, new byte[] {5}, new byte[] {0});
            in.skipNBytes(3); // version, CONNECT, reserved
            int addressType = in.readByte();
            destination = InetAddress.getByAddress(in.readNBytes(addressType == 4 ? 16 : 4));
            in.skipNBytes(2); // port
            send(out, new byte[] {5}, new byte[] {0, 0, 1, 0}, new byte[] {0, 0, 0, 0, 0});
        }
        in.transferTo(out);
    }

    private static void send(OutputStream out, byte[]... pieces) throws Exception {
        for (byte[] piece : pieces) {
            out.write(piece);
            out.flush();
            Thread.sleep(100);
        }
    }

    private interface Task {
        void run() throws Exception;
    }

    private static void daemon(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Exception ignored) {
                // the client went away
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
