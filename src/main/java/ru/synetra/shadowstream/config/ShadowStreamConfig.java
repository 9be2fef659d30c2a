/*
 * Defines the client config: five boolean options under a "general" section, built once into SPEC,
 * which the mod constructor registers. Other classes read the options through get() each time they
 * need them. STREAMER_MODE is off by default and makes the status line and the config screen hide
 * host and credentials; the other four default to on.
 */
package ru.synetra.shadowstream.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ShadowStreamConfig {
    public static final ForgeConfigSpec SPEC;
    
    public static final ForgeConfigSpec.BooleanValue STREAMER_MODE;
    public static final ForgeConfigSpec.BooleanValue SHOW_OVERLAY;
    public static final ForgeConfigSpec.BooleanValue SHOW_PING;
    public static final ForgeConfigSpec.BooleanValue SHOW_SPEED;
    public static final ForgeConfigSpec.BooleanValue CHAT_NOTIFICATION;
    
    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        
        builder.comment("Shadow Stream Proxy Configuration")
               .push("general");
        
        STREAMER_MODE = builder
            .comment("Hide sensitive information like IP addresses and passwords when enabled")
            .define("streamerMode", false);
            
        SHOW_OVERLAY = builder
            .comment("Show proxy connection overlay during gameplay")
            .define("showOverlay", true);
            
        SHOW_PING = builder
            .comment("Show ping information in overlay")
            .define("showPing", true);
            
        SHOW_SPEED = builder
            .comment("Show upload/download speed in overlay")
            .define("showSpeed", true);
            
        CHAT_NOTIFICATION = builder
            .comment("Show proxy connection messages in chat")
            .define("chatNotification", true);
        
        // pop must close the push before build, so the five keys stay under "general".
        builder.pop();
        SPEC = builder.build();
    }
}
