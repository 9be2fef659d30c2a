/*
 * Mod entry point: the constructor registers the client config, creates the ProxyManager held in
 * proxyManager, and registers three event handlers. ProxyStatusHandler and ProxyConfigScreen reach
 * the manager through this static field, so it has to be set before their code runs.
 */
package ru.synetra.shadowstream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.synetra.shadowstream.config.ShadowStreamConfig;
import ru.synetra.shadowstream.event.ClientEventHandler;
import ru.synetra.shadowstream.event.ProxyStatusHandler;
import ru.synetra.shadowstream.network.ProxyManager;
import ru.synetra.shadowstream.overlay.ProxyOverlay;

@Mod(ShadowStreamMod.MODID)
public class ShadowStreamMod {
    public static final String MODID = "shadowstream";
    public static final String NAME = "Shadow Stream";
    public static final String VERSION = "1.0.0";
    
    /**
     * Assigned only in the constructor and null before that.
     */
    public static ProxyManager proxyManager;
    
    public static final Logger LOGGER = LogManager.getLogger(MODID);
    
    public ShadowStreamMod() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ShadowStreamConfig.SPEC);
        
        // Инициализация менеджера прокси
        proxyManager = new ProxyManager();
        
        // Регистрация обработчиков событий
        MinecraftForge.EVENT_BUS.register(new ClientEventHandler());
        MinecraftForge.EVENT_BUS.register(new ProxyOverlay());
        // Registered as a class, so its static handler methods are bound; the other two handlers
        // are registered as instances.
        MinecraftForge.EVENT_BUS.register(ProxyStatusHandler.class);
    }
}
