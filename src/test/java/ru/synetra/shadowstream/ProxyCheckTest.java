/*
 * Checks the proxy tests that depend on the lookup service: the editor's Test button, the
 * background ping on list rows, the country lookup when a proxy becomes active, and ProxyManager's
 * testProxy and createProxy. Setup starts the lookup server with the table in stubs/locations.txt.
 * It then loads the mod, starts a TestSocksServer without credentials and one expecting
 * bob/secret, and finds a port with nothing listening. Each test starts from reset.
 */
package ru.synetra.shadowstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.synetra.shadowstream.ClientDriver.*;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.regex.Pattern;

import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import ru.synetra.shadowstream.data.ProxyData;
import standin.LookupServer;

/** The Test button, the background ping and the country lookup, against the lookup stand-in. */
class ProxyCheckTest {
    static TestSocksServer open;
    static TestSocksServer withPassword;
    static int closedPort;

    @BeforeAll
    static void start() throws Exception {
        try {
            // A BindException means port 80 is already taken, and the test then uses whatever
            // answers there.
            LookupServer.start("127.0.0.1", 80, Path.of(System.getProperty("basedir"), "stubs", "locations.txt"));
        } catch (BindException alreadyRunning) {
            // a lookup stand-in started by hand serves the same table
        }
        clearConfig();
        load();
        open = new TestSocksServer(null, null);
        withPassword = new TestSocksServer("bob", "secret");
        // The socket takes a free port and closes at once, so connections to closedPort are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
    }

    @BeforeEach
    void clean() {
        reset();
    }

    @Test
    void testButtonReportsTheOutcome() throws Exception {
        click(PROXY_BUTTON);
        click(ADD);
        field(HOST, "127.0.0.1");
        field(PORT, String.valueOf(open.port()));
        click(TEST);
        // The result comes later, so the screen is polled until a line containing "Connection" is
        // printed.
        assertTrue(waitFor("Connection").contains("text \"§aConnection successful!\""));

        field(PORT, String.valueOf(closedPort));
        click(TEST);
        // The port now has nothing listening, so the test fails.
        assertTrue(waitFor("Connection").contains("text \"§cConnection failed!\""));

        field(PORT, String.valueOf(withPassword.port()));
        field(USERNAME, "bob");
        field(PASSWORD, "nope");
        click(TEST);
        // The wrong password is refused by the server that expects secret, so this test also
        // fails.
        assertTrue(waitFor("Connection").contains("text \"§cConnection failed!\""));

        field(HOST, "");
        // With the host emptied the check is refused at once, so the click's own output already
        // holds the message and no wait is needed.
        assertTrue(click(TEST).contains("text \"§cPlease fill host and port fields\""));
    }

    @Test
    void pingUpdaterShowsThePingOnTheRowAndAFailedTestHidesIt() throws Exception {
        click(PROXY_BUTTON);
        addProxy("Open", "127.0.0.1", open.port(), false, "", "");
        String list = waitFor("§aEnabled §7(");
        // The ping updater adds the measured time in brackets to row 0's status line at y 58, e.g.
        // "(3ms)".
        assertTrue(Pattern.compile("text \"§aEnabled §7\\(\\d+ms\\)\" 190,58").matcher(list).find(), list);

        ProxyData proxy = ShadowStreamMod.proxyManager.getProxies().get(0);
        // The same object is pointed at the closed port and retested. The failed test leaves ping
        // negative, and the row then shows just "§aEnabled".
        proxy.port = closedPort;
        ShadowStreamMod.proxyManager.updateProxyPing(proxy);
        assertTrue(waitFor("text \"§aEnabled\" 190,58").contains("text \"§aEnabled\" 190,58"));
    }

    @Test
    void activatingAProxyLooksUpItsCountry() throws Exception {
        click(PROXY_BUTTON);
        addProxy("Known", "127.0.0.1", open.port(), false, "", "");
        addProxy("Unknown", "127.0.0.2", open.port(), false, "", "");
        // With a LocalPlayer in f_91074_, activation also posts a notice, which appears as a
        // [CHAT] line.
        CLIENT.minecraft.f_91074_ = new LocalPlayer();
        click(row(0));
        click(SELECT);
        String list = waitFor("[CHAT]");
        assertTrue(list.contains("[CHAT] §a[Shadow Stream] §bConnected through proxy: §eKnown §7(Germany)"), list);
        assertTrue(list.contains("text \"§aActive: §eKnown §7(Germany)\""), list);
        assertTrue(list.contains("text \"Germany\""), list);
        // The multiplayer status line shows host:port instead of the name, followed by the
        // country.
        assertTrue(click(BACK).contains("text \"§a[Proxy] §e127.0.0.1:" + open.port() + " §7(Germany)\""));

        click(PROXY_BUTTON);
        run("rclick " + row(1));
        list = waitFor("(??????)");
        assertTrue(list.contains("text \"§aActive: §eUnknown §7(??????)\""), list);
    }

    @Test
    void proxyManagerTestsAndBuildsProxies() throws Exception {
        ProxyData proxy = new ProxyData("", "127.0.0.1", open.port(), ProxyData.ProxyType.SOCKS4);
        // get() blocks until the future completes: SOCKS4 without a user id succeeds against the
        // open server, and fails on the closed port.
        assertTrue(ShadowStreamMod.proxyManager.testProxy(proxy).get());
        proxy.port = closedPort;
        assertFalse(ShadowStreamMod.proxyManager.testProxy(proxy).get());

        // null gives NO_PROXY, and a proxy, SOCKS4 here, gives a java.net SOCKS proxy at its host
        // and port.
        assertEquals(Proxy.NO_PROXY, ShadowStreamMod.proxyManager.createProxy(null));
        assertEquals(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", closedPort)),
            ShadowStreamMod.proxyManager.createProxy(proxy));
    }
}
