package ru.synetra.shadowstream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import ru.synetra.shadowstream.config.ShadowStreamConfig;
import ru.synetra.shadowstream.data.ProxyData;
import standin.Client;

/**
 * Drives the stand-in client as a user would, in the test JVM's game folder (target/test-run).
 * Surefire gives every test class a JVM of its own, so each class loads the mod once.
 */
final class ClientDriver {
    static final String PROXY_BUTTON = "600 20";
    static final String ADD = "130 310", EDIT = "200 310", DELETE = "260 310", SELECT = "330 310",
        SETTINGS = "390 310", BACK = "460 310";
    static final int NAME = 85, HOST = 120, PORT = 155, TYPE = 190, USERNAME = 225, PASSWORD = 260;
    static final String TEST = "300 295", SAVE = "260 330", CANCEL = "360 330";
    static final Path CONFIG = Path.of("config");
    static final Path PROXIES_FILE = CONFIG.resolve("shadowstream_proxies.json");

    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    static final Client CLIENT = new Client(new PrintStream(OUTPUT, true, StandardCharsets.UTF_8));

    static void load() throws Exception {
        CLIENT.load();
    }

    static void clearConfig() throws IOException {
        for (String file : new String[] {"shadowstream_proxies.json", "shadowstream-client.toml"}) {
            Files.deleteIfExists(CONFIG.resolve(file));
        }
    }

    /** Undoes what a test left: proxies, the active one, settings; back on the multiplayer screen. */
    static void reset() {
        ShadowStreamMod.proxyManager.setActiveProxy(null);
        for (ProxyData proxy : ShadowStreamMod.proxyManager.getProxies()) {
            ShadowStreamMod.proxyManager.removeProxy(proxy);
        }
        ShadowStreamConfig.STREAMER_MODE.set(false);
        ShadowStreamConfig.SHOW_OVERLAY.set(true);
        ShadowStreamConfig.CHAT_NOTIFICATION.set(true);
        ShadowStreamConfig.SHOW_PING.set(true);
        ShadowStreamConfig.SHOW_SPEED.set(true);
        CLIENT.minecraft.f_91074_ = null;
        CLIENT.minecraft.m_91152_(new JoinMultiplayerScreen());
    }

    /** Runs the commands and returns what the last one printed. */
    static String run(String... commands) throws Exception {
        String printed = "";
        for (String command : commands) {
            OUTPUT.reset();
            CLIENT.execute(command);
            printed = OUTPUT.toString(StandardCharsets.UTF_8);
        }
        return printed;
    }

    /** Waits (up to 40 s) until a print holds text; returns that print. */
    static String waitFor(String text) throws Exception {
        String printed = "";
        for (int i = 0; i < 200 && !printed.contains(text); i++) {
            printed = run("wait 200");
        }
        return printed;
    }

    static String click(String at) throws Exception {
        return run("click " + at);
    }

    /** Clicks the field at row y, empties it and types text. */
    static String field(int y, String text) throws Exception {
        run("click 300 " + y);
        for (int i = 0; i < 25; i++) {
            run("key 259");
        }
        return run("type " + text);
    }

    /** From the proxy list: adds a proxy through the editor and saves; returns the list. */
    static String addProxy(String name, String host, int port, boolean socks4, String username, String password)
            throws Exception {
        click(ADD);
        field(NAME, name);
        field(HOST, host);
        field(PORT, String.valueOf(port));
        if (socks4) {
            click("300 " + TYPE);
        }
        field(USERNAME, username);
        if (!password.isEmpty()) {
            field(PASSWORD, password);
        }
        return click(SAVE);
    }

    static String row(int index) {
        return "300 " + (45 + 36 * index);
    }

    static String proxiesFile() throws IOException {
        return Files.readString(PROXIES_FILE);
    }
}
