// Stand-in for Minecraft 1.20.1 with Forge (the host can't be had here): only what the mod and the start call.
package com.mojang.blaze3d.vertex;

/** The stand-in draws without transforms, so pushing and popping change nothing. */
public class PoseStack {
    public void m_85836_() {
    }

    public void m_85849_() {
    }
}
