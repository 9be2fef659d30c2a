// Stand-in game server (a Minecraft server can't be had here): it echoes what each client sends.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class GameServer {
    private GameServer() {
    }

    /** Usage: GameServer PORT. Listens on 127.0.0.1. */
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("game server on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1 (port 0: any free port) and echoes on a daemon thread per client. */
    public static ServerSocket start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    daemon(() -> echo(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return server;
    }

    private static void echo(Socket client) {
        try (client) {
            client.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }
}
