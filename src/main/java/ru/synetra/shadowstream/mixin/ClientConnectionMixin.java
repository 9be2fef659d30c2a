package ru.synetra.shadowstream.mixin;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.synetra.shadowstream.ShadowStreamMod;
import ru.synetra.shadowstream.data.ProxyData;
import ru.synetra.shadowstream.proxy.CustomSocks4ProxyHandler;
import ru.synetra.shadowstream.proxy.CustomSocks5ProxyHandler;
import ru.synetra.shadowstream.proxy.ProxyTrafficHandler;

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
                InetSocketAddress proxyAddress = new InetSocketAddress(activeProxy.host, activeProxy.port);
                
                // Add proxy handler to the pipeline
                if (activeProxy.type == ProxyData.ProxyType.SOCKS4) {
                    if (activeProxy.hasAuth()) {
                        // addFirst puts the proxy handler at the head of the pipeline so the SOCKS
                        // handshake runs before any game traffic. SOCKS4 takes only a user id, so
                        // the password is not passed.
                        channel.pipeline().addFirst("proxy", new CustomSocks4ProxyHandler(proxyAddress, activeProxy.username));
                    } else {
                        channel.pipeline().addFirst("proxy", new CustomSocks4ProxyHandler(proxyAddress));
                    }
                } else if (activeProxy.type == ProxyData.ProxyType.SOCKS5) {
                    if (activeProxy.hasAuth()) {
                        channel.pipeline().addFirst("proxy", new CustomSocks5ProxyHandler(proxyAddress, activeProxy.username, activeProxy.password));
                    } else {
                        channel.pipeline().addFirst("proxy", new CustomSocks5ProxyHandler(proxyAddress));
                    }
                }
                
                // Counts the game's traffic once the handshake is done, for the overlay's speeds.
                channel.pipeline().addAfter("proxy", "proxy_traffic",
                    new ProxyTrafficHandler(ShadowStreamMod.proxyManager.getConnectionStats()));
                
                // Start connection timing
                ShadowStreamMod.proxyManager.getConnectionStats().setConnectionStartTime(System.currentTimeMillis());
            }
        }
    }
}
