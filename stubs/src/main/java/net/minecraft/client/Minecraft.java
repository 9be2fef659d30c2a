// Stand-in for Minecraft 1.20.1 with Forge (the host can't be had here): only what the mod and the start call.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static Minecraft instance;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    /** The player, set while in a world. */
    public LocalPlayer f_91074_;
    public Screen screen;
    private final Window window;

    public Minecraft(int width, int height) {
        this.window = new Window(width, height);
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public Window m_91268_() {
        return window;
    }

    /** Closes the current screen (m_7861_), then sets up and shows the new one, if any. */
    public void m_91152_(Screen newScreen) {
        if (screen != null) {
            screen.m_7861_();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.m_85445_(), window.getGuiScaledHeight());
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(newScreen));
        }
    }

    /** One frame: the screen, or the HUD when no screen is open and the player is in a world. */
    public void render(GuiGraphics guiGraphics) {
        if (screen != null) {
            screen.m_88315_(guiGraphics, 0, 0, 0);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, guiGraphics));
        } else if (f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(guiGraphics));
        }
    }
}
