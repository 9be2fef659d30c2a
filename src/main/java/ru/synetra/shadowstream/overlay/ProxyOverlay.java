/*
 * Draws a centered status line near the top of the screen after each GUI render while a proxy is
 * active, with a second line for connection time. onRenderGui checks the config toggles and the
 * manager's state. renderProxyOverlay then builds the text from the active ProxyData and the
 * shared connection stats, and fill draws the translucent boxes behind each line.
 */
package ru.synetra.shadowstream.overlay;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.synetra.shadowstream.ShadowStreamMod;
import ru.synetra.shadowstream.config.ShadowStreamConfig;
import ru.synetra.shadowstream.data.ProxyData;
import ru.synetra.shadowstream.network.ProxyManager;
import ru.synetra.shadowstream.util.NetworkUtil;

public class ProxyOverlay {
    
    /**
     * ARGB colors: text is white at alpha 0xAA, and the background is black at half alpha.
     */
    private static final int OVERLAY_COLOR = 0xAAFFFFFF;
    private static final int BACKGROUND_COLOR = 0x80000000;
    
    @SubscribeEvent
    public void onRenderGui(RenderGuiEvent.Post event) {
        if (!ShadowStreamConfig.SHOW_OVERLAY.get()) return;
        
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92063_) return;
        
        ProxyData activeProxy = ShadowStreamMod.proxyManager.getActiveProxy();
        // Both checks are needed: an active proxy whose enabled flag is off draws nothing.
        if (activeProxy == null || !ShadowStreamMod.proxyManager.isProxyEnabled()) return;
        
        PoseStack poseStack = event.getGuiGraphics().m_280168_();
        Font font = mc.f_91062_;
        
        // Render proxy info overlay
        renderProxyOverlay(poseStack, font, activeProxy, mc.m_91268_().m_85445_(), event);
    }
    
    private void renderProxyOverlay(PoseStack poseStack, Font font, ProxyData proxy, int screenWidth, RenderGuiEvent.Post event) {
        ProxyManager.ProxyConnectionStats stats = ShadowStreamMod.proxyManager.getConnectionStats();
        
        // Format information
        String proxyName = proxy.getDisplayName();
        // Streamer mode replaces only the name; the country is still shown.
        if (ShadowStreamConfig.STREAMER_MODE.get()) {
            proxyName = "Hidden Proxy";
        }
        
        String overlayText = "§a[Proxy] §e" + proxyName;
        
        if (!proxy.country.isEmpty()) {
            overlayText += " §7(" + proxy.country + ")";
        }
        
        // A ping of -1 from a failed test hides the ping segment.
        if (ShadowStreamConfig.SHOW_PING.get() && proxy.ping >= 0) {
            overlayText += " §7| §aPing: §e" + NetworkUtil.formatPing(proxy.ping);
        }
        
        if (ShadowStreamConfig.SHOW_SPEED.get()) {
            long connectionTime = stats.getConnectionTime();
            if (connectionTime > 0) {
                // Gives bytes per second from total bytes and elapsed milliseconds, with integer
                // division: 50,000 bytes over 10,000 ms gives 5,000. The connectionTime > 0 check
                // above prevents division by zero.
                long uploadSpeed = (stats.getBytesUploaded() * 1000) / connectionTime;
                long downloadSpeed = (stats.getBytesDownloaded() * 1000) / connectionTime;
                overlayText += " §7| §cUp: §e" + NetworkUtil.formatSpeed(uploadSpeed);
                overlayText += " §7| §9Down: §e" + NetworkUtil.formatSpeed(downloadSpeed);
            }
        }
        
        // Position and render
        int textWidth = font.m_92895_(overlayText);
        int textHeight = font.f_92710_;
        // Centers the line horizontally: a 200-pixel text on a 400-wide screen starts at x = 100.
        int x = (screenWidth - textWidth) / 2;
        int y = 10;
        
        // The background box pads the text by 4 pixels left and right and by 2 above and below.
        poseStack.m_85836_();
        
        // Background
        fill(poseStack, x - 4, y - 2, x + textWidth + 4, y + textHeight + 2, event);
        
        // Text
        GuiGraphics guiGraphics = event.getGuiGraphics();
        guiGraphics.m_280430_(font, Component.m_237115_(overlayText), x, y, OVERLAY_COLOR);
        
        poseStack.m_85849_();
        
        // Render additional info if needed
        if (stats.getConnectionTime() > 0) {
            String timeText = "§7Connected: §e" + NetworkUtil.formatTime(stats.getConnectionTime());
            int timeWidth = font.m_92895_(timeText);
            int timeX = (screenWidth - timeWidth) / 2;
            // Placed 5 pixels below the first line, so the two boxes, each padded by 2, leave a
            // 1-pixel gap.
            int timeY = y + textHeight + 5;
            
            fill(poseStack, timeX - 4, timeY - 2, timeX + timeWidth + 4, timeY + textHeight + 2, event);
            guiGraphics.m_280488_(font, timeText, timeX, timeY, OVERLAY_COLOR);
        }
    }
    
    /**
     * Swaps the values so that x1 and y1 hold the larger coordinates, then passes the smaller
     * corner first. For example, fill(10, 5, 3, 8) swaps only the y values and draws from (3, 5)
     * to (10, 8).
     */
    private void fill(PoseStack poseStack, int x1, int y1, int x2, int y2, RenderGuiEvent.Post event) {
        if (x1 < x2) {
            int i = x1;
            x1 = x2;
            x2 = i;
        }
        
        if (y1 < y2) {
            int i = y1;
            y1 = y2;
            y2 = i;
        }
        
        GuiGraphics guiGraphics = event.getGuiGraphics();
        guiGraphics.m_280509_(x2, y2, x1, y1, BACKGROUND_COLOR);
    }
}
