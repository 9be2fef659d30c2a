// Stand-in for Minecraft 1.20.1 with Forge (the host can't be had here): only what the mod and the start call.
package net.minecraft.client;

public class Options {
    /** The HUD is hidden (F1, key 290, in the stand-in client). */
    public boolean f_92063_;
}
