/*
 * Checks that a ProxyData built without credentials has no auth until a username alone is set, and
 * that its display name is host:port until a name is given.
 */
package ru.synetra.shadowstream.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProxyDataTest {
    @Test
    void aUsernameAloneIsAuthAndANamelessProxyShowsHostAndPort() {
        ProxyData proxy = new ProxyData("", "10.0.0.1", 1081, ProxyData.ProxyType.SOCKS4);
        assertFalse(proxy.hasAuth());
        proxy.username = "alice";
        assertTrue(proxy.hasAuth());
        assertEquals("10.0.0.1:1081", proxy.getDisplayName());
        proxy.name = "Home";
        assertEquals("Home", proxy.getDisplayName());
    }
}
