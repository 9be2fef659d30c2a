/*
 * Pins NetworkUtil's text formats for pings, byte speeds that change unit at 1024 with one
 * decimal, and elapsed times.
 */
package ru.synetra.shadowstream.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NetworkUtilTest {
    @Test
    void formatsPingSpeedAndTime() {
        assertEquals("85ms", NetworkUtil.formatPing(85));
        assertEquals("1023 B/s", NetworkUtil.formatSpeed(1023));
        assertEquals("1.0 KB/s", NetworkUtil.formatSpeed(1024));
        assertEquals("1.5 KB/s", NetworkUtil.formatSpeed(1536));
        assertEquals("2.0 MB/s", NetworkUtil.formatSpeed(2 * 1024 * 1024));
        // 45 999 ms shows as 00:45, so partial seconds are cut, not rounded; from one hour on, an
        // hours field is added.
        assertEquals("00:45", NetworkUtil.formatTime(45_999));
        assertEquals("59:59", NetworkUtil.formatTime(3_599_000));
        assertEquals("1:02:03", NetworkUtil.formatTime(3_723_000));
    }
}
