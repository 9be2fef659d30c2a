// Stand-in for Minecraft 1.20.1 with Forge (the host can't be had here): only what the mod and the start call.
package net.minecraft.client.gui;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;

/** Draws by adding one printed line per drawn thing, in the stand-in client's format. */
public class GuiGraphics {
    private final List<String> lines;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(List<String> lines) {
        this.lines = lines;
    }

    public void add(String line) {
        lines.add(line);
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280488_(Font font, String text, int x, int y, int color) {
        add(String.format("text \"%s\" %d,%d #%06X", text, x, y, color & 0xFFFFFF));
    }

    public void m_280430_(Font font, Component text, int x, int y, int color) {
        m_280488_(font, text.getString(), x, y, color);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280488_(font, text, centerX - font.m_92895_(text) / 2, y, color);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        add(String.format("fill %d,%d %d,%d #%08X", x1, y1, x2, y2, color));
    }
}
