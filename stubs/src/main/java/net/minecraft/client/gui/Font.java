// Stand-in for Minecraft 1.20.1 with Forge (the host can't be had here): only what the mod and the start call.
package net.minecraft.client.gui;

/** A fixed-width font: 6 px a character, § formatting codes take no room. */
public class Font {
    public final int f_92710_ = 9;
    public final int f_92730_ = 9;

    public int m_92895_(String text) {
        return text.replaceAll("§.", "").length() * 6;
    }
}
