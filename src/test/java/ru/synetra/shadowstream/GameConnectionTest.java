/*
 * Joins a local game server from the driven client, once through SOCKS proxies on loopback and
 * once directly, and checks the echoed greeting, the failure messages and the HUD overlay. Setup
 * runs once for the class: it loads the mod, starts one TestSocksServer without credentials and
 * one expecting bob/secret, and starts a game server whose port goes into the join command. Each
 * test starts from reset and builds its own proxy through the screens with useProxy, so no test
 * depends on another's proxies or settings. Each accepted counter is read before and after a join
 * to tell which server, if any, carried the traffic.
 */
package ru.synetra.shadowstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.synetra.shadowstream.ClientDriver.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import net.minecraft.network.Connection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import ru.synetra.shadowstream.config.ShadowStreamConfig;
import standin.GameServer;

class GameConnectionTest {
    static final String ECHO = "[SERVER] " + Connection.GREETING;
    static TestSocksServer open;
    static TestSocksServer withPassword;
    static String join;

    @BeforeAll
    static void start() throws Exception {
        // Both saved files are deleted before load, so the mod starts with no proxies and default
        // settings.
        clearConfig();
        load();
        open = new TestSocksServer(null, null);
        withPassword = new TestSocksServer("bob", "secret");
        join = "join 127.0.0.1 " + GameServer.start(0).getLocalPort();
    }

    @BeforeEach
    void clean() {
        // Runs before every test, so a proxy left active by an earlier test cannot route this
        // test's join.
        reset();
    }

    /** Adds a proxy on 127.0.0.1, makes it active and goes back to the multiplayer screen. */
    private static void useProxy(String name, int port, boolean socks4, String username, String password)
            throws Exception {
        click(PROXY_BUTTON);
        addProxy(name, "127.0.0.1", port, socks4, username, password);
        // After reset the list is empty, so row 0 is the proxy just added, and Select makes it the
        // active one.
        click(row(0));
        click(SELECT);
        click(BACK);
    }

    /** Joins, waits for the echo and returns what was printed meanwhile, the HUD last. */
    private static String joinAndWaitForEcho() throws Exception {
        // Two prints are joined because run returns only what the last command printed; the join's
        // output comes first and the wait's output second.
        return run(join) + run("wait 300");
    }

    @Test
    void socks5WithoutAuthCarriesTheGameConnection() throws Exception {
        useProxy("Open", open.port(), false, "", "");
        // The assertion below demands exactly one more accepted connection, which shows the join
        // went through this server.
        int before = open.accepted.get();
        String printed = joinAndWaitForEcho();
        assertTrue(printed.contains(ECHO), printed);
        assertTrue(printed.contains("[Proxy] §eOpen"), printed);
        assertEquals(before + 1, open.accepted.get());
    }

    @Test
    void socks5SendsUsernameAndPassword() throws Exception {
        useProxy("Auth", withPassword.port(), false, "bob", "secret");
        int before = withPassword.accepted.get();
        String printed = joinAndWaitForEcho();
        assertTrue(printed.contains(ECHO), printed);
        assertEquals(before + 1, withPassword.accepted.get());
    }

    @Test
    void aWrongPasswordFailsTheJoin() throws Exception {
        // The server expects secret, so the SOCKS5 username/password step is refused and the join
        // fails with that exception's text.
        useProxy("Wrong", withPassword.port(), false, "bob", "nope");
        String printed = run(join);
        assertTrue(printed.contains("Connection failed: java.lang.Exception: SOCKS5 authentication failed"), printed);
        // A Proxy button in the output means the client is back on the multiplayer screen, and
        // f_91074_ is still the null that reset set.
        assertTrue(printed.contains("button \"Proxy\""), printed);
        assertEquals(null, CLIENT.minecraft.f_91074_);
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void aProxyThatClosesTheConnectionFailsTheJoin() throws Exception {
        // This socket reads one byte and then closes without replying, so the handshake sees the
        // proxy hang up instead of getting a reply. The timeout stops the test if the join waits
        // forever.
        try (ServerSocket closer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = closer.accept()) {
                    client.getInputStream().read();
                } catch (IOException ignored) {
                    // closed
                }
            }).start();
            useProxy("Closer", closer.getLocalPort(), false, "", "");
            String printed = run(join);
            assertTrue(printed.contains("Connection failed: java.lang.Exception: Proxy closed the connection"), printed);
            assertTrue(printed.contains("button \"Proxy\""), printed);
        }
    }

    @Test
    void socks4SendsTheUserId() throws Exception {
        // SOCKS4 with the user id alice and no password, against the server without credentials.
        useProxy("Four", open.port(), true, "alice", "");
        int before = open.accepted.get();
        String printed = joinAndWaitForEcho();
        assertTrue(printed.contains(ECHO), printed);
        assertEquals(before + 1, open.accepted.get());
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void repliesThatArriveInPiecesAreJoinedAndAnIpv6DestinationIsSentAsOne() throws Exception {
        // Every reply comes in pieces 100 ms apart, so the join only succeeds if the handshake
        // gathers a reply across several reads.
        SplitReplyProxy split = new SplitReplyProxy();
        useProxy("Split", split.port(), false, "", "");
        // The join target is ::1, so the SOCKS5 request must carry address type 4 with 16 address
        // bytes, which the proxy decodes. The proxy echoes and does not forward, so nothing needs
        // to listen on 25565.
        assertEquals(List.of(ECHO), serverLines(run("join ::1 25565") + run("wait 300")));
        assertEquals(InetAddress.getByName("::1"), split.destination);

        // The SOCKS5 proxy is cleared so that row 0 is the SOCKS4 entry added next.
        reset();
        useProxy("Split4", split.port(), true, "", "");
        assertEquals(List.of(ECHO), serverLines(joinAndWaitForEcho()));
        assertEquals(InetAddress.getLoopbackAddress(), split.destination);
    }

    private static List<String> serverLines(String printed) {
        return printed.lines().filter(line -> line.startsWith("[SERVER]")).toList();
    }

    @Test
    void withNoActiveProxyTheJoinGoesDirect() throws Exception {
        // The sum of both counters must stay the same, which shows neither server saw the join.
        int before = open.accepted.get() + withPassword.accepted.get();
        String printed = joinAndWaitForEcho();
        assertTrue(printed.contains(ECHO), printed);
        assertEquals(before, open.accepted.get() + withPassword.accepted.get());
    }

    @Test
    void overlayShowsTheProxyAndTrafficAndFollowsItsToggles() throws Exception {
        useProxy("Open", open.port(), false, "", "");
        // A fixed ping is written into the active proxy so the overlay text can be matched
        // exactly: 12 is shown as "12ms".
        ShadowStreamMod.proxyManager.getActiveProxy().ping = 12;
        joinAndWaitForEcho();
        // The extra second lets the speed readings cover the joined connection's traffic, and the
        // checks below require both to be non-zero.
        String hud = run("wait 1000");
        assertTrue(hud.contains("text \"§a[Proxy] §eOpen"), hud);
        assertTrue(hud.contains(" §7| §aPing: §e12ms §7| §cUp: §e"), hud);
        assertFalse(hud.contains("Up: §e0 B/s") || hud.contains("Down: §e0 B/s"), hud);
        // The connection is only seconds old, so formatTime gives "mm:ss", e.g. 3500 ms becomes
        // "00:03".
        assertTrue(hud.contains("text \"§7Connected: §e00:0"), hud);

        ShadowStreamConfig.SHOW_PING.set(false);
        ShadowStreamConfig.SHOW_SPEED.set(false);
        ShadowStreamConfig.STREAMER_MODE.set(true);
        // Config values are set directly, and a zero wait redraws, so the frame shows them at
        // once: the name becomes Hidden Proxy, and ping and speed are gone.
        hud = run("wait 0");
        assertTrue(hud.contains("text \"§a[Proxy] §eHidden Proxy"), hud);
        assertFalse(hud.contains("Ping:") || hud.contains("Up:"), hud);
        // Key 290 hides the whole overlay, so only the prompt is printed. The second press brings
        // it back, so the last check shows that SHOW_OVERLAY alone also hides it.
        assertEquals(">\n", run("key 290"));
        run("key 290");
        ShadowStreamConfig.SHOW_OVERLAY.set(false);
        assertEquals(">\n", run("wait 0"));
    }
}
