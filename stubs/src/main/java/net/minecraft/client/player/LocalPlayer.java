// Stand-in for Minecraft 1.20.1 with Forge (the host can't be had here): only what the mod and the start call.
package net.minecraft.client.player;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    /** Messages not yet shown; the stand-in client prints them as [CHAT] lines. */
    public final Queue<String> chat = new ConcurrentLinkedQueue<>();

    public void m_213846_(Component message) {
        chat.add(message.getString());
    }
}
