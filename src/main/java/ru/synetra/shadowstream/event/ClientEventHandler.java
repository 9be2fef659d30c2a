/*
 * Adds a "Proxy" button to the multiplayer server screen each time that screen finishes
 * initialising; pressing it opens ProxyListScreen with the multiplayer screen as its parent. Other
 * screens are ignored.
 */
package ru.synetra.shadowstream.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.synetra.shadowstream.gui.ProxyListScreen;

public class ClientEventHandler {
    
    @SubscribeEvent
    public void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof JoinMultiplayerScreen) {
            addProxyButtonToMultiplayerScreen((JoinMultiplayerScreen) event.getScreen(), event);
        }
    }
    
    private void addProxyButtonToMultiplayerScreen(JoinMultiplayerScreen screen, ScreenEvent.Init.Post event) {
        int buttonWidth = 50;
        int buttonHeight = 20;
        // Right-aligned with a 10 px margin: with f_96543_ 854, the 50 px button starts at x 794,
        // at y 10.
        int x = screen.f_96543_ - buttonWidth - 10;
        int y = 10;
        
        Button proxyButton = Button.m_253074_(
            Component.m_237113_("Proxy"), 
            button -> {
                Minecraft.m_91087_().m_91152_(new ProxyListScreen(screen));
            })
            .m_252987_(x, y, buttonWidth, buttonHeight)
            .m_253136_();
        
        // A new button is built and added on every such event.
        event.addListener(proxyButton);
    }
}
