// Stand-in for Minecraft 1.20.1 with Forge (the host can't be had here): only what the mod and the start call.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field. Every change passes the filter, then goes to the responder. */
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private String value = "";
    private int cursor;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /**
     * This stub keeps text of any length; Minecraft's EditBox cuts it to its maximum length, 32
     * characters unless set otherwise.
     */
    public void m_94144_(String text) {
        setText(text, text.length());
    }

    public String m_94155_() {
        return value;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public void m_94196_(int position) {
        cursor = Math.max(0, Math.min(position, value.length()));
    }

    private void setText(String text, int newCursor) {
        if (!filter.test(text)) {
            return;
        }
        value = text;
        cursor = newCursor;
        if (responder != null) {
            responder.accept(text);
        }
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!f_93624_ || !m_93696_()) {
            return false;
        }
        setText(value.substring(0, cursor) + codePoint + value.substring(cursor), cursor + 1);
        return true;
    }

    /**
     * This stub handles only Backspace; Minecraft's field also handles Delete, the arrow keys,
     * Home, End, select all, copy, cut and paste.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93624_ || !m_93696_() || keyCode != KEY_BACKSPACE) {
            return false;
        }
        if (cursor > 0) {
            setText(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
        }
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return isMouseOver(mouseX, mouseY);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) {
            guiGraphics.add(String.format("edit \"%s\" %d,%d %dx%d%s", value, x, y, width, height,
                m_93696_() ? " focused" : ""));
        }
    }
}
