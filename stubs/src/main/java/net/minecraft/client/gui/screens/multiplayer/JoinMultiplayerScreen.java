// Stand-in for Minecraft 1.20.1 with Forge (the host can't be had here): only what the mod and the start call.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The multiplayer screen, with nothing of its own: the mod adds its button and status line. */
public class JoinMultiplayerScreen extends Screen {
    public JoinMultiplayerScreen() {
        super(Component.m_237113_("Play Multiplayer"));
    }
}
