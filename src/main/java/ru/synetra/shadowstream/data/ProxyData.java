package ru.synetra.shadowstream.data;

/**
 * One saved proxy. Gson writes and reads these fields in config/shadowstream_proxies.json, and a
 * field missing from the file keeps its default.
 */
public class ProxyData {
    public String name = "";
    public String host = "";
    public int port = 1080;
    public ProxyType type = ProxyType.SOCKS5;
    public String username = "";
    public String password = "";
    public boolean enabled = true;
    /** Milliseconds of the last test connection; negative means unmeasured or failed. */
    public long ping = -1;
    public String country = "";
    public String countryCode = "";

    public ProxyData() {
    }

    public ProxyData(String name, String host, int port, ProxyType type) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.type = type;
    }

    /**
     * A username alone is enough: SOCKS4 sends it as the user id, with no password.
     */
    public boolean hasAuth() {
        return !username.isEmpty();
    }

    public String getDisplayName() {
        return name.isEmpty() ? host + ":" + port : name;
    }

    public enum ProxyType {
        SOCKS4,
        SOCKS5;

        public String getDisplayName() {
            return name();
        }
    }
}
