// Stand-in for Minecraft 1.20.1 with Forge (the host can't be had here): only what the mod and the start call.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * Holds the widgets that m_7856_ adds. A click goes to the first child that takes it, which then
 * has the focus; keys and typed characters go to the focused child.
 */
public abstract class Screen {
    protected final Component f_96539_;
    public Minecraft f_96541_;
    public Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Called by Minecraft.m_91152_ each time the screen is shown. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        renderables.clear();
        m_7856_();
    }

    protected void m_7856_() {
    }

    public <T extends AbstractWidget> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends AbstractWidget> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : renderables) {
            widget.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /** The stand-in draws no background. */
    public void m_280273_(GuiGraphics guiGraphics) {
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7861_() {
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        AbstractWidget clicked = null;
        for (AbstractWidget child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                clicked = child;
                break;
            }
        }
        for (AbstractWidget child : children) {
            child.setFocused(child == clicked);
        }
        return clicked != null;
    }

    private AbstractWidget focused() {
        return children.stream().filter(AbstractWidget::m_93696_).findFirst().orElse(null);
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return focused() != null && focused().m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_5534_(char codePoint, int modifiers) {
        return focused() != null && focused().m_5534_(codePoint, modifiers);
    }
}
