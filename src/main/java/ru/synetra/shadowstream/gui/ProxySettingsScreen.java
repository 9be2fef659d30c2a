/*
 * Lets the user flip five boolean settings in ShadowStreamConfig, each through a CycleButton whose
 * handler writes the new value as soon as it changes, and adds a Back button to the parent screen.
 * Layout stacks the toggles vertically and squeezes the spacing on short screens. Rendering then
 * draws a grey description under each toggle only where it fits above the next button. The toggles
 * only set values, and ShadowStreamConfig.SPEC.save() runs in m_7861_.
 */
package ru.synetra.shadowstream.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import ru.synetra.shadowstream.config.ShadowStreamConfig;

public class ProxySettingsScreen extends Screen {
    private final Screen parentScreen;
    private CycleButton<Boolean> streamerModeButton;
    private CycleButton<Boolean> showOverlayButton;
    private CycleButton<Boolean> showPingButton;
    private CycleButton<Boolean> showSpeedButton;
    private CycleButton<Boolean> chatNotificationButton;
    private Button backButton;

    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * With 20-px buttons, a 40-px step leaves 20 px between buttons, and descriptions are drawn in
     * that room.
     */
    private static final int VERTICAL_SPACING = 40;
    private static final int MIN_TOP_MARGIN = 40;
    private static final int MIN_BOTTOM_MARGIN = 40;

    public ProxySettingsScreen(Screen parentScreen) {
        super(Component.m_237115_("shadowstream.gui.settings.title"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;

        // Calculate total height needed for all elements
        int totalHeight = 220; // 5 buttons * 40 spacing + back button

        // Calculate available space
        int availableHeight = this.f_96544_ - MIN_TOP_MARGIN - MIN_BOTTOM_MARGIN;

        // Scale spacing if needed
        int actualSpacing = VERTICAL_SPACING;
        // By default the column starts 20 px below the top margin, at y 60.
        int startY = MIN_TOP_MARGIN + 20;

        // Example: with a height of 240, 160 px are available, which is less than 220, so the
        // spacing becomes max(25, 160 / 6 = 26) = 26 and startY becomes max(40, 10) = 40. The
        // toggles then sit at 40, 66, 92, 118 and 144, and Back at 170.
        if (totalHeight > availableHeight) {
            // Reduce spacing to fit screen
            actualSpacing = Math.max(25, availableHeight / 6); // Minimum 25px spacing
            startY = Math.max(MIN_TOP_MARGIN, (this.f_96544_ - totalHeight) / 2);
        }

        // Ensure buttons don't go off screen horizontally
        int buttonX = Math.max(10, centerX - BUTTON_WIDTH / 2);
        // The right-edge rule runs last, so on screens narrower than 220 it wins over the 10-px
        // left minimum.
        if (buttonX + BUTTON_WIDTH > this.f_96543_ - 10) {
            buttonX = this.f_96543_ - BUTTON_WIDTH - 10;
        }

        // After the five toggles, currentY is startY + 5 * actualSpacing, and that is where the
        // Back button goes.
        int currentY = startY;

        // Streamer mode toggle
        streamerModeButton = CycleButton.m_168919_().m_168948_(ShadowStreamConfig.STREAMER_MODE.get())
            .m_168936_(buttonX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.m_237115_("shadowstream.gui.settings.streamer_mode"),
                (button, value) -> ShadowStreamConfig.STREAMER_MODE.set(value));
        this.m_142416_(streamerModeButton);
        currentY += actualSpacing;

        // Show overlay toggle
        showOverlayButton = CycleButton.m_168919_().m_168948_(ShadowStreamConfig.SHOW_OVERLAY.get())
            .m_168936_(buttonX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.m_237115_("shadowstream.gui.settings.show_overlay"),
                (button, value) -> ShadowStreamConfig.SHOW_OVERLAY.set(value));
        this.m_142416_(showOverlayButton);
        currentY += actualSpacing;

        // Show ping toggle
        showPingButton = CycleButton.m_168919_().m_168948_(ShadowStreamConfig.SHOW_PING.get())
            .m_168936_(buttonX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.m_237115_("shadowstream.gui.settings.show_ping"),
                (button, value) -> ShadowStreamConfig.SHOW_PING.set(value));
        this.m_142416_(showPingButton);
        currentY += actualSpacing;

        // Show speed toggle
        showSpeedButton = CycleButton.m_168919_().m_168948_(ShadowStreamConfig.SHOW_SPEED.get())
            .m_168936_(buttonX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.m_237115_("shadowstream.gui.settings.show_speed"),
                (button, value) -> ShadowStreamConfig.SHOW_SPEED.set(value));
        this.m_142416_(showSpeedButton);
        currentY += actualSpacing;

        // Chat notification toggle
        chatNotificationButton = CycleButton.m_168919_().m_168948_(ShadowStreamConfig.CHAT_NOTIFICATION.get())
            .m_168936_(buttonX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.m_237115_("shadowstream.gui.settings.chat_notification"),
                (button, value) -> ShadowStreamConfig.CHAT_NOTIFICATION.set(value));
        this.m_142416_(chatNotificationButton);
        currentY += actualSpacing;

        // Back button
        int backButtonWidth = 100;
        // The Back button is centred on centerX and is not clamped the way the toggles are.
        int backButtonX = centerX - backButtonWidth / 2;
        backButton = Button.m_253074_(Component.m_237115_("shadowstream.gui.settings.back"), button -> {
            this.f_96541_.m_91152_(this.parentScreen);
        }).m_252987_(backButtonX, currentY, backButtonWidth, BUTTON_HEIGHT).m_253136_();
        this.m_142416_(backButton);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);

        // Add descriptions
        String[] descriptions = {
            "Hide sensitive information when streaming",
            "Show connection statistics overlay",
            "Show ping in overlay",
            "Show upload/download speed in overlay",
            "Show proxy connection messages in chat"
        };

        // The order here must match descriptions, because index i pairs a description with its
        // toggle.
        CycleButton<?>[] buttons = {
            streamerModeButton, showOverlayButton, showPingButton,
            showSpeedButton, chatNotificationButton
        };

        for (int i = 0; i < descriptions.length && i < buttons.length; i++) {
            if (buttons[i] != null) {
                // Descriptions go 2 px under their button. With spacing 40 that leaves an 18-px
                // gap, and a description whose lines don't fit in it is not drawn.
                int descY = buttons[i].m_252907_() + BUTTON_HEIGHT + 2;
                // The last toggle's description is bounded by the Back button instead of a next
                // toggle.
                int nextY = i + 1 < buttons.length ? buttons[i + 1].m_252907_() : backButton.m_252907_();
                String desc = descriptions[i];
                // Text wraps at 240 px, or at the screen width less 20 when that is smaller.
                int maxWidth = Math.min(240, this.f_96543_ - 20); // Leave some margin
                List<String> lines = wrapText(desc, maxWidth);
                // Each wrapped line takes the font's f_92730_ plus 1 px, so at the 40-px spacing a
                // description fits only when lines * (f_92730_ + 1) is at most 18.
                int descHeight = lines.size() * (this.f_96547_.f_92730_ + 1);
                // Only render descriptions that fit on screen and above the next button
                if (descY + this.f_96547_.f_92730_ < this.f_96544_ - 5 && descY + descHeight <= nextY) {
                    // Text that already fits is drawn as one centred line; otherwise the wrapped
                    // lines are centred and stacked f_92730_ + 1 px apart.
                    if (this.f_96547_.m_92895_(desc) > maxWidth) {
                        // Split into multiple lines
                        for (int j = 0; j < lines.size(); j++) {
                            guiGraphics.m_280137_(this.f_96547_, lines.get(j), this.f_96543_ / 2,
                                descY + j * (this.f_96547_.f_92730_ + 1), 0x888888);
                        }
                    } else {
                        guiGraphics.m_280137_(this.f_96547_, desc, this.f_96543_ / 2, descY, 0x888888);
                    }
                }
            }
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Greedy word wrap: each word is appended to the current line while the measured width stays
     * within maxWidth, and otherwise the current line is flushed and the word starts a new one.
     */
    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            String testLine = currentLine.length() > 0 ? currentLine + " " + word : word;
            if (this.f_96547_.m_92895_(testLine) <= maxWidth) {
                currentLine = new StringBuilder(testLine);
            } else {
                // When the current line is empty, a word that is too wide on its own becomes a
                // line by itself, and the following words then start on a fresh line.
                if (currentLine.length() > 0) {
                    lines.add(currentLine.toString());
                    currentLine = new StringBuilder(word);
                } else {
                    // Single word is too long, just add it anyway
                    lines.add(word);
                }
            }
        }

        // The last partial line is flushed here; an empty input gives an empty list, and
        // descHeight is then 0.
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }

        return lines;
    }

    @Override
    public void m_7861_() {
        // The config is saved before the superclass runs, so the values the toggles set are
        // written out at this point.
        ShadowStreamConfig.SPEC.save();
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
