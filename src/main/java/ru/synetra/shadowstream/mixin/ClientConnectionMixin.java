package ru.synetra.shadowstream.mixin;

import io.netty.channel.Channel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.synetra.shadowstream.ShadowStreamMod;
import ru.synetra.shadowstream.data.ProxyData;
import ru.synetra.shadowstream.proxy.ProxyTrafficHandler;
import ru.synetra.shadowstream.util.NetworkUtil;

/**
 * Targets the anonymous channel initializer inside Connection, so this runs for every new game
 * connection channel.
 */
@Mixin(targets = "net/minecraft/network/Connection$1")
public class ClientConnectionMixin {
    
    /**
     * Injected at HEAD with remapping off because initChannel is Netty's own method name, so the
     * proxy handler is added before the handlers the game sets up.
     */
    @Inject(method = "initChannel(Lio/netty/channel/Channel;)V", at = @At("HEAD"), remap = false)
    private void injectProxyHandler(Channel channel, CallbackInfo ci) {
        // With no manager or no enabled proxy the pipeline is left untouched and the connection
        // goes direct.
        if (ShadowStreamMod.proxyManager != null && ShadowStreamMod.proxyManager.isProxyEnabled()) {
            ProxyData activeProxy = ShadowStreamMod.proxyManager.getActiveProxy();
            if (activeProxy != null) {
                // Add proxy handler to the pipeline. addFirst puts it at the head of the pipeline
                // so the SOCKS handshake runs before any game traffic.
                channel.pipeline().addFirst("proxy", NetworkUtil.createProxyHandler(activeProxy));
                
                // Counts the game's traffic once the handshake is done, for the overlay's speeds.
                channel.pipeline().addAfter("proxy", "proxy_traffic",
                    new ProxyTrafficHandler(ShadowStreamMod.proxyManager.getConnectionStats()));
                
                // Start connection timing
                ShadowStreamMod.proxyManager.getConnectionStats().setConnectionStartTime(System.currentTimeMillis());
            }
        }
    }
}
