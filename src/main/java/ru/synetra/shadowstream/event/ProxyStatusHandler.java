/*
 * Draws a one-line proxy status at (10, 10) over the multiplayer server screen after each render
 * of it. The handler is static and keeps no state: every frame it reads the active proxy and the
 * enabled flag from ShadowStreamMod.proxyManager, along with the streamer-mode option.
 */
package ru.synetra.shadowstream.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import ru.synetra.shadowstream.ShadowStreamMod;
import ru.synetra.shadowstream.config.ShadowStreamConfig;
import ru.synetra.shadowstream.data.ProxyData;

@Mod.EventBusSubscriber(modid = ShadowStreamMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ProxyStatusHandler {
    
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (event.getScreen() instanceof JoinMultiplayerScreen) {
            renderProxyStatus(event.getGuiGraphics());
        }
    }
    
    private static void renderProxyStatus(GuiGraphics guiGraphics) {
        // Any exception while reading state or drawing is caught and ignored, so that frame just
        // lacks the status line.
        try {
            Font font = Minecraft.m_91087_().f_91062_;
            ProxyData activeProxy = ShadowStreamMod.proxyManager.getActiveProxy();
            
            // Both an active proxy and the enabled flag are needed; if either is missing, the
            // disabled line is shown.
            if (activeProxy != null && ShadowStreamMod.proxyManager.isProxyEnabled()) {
                // Show proxy status
                String statusText;
                // Streamer mode replaces host:port with "Hidden"; the country below is still
                // appended in both modes.
                if (ShadowStreamConfig.STREAMER_MODE.get()) {
                    statusText = "§a[Proxy] §dHidden";
                } else {
                    statusText = "§a[Proxy] §e" + activeProxy.host + ":" + activeProxy.port;
                }
                
                // Add country if available
                if (!activeProxy.country.isEmpty()) {
                    statusText += " §7(" + activeProxy.country + ")";
                }
                
                // Render at top-left corner
                guiGraphics.m_280488_(font, statusText, 10, 10, 0xFFFFFF);
            } else {
                // Show no proxy status
                guiGraphics.m_280488_(font, "§c[Proxy] §7Disabled", 10, 10, 0xFFFFFF);
            }
        } catch (Exception e) {
        }
    }
}
