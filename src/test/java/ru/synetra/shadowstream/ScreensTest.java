/*
 * Drives the multiplayer screen, the proxy list, the editor and the settings screen with clicks
 * and key codes. It checks the printed draw commands, the mod's proxy list and config values, and
 * the saved JSON and TOML files. Setup loads the mod once with no saved files, and reset before
 * each test empties the list, restores default settings and returns to the multiplayer screen. The
 * positions in the assertions are the drawn coordinates, so changing a screen's layout means
 * updating them.
 */
package ru.synetra.shadowstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.synetra.shadowstream.ClientDriver.*;

import java.nio.file.Files;

import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import ru.synetra.shadowstream.config.ShadowStreamConfig;
import ru.synetra.shadowstream.data.ProxyData;

class ScreensTest {
    /**
     * The settings toggles start at y 65 and are 40 apart: 65 streamer mode, 105 overlay, 145
     * ping, 185 speed, 225 chat.
     */
    static final String STREAMER_TOGGLE = "300 65", CHAT_TOGGLE = "300 225", SETTINGS_BACK = "320 265";

    @BeforeAll
    static void start() throws Exception {
        clearConfig();
        load();
    }

    @BeforeEach
    void clean() {
        reset();
    }

    /**
     * Starts and ends on the proxy list, which holds the Settings button.
     */
    private static void streamerModeOn() throws Exception {
        click(SETTINGS);
        click(STREAMER_TOGGLE);
        click(SETTINGS_BACK);
    }

    @Test
    void multiplayerScreenHasProxyButtonAndStatusLine() throws Exception {
        String screen = run("wait 0");
        assertTrue(screen.contains("button \"Proxy\" 580,10 50x20"), screen);
        // With no active proxy, the status line at 10,10 reads Disabled in red.
        assertTrue(screen.contains("text \"§c[Proxy] §7Disabled\" 10,10"), screen);

        assertTrue(click(PROXY_BUTTON).contains("text \"Proxy List\""));
        addProxy("Home", "127.0.0.1", 1080, false, "", "");
        click(row(0));
        click(SELECT);
        screen = click(BACK);
        // The active proxy's status line shows host:port, not the name Home.
        assertTrue(screen.contains("text \"§a[Proxy] §e127.0.0.1:1080"), screen);

        click(PROXY_BUTTON);
        streamerModeOn();
        screen = click(BACK);
        // With streamer mode on, the address is replaced by Hidden.
        assertTrue(screen.contains("text \"§a[Proxy] §dHidden"), screen);
    }

    @Test
    void listShowsRowsAndNeedsASelectionForEditAndDelete() throws Exception {
        click(PROXY_BUTTON);
        String list = addProxy("Home", "127.0.0.1", 1080, true, "alice", "");
        // A row draws name, type and status 10 apart from y 38, and AUTH appears at the right
        // because alice was given as the user id.
        assertTrue(list.contains("text \"Home\" 190,38 #FFFFFF\ntext \"SOCKS4\" 190,48"), list);
        assertTrue(list.contains("text \"§aEnabled\" 190,58"), list);
        assertTrue(list.contains("text \"§6AUTH\" 411,48"), list);
        assertTrue(list.contains("text \"§cNo proxy selected\""), list);
        // Edit and Delete stay inactive until a row is clicked. After that the same lines end
        // without "inactive", as the next checks show.
        assertTrue(list.contains("button \"Edit\" 192,304 60x20 inactive"), list);
        assertTrue(list.contains("button \"Delete\" 257,304 60x20 inactive"), list);

        list = click(row(0));
        assertTrue(list.contains("button \"Edit\" 192,304 60x20\n"), list);
        assertTrue(list.contains("button \"Delete\" 257,304 60x20\n"), list);
        assertTrue(click(BACK).contains("button \"Proxy\""));
    }

    @Test
    void addingFiltersThePortNamesBlankProxiesAndNeedsAHost() throws Exception {
        click(PROXY_BUTTON);
        click(ADD);
        // The port field keeps only 7000 of the typed 70000.
        assertTrue(field(PORT, "70000").contains("edit \"7000\" 220,150"));
        String editor = click("300 " + TYPE);
        assertTrue(editor.contains("button \"Type: SOCKS4\""), editor);
        // Switching to SOCKS4 removes the password field, which would be at y 255.
        assertFalse(editor.contains("Password:") || editor.contains("220,255"), editor);

        // Saving with no host keeps the editor open and adds nothing.
        editor = click(SAVE);
        assertTrue(editor.contains("text \"Proxy Configuration\""), editor);
        assertTrue(ShadowStreamMod.proxyManager.getProxies().isEmpty());

        field(HOST, "127.0.0.1");
        field(PORT, "1080");
        String list = click(SAVE);
        // The empty name is filled from host and port, and that name is saved to the JSON file.
        assertTrue(list.contains("text \"Proxy 127.0.0.1:1080\" 190,38"), list);
        assertTrue(proxiesFile().contains("\"name\": \"Proxy 127.0.0.1:1080\""));

        click(ADD);
        field(HOST, "10.0.0.9");
        // Cancel drops the typed host from both the list and the file.
        list = click(CANCEL);
        assertFalse(list.contains("10.0.0.9"), list);
        assertFalse(proxiesFile().contains("10.0.0.9"));
    }

    @Test
    void editChangesTheProxyInPlace() throws Exception {
        click(PROXY_BUTTON);
        addProxy("Home", "127.0.0.1", 1080, false, "", "");
        // This reference is taken before editing, and its name is checked after saving. With the
        // size still 1, that shows the edit changed this object and added no new one.
        ProxyData proxy = ShadowStreamMod.proxyManager.getProxies().get(0);
        click(row(0));
        assertTrue(click(EDIT).contains("edit \"Home\" 220,80"));
        field(NAME, "Office");
        String list = click(SAVE);
        assertTrue(list.contains("text \"Office\""), list);
        assertEquals("Office", proxy.name);
        assertEquals(1, ShadowStreamMod.proxyManager.getProxies().size());
        assertTrue(proxiesFile().contains("\"name\": \"Office\""));
    }

    @Test
    void deletingTheActiveProxyTurnsProxyingOff() throws Exception {
        click(PROXY_BUTTON);
        addProxy("A", "127.0.0.1", 1080, false, "", "");
        addProxy("B", "127.0.0.2", 1080, false, "", "");
        click(row(1));
        click(SELECT);
        // The proxy is selected again after Select, so Delete removes the active one. No proxy is
        // active afterwards.
        click(row(1));
        String list = click(DELETE);
        assertFalse(list.contains("text \"B\""), list);
        assertTrue(list.contains("text \"§cNo proxy selected\""), list);
        assertFalse(ShadowStreamMod.proxyManager.isProxyEnabled());
        assertFalse(proxiesFile().contains("\"B\""));
    }

    @Test
    void selectAndRightClickSetAndClearTheActiveProxy() throws Exception {
        click(PROXY_BUTTON);
        addProxy("A", "127.0.0.1", 1080, false, "", "");
        addProxy("B", "127.0.0.2", 1080, false, "", "");
        click(row(0));
        String list = click(SELECT);
        assertTrue(list.contains("text \"§aActive: §eA"), list);
        // The active row gets a translucent green fill, and its name is drawn in green.
        assertTrue(list.contains("fill 183,34 453,70 #40008000\ntext \"A\" 190,38 #00FF00"), list);

        // Right-clicking an inactive row makes it active, and right-clicking the active row clears
        // it.
        assertTrue(run("rclick " + row(1)).contains("text \"§aActive: §eB"));
        assertTrue(run("rclick " + row(1)).contains("text \"§cNo proxy selected\""));

        click(row(0));
        click(SELECT);
        click(BACK);
        click(PROXY_BUTTON);
        // Reopening the list drops the row selection, and Select with no row chosen clears the
        // active proxy.
        assertTrue(click(SELECT).contains("text \"§cNo proxy selected\""));
    }

    @Test
    void activatingAProxyInAWorldPostsAChatNoticeUnlessTurnedOff() throws Exception {
        click(PROXY_BUTTON);
        addProxy("A", "127.0.0.1", 1080, false, "", "");
        // With a LocalPlayer in f_91074_, activation posts a [CHAT] notice, as long as chat
        // notifications are on.
        CLIENT.minecraft.f_91074_ = new LocalPlayer();
        click(row(0));
        click(SELECT);
        String screen = waitFor("[CHAT]");
        assertTrue(screen.contains("[CHAT] §a[Shadow Stream] §bConnected through proxy: §eA"), screen);

        click(SETTINGS);
        click(CHAT_TOGGLE);
        click(SETTINGS_BACK);
        click(row(0));
        click(SELECT);
        // With notifications off, activating again still sets the proxy, but no [CHAT] line
        // appears within 500 ms.
        screen = run("wait 500");
        assertTrue(screen.contains("text \"§aActive: §eA"), screen);
        assertFalse(screen.contains("[CHAT]"), screen);
    }

    @Test
    void streamerModeMasksTheEditorAndSavesWhatWasTyped() throws Exception {
        click(PROXY_BUTTON);
        streamerModeOn();
        click(ADD);
        // Each character is drawn as *, but the typed text is kept. Key 259, which field uses to
        // empty a field, deletes the c and d is typed after it, so abd is saved.
        assertTrue(field(NAME, "abc").contains("edit \"***\" 220,80"));
        run("key 259");
        run("type d");
        assertTrue(field(HOST, "127.0.0.1").contains("edit \"*********\" 220,115"));
        field(USERNAME, "bob");
        assertTrue(field(PASSWORD, "pw").contains("edit \"**\" 220,255"));
        click(SAVE);
        ProxyData proxy = ShadowStreamMod.proxyManager.getProxies().get(0);
        assertEquals("abd", proxy.name);
        assertEquals("127.0.0.1", proxy.host);
        assertEquals("bob", proxy.username);
        assertEquals("pw", proxy.password);

        click(row(0));
        // The editor opens with the saved name masked. A click then typing appends to the stored
        // text, so abd becomes abdx.
        assertTrue(click(EDIT).contains("edit \"***\" 220,80"));
        run("click 300 " + NAME);
        run("type x");
        click(SAVE);
        assertEquals("abdx", proxy.name);
    }

    @Test
    void streamerModeHidesAnUnnamedActiveProxyInTheListHeader() throws Exception {
        ShadowStreamMod.proxyManager.addProxy(new ProxyData("", "10.0.0.5", 1085, ProxyData.ProxyType.SOCKS5));
        click(PROXY_BUTTON);
        click(row(0));
        click(SELECT);
        streamerModeOn();
        String list = run("wait 0");
        assertTrue(list.contains("text \"§aActive: §eHidden Proxy"), list);
        assertFalse(list.contains("10.0.0.5"), list);
    }

    @Test
    void settingsDescriptionsAreDrawnOnlyWhereTheyFitAboveTheNextButton() throws Exception {
        click(PROXY_BUTTON);
        String settings = click(SETTINGS);
        // At the default size, Show Ping's description fits below its button, but no description
        // containing "streaming" is drawn.
        assertTrue(settings.contains("text \"Show ping in overlay\" 260,162"), settings);
        assertFalse(settings.contains("streaming"), settings);
        // Laying the screen out again at height 240 moves Show Ping up to y 92, and no description
        // text in #888888 is drawn at all.
        CLIENT.minecraft.screen.init(CLIENT.minecraft, 640, 240);
        settings = run("wait 0");
        assertTrue(settings.contains("button \"Show Ping: ON\" 220,92"), settings);
        assertFalse(settings.contains("#888888"), settings);
    }

    @Test
    void settingsApplyAtOnceAndAreSavedOnClose() throws Exception {
        click(PROXY_BUTTON);
        String settings = click(SETTINGS);
        for (String toggle : new String[] {"Streamer Mode: OFF", "Show Overlay: ON", "Show Ping: ON",
                "Show Speed: ON", "Chat Notifications: ON"}) {
            assertTrue(settings.contains("button \"" + toggle + "\""), settings);
        }
        // The toggle changes the config value at once.
        assertTrue(click("300 105").contains("button \"Show Overlay: OFF\""));
        assertFalse(ShadowStreamConfig.SHOW_OVERLAY.get());
        click(SETTINGS_BACK);
        // The file shows the change after Back closes the settings screen.
        assertTrue(Files.readString(CONFIG.resolve("shadowstream-client.toml")).contains("showOverlay = false"));
    }
}
