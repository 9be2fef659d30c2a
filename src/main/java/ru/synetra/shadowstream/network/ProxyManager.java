/*
 * Keeps the user's list of SOCKS proxies, which one is active, and traffic counters for the
 * current connection. The constructor reads the list from a JSON file under config and starts a
 * background job that re-measures the ping of each enabled proxy every 30 seconds; addProxy and
 * removeProxy rewrite that file. One two-thread scheduled executor runs the ping checks,
 * connection tests and the country lookup, so those calls return at once and write their results
 * into the ProxyData objects later. The connection mixin reads isProxyEnabled and getActiveProxy
 * when a channel is built, and the overlay reads the same state each frame.
 */
package ru.synetra.shadowstream.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import ru.synetra.shadowstream.config.ShadowStreamConfig;
import ru.synetra.shadowstream.data.ProxyData;
import ru.synetra.shadowstream.util.NetworkUtil;

public class ProxyManager {
    
    /**
     * Pretty printing writes the saved list as indented JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String PROXY_CONFIG_FILE = "config/shadowstream_proxies.json";
    /**
     * Enforced only by addProxy; a list read by loadProxies is taken whatever its size.
     */
    private static final int MAX_PROXIES = 100;
    
    private List<ProxyData> proxies = new ArrayList<>();
    private ProxyData activeProxy = null;
    private boolean proxyEnabled = false;
    /**
     * Shared by the ping checks, testProxy and the country lookup; with two threads, any further
     * task waits in the queue until one finishes.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    private ProxyConnectionStats connectionStats = new ProxyConnectionStats();
    
    /**
     * The saved list is read before the ping job starts, and that job's first run comes 30 seconds
     * after construction.
     */
    public ProxyManager() {
        loadProxies();
        startPingUpdater();
    }
    
    public void addProxy(ProxyData proxy) {
        // At 100 entries the new proxy is dropped without notice and nothing is saved.
        if (proxies.size() >= MAX_PROXIES) {
            return; // Maximum number of proxies reached
        }
        
        proxies.add(proxy);
        saveProxies();
    }
    
    public void removeProxy(ProxyData proxy) {
        // The active proxy is cleared, and proxying switched off, only when the removed object is
        // that same instance.
        proxies.remove(proxy);
        if (activeProxy == proxy) {
            activeProxy = null;
            proxyEnabled = false;
        }
        saveProxies();
    }
    
    public void setActiveProxy(ProxyData proxy) {
        this.activeProxy = proxy;
        // A proxy whose own enabled flag is false can become active but leaves proxyEnabled false,
        // so isProxyEnabled stays false and no lookup or chat notice runs.
        this.proxyEnabled = proxy != null && proxy.enabled;
        
        // The country lookup blocks for up to 10 seconds, so it runs on the executor, and the
        // chat notice follows it so that it can name the country.
        if (proxyEnabled) {
            executor.execute(() -> {
                NetworkUtil.detectProxyLocation(proxy);
                sendProxyConnectedMessage(proxy);
            });
        }
    }
    
    public ProxyData getActiveProxy() {
        return activeProxy;
    }
    
    /**
     * Both are required because setProxyEnabled(true) can set the flag while no proxy is active.
     */
    public boolean isProxyEnabled() {
        return proxyEnabled && activeProxy != null;
    }
    
    public void setProxyEnabled(boolean enabled) {
        this.proxyEnabled = enabled;
    }
    
    public List<ProxyData> getProxies() {
        // Returns a copy, so changes callers make to it do not reach the stored list.
        return new ArrayList<>(proxies);
    }
    
    /**
     * With no data, returns Proxy.NO_PROXY for a direct connection; otherwise a SOCKS proxy at the
     * stored host and port.
     */
    public Proxy createProxy(ProxyData proxyData) {
        if (proxyData == null) return Proxy.NO_PROXY;
        
        return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxyData.host, proxyData.port));
    }
    
    /**
     * Runs the test on the shared executor and completes with its result.
     */
    public CompletableFuture<Boolean> testProxy(ProxyData proxy) {
        return CompletableFuture.supplyAsync(() -> {
            return NetworkUtil.testProxyConnection(proxy);
        }, executor);
    }
    
    /**
     * The ping is the wall time the whole connection test takes, in milliseconds: a test started
     * at 1000 ms that succeeds at 1180 ms stores 180. A failed test stores -1, which the overlay
     * treats as unknown and hides.
     */
    public void updateProxyPing(ProxyData proxy) {
        executor.submit(() -> {
            long startTime = System.currentTimeMillis();
            boolean success = NetworkUtil.testProxyConnection(proxy);
            
            if (success) {
                proxy.ping = System.currentTimeMillis() - startTime;
            } else {
                proxy.ping = -1;
            }
        });
    }
    
    private void startPingUpdater() {
        // Fixed delay means each run starts 30 seconds after the previous one ends; a run only
        // queues one ping task per enabled proxy and does not wait for them.
        executor.scheduleWithFixedDelay(() -> {
            for (ProxyData proxy : getProxies()) {
                if (proxy.enabled) {
                    updateProxyPing(proxy);
                }
            }
        }, 30, 30, TimeUnit.SECONDS);
    }
    
    /**
     * Runs on an executor thread after the country lookup. It is skipped unless f_91074_ is
     * non-null and CHAT_NOTIFICATION is on. The country is appended only when the lookup left it
     * non-empty.
     */
    private void sendProxyConnectedMessage(ProxyData proxy) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && ShadowStreamConfig.CHAT_NOTIFICATION.get()) {
            String message = "§a[Shadow Stream] §bConnected through proxy: §e" + proxy.getDisplayName();
            if (!proxy.country.isEmpty()) {
                message += " §7(" + proxy.country + ")";
            }
            mc.f_91074_.m_213846_(Component.m_237113_(message));
        }
    }
    
    public void loadProxies() {
        File configFile = new File(PROXY_CONFIG_FILE);
        // A missing file leaves the current list, empty at construction, unchanged.
        if (!configFile.exists()) {
            return;
        }
        
        try (FileReader reader = new FileReader(configFile)) {
            Type listType = new TypeToken<List<ProxyData>>(){}.getType();
            List<ProxyData> loadedProxies = GSON.fromJson(reader, listType);
            // Gson returns null for an empty file, and the current list is then kept.
            if (loadedProxies != null) {
                this.proxies = loadedProxies;
            }
        } catch (IOException e) {
            // Read errors are only printed; the list stays as it was.
            e.printStackTrace();
        }
    }
    
    public void saveProxies() {
        File configDir = new File("config");
        // Creates the config directory first, so the first save on a fresh setup can open the
        // file.
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        
        // Rewrites the whole file with every proxy on each call.
        try (FileWriter writer = new FileWriter(PROXY_CONFIG_FILE)) {
            GSON.toJson(proxies, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public ProxyConnectionStats getConnectionStats() {
        return connectionStats;
    }
    
    public void shutdown() {
        executor.shutdown();
        try {
            // Gives queued and running tasks up to 5 seconds, then interrupts them; an interrupt
            // while waiting also forces shutdownNow.
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
    }
    
    /**
     * Counters for the current connection. The connection mixin sets the start time and passes
     * this object to its traffic handler. The fields are plain longs with no locking.
     */
    public static class ProxyConnectionStats {
        private long bytesUploaded = 0;
        private long bytesDownloaded = 0;
        private long connectionStartTime = 0;
        private long currentPing = 0;
        
        public void addUpload(long bytes) {
            bytesUploaded += bytes;
        }
        
        public void addDownload(long bytes) {
            bytesDownloaded += bytes;
        }
        
        public void setConnectionStartTime(long time) {
            connectionStartTime = time;
        }
        
        public void setPing(long ping) {
            currentPing = ping;
        }
        
        public long getBytesUploaded() {
            return bytesUploaded;
        }
        
        public long getBytesDownloaded() {
            return bytesDownloaded;
        }
        
        public long getConnectionTime() {
            // Elapsed milliseconds since the start time, or 0 while none is set; the overlay uses
            // 0 to skip the speeds and the time line.
            return connectionStartTime > 0 ? System.currentTimeMillis() - connectionStartTime : 0;
        }
        
        public long getCurrentPing() {
            return currentPing;
        }
        
        /**
         * Zeroing the start time also makes getConnectionTime return 0 until a new connection sets
         * it again.
         */
        public void reset() {
            bytesUploaded = 0;
            bytesDownloaded = 0;
            connectionStartTime = 0;
            currentPing = 0;
        }
    }
}
