// Stand-in for Minecraft 1.20.1 with Forge (the host can't be had here): only what the mod and the start call.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Rows of itemHeight from y0 + 4 down to y1, centred, m_5759_() wide; the selected row gets a grey
 * fill behind it. Rows that don't fit are not drawn (the stand-in doesn't scroll).
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    private static final int TOP_PADDING = 4;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        super(0, y0, width, y1 - y0, Component.m_237113_(""));
        this.itemHeight = itemHeight;
    }

    protected void m_93516_() {
        entries.clear();
        selected = null;
    }

    protected int m_7085_(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public E m_93511_() {
        return selected;
    }

    public void m_6987_(E entry) {
        selected = entry;
    }

    protected int m_5756_() {
        return width / 2 + 124;
    }

    public int m_5759_() {
        return 220;
    }

    private int rowLeft() {
        return x + width / 2 - m_5759_() / 2;
    }

    private int rowCount() {
        return Math.min(entries.size(), (height - TOP_PADDING) / itemHeight);
    }

    /**
     * This stub draws only rows and the selection fill; Minecraft's list also draws its dark
     * background, top and bottom edges and, when rows overflow, a scroll bar at m_5756_.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int left = rowLeft();
        int rowWidth = m_5759_() - 4;
        int rowHeight = itemHeight - 4;
        for (int index = 0; index < rowCount(); index++) {
            int top = y + TOP_PADDING + index * itemHeight;
            E entry = entries.get(index);
            // This stub draws one grey fill; Minecraft draws a grey frame, white while the list
            // has focus, around a black inside.
            if (entry == selected) {
                guiGraphics.m_280509_(left - 2, top - 2, left + rowWidth + 2, top + rowHeight + 2, 0xFF808080);
            }
            boolean hovered = isMouseOver(mouseX, mouseY) && mouseY >= top && mouseY < top + itemHeight;
            entry.m_6311_(guiGraphics, index, top, left, rowWidth, rowHeight, mouseX, mouseY, hovered, partialTick);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int index = (int) Math.floor((mouseY - y - TOP_PADDING) / itemHeight);
        if (!isMouseOver(mouseX, mouseY) || mouseX < rowLeft() || mouseX >= rowLeft() + m_5759_()
                || index < 0 || index >= rowCount()) {
            return false;
        }
        return entries.get(index).m_6375_(mouseX, mouseY, button);
    }

    public abstract static class Entry<E extends Entry<E>> {
        public abstract void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovered, float partialTick);

        public boolean m_6375_(double mouseX, double mouseY, int button) {
            return false;
        }

        public abstract Component m_142172_();
    }
}
