/*
 * Checks that the first load reads a settings file and a proxies file written beforehand. The JSON
 * holds only host and port, so the list must show the other defaults, and the TOML turns on
 * streamer mode while showOverlay keeps its default.
 */
package ru.synetra.shadowstream;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.synetra.shadowstream.ClientDriver.*;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LoadTest {
    @Test
    void startReadsTheSavedSettingsAndProxies() throws Exception {
        // Both files are written before load, because the mod reads them only when it loads.
        Files.createDirectories(CONFIG);
        Files.writeString(CONFIG.resolve("shadowstream-client.toml"), "[general]\n\tstreamerMode = true\n");
        Files.writeString(PROXIES_FILE, "[{\"host\": \"10.1.2.3\", \"port\": 1081}]");
        load();

        String list = click(PROXY_BUTTON);
        // Fields missing from the file keep their defaults: no name, SOCKS5, enabled, no auth.
        assertTrue(list.contains("text \"Hidden Proxy\" 190,38"), list);
        assertTrue(list.contains("text \"SOCKS5\""), list);
        assertTrue(list.contains("text \"§aEnabled\""), list);
        assertFalse(list.contains("AUTH"), list);

        String settings = click(SETTINGS);
        assertTrue(settings.contains("button \"Streamer Mode: ON\""), settings);
        assertTrue(settings.contains("button \"Show Overlay: ON\""), settings);
    }
}
