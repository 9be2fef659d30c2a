/*
 * Shows the stored proxies in a scrollable list with a row of six buttons beneath it and a header
 * line naming the active proxy. Rows are built from ShadowStreamMod.proxyManager.getProxies() when
 * the list is constructed and again by refreshList after a delete, while the header and each row's
 * highlight re-read the manager's active proxy on every draw. Left-clicking a row selects it, and
 * the Edit, Delete and Select buttons act on that selection; right-clicking a row toggles it as
 * the active proxy directly. Both the header and the rows get their name text from shownName, so
 * streamer mode applies to both.
 */
package ru.synetra.shadowstream.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import ru.synetra.shadowstream.ShadowStreamMod;
import ru.synetra.shadowstream.config.ShadowStreamConfig;
import ru.synetra.shadowstream.data.ProxyData;
import ru.synetra.shadowstream.util.NetworkUtil;

public class ProxyListScreen extends Screen {
    /**
     * Screen the Back button switches to.
     */
    private final Screen parentScreen;
    private ProxyList proxyList;
    private Button addButton;
    private Button editButton;
    private Button deleteButton;
    private Button selectButton;
    private Button settingsButton;
    private Button backButton;

    public ProxyListScreen(Screen parentScreen) {
        super(Component.m_237115_("shadowstream.gui.proxy_list.title"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void m_7856_() {
        // The list spans from y 32 down to 64 px above the bottom edge, with 36-px rows, which
        // leaves room for the three text lines each row draws at offsets 2, 12 and 22.
        this.proxyList = new ProxyList(this.f_96541_, this.f_96543_, this.f_96544_, 32, this.f_96544_ - 64, 36);
        this.m_7787_(this.proxyList);

        // Calculate button widths and positions
        int buttonWidth = 60;
        int spacing = 5;
        // Six 60-px buttons and five 5-px gaps make 385 px, centred: on a width of 427, startX is
        // (427 - 385) / 2 = 21 and the sixth button starts at 21 + 65 * 5 = 346.
        int totalWidth = buttonWidth * 6 + spacing * 5; // 6 buttons with 5 spaces between
        int startX = (this.f_96543_ - totalWidth) / 2;
        // The 20-px buttons sit in the 64-px strip below the list, ending 36 px above the bottom
        // edge.
        int buttonY = this.f_96544_ - 56;

        // Add proxy button
        addButton = Button.m_253074_(Component.m_237115_("shadowstream.gui.proxy_list.add"), button -> {
            // A null proxy hands ProxyConfigScreen no existing entry to edit, and this screen is
            // its parent.
            this.f_96541_.m_91152_(new ProxyConfigScreen(this, null));
        }).m_252987_(startX, buttonY, buttonWidth, 20).m_253136_();
        this.m_142416_(addButton);

        // Edit proxy button
        editButton = Button.m_253074_(Component.m_237115_("shadowstream.gui.proxy_list.edit"), button -> {
            editSelectedProxy();
        }).m_252987_(startX + buttonWidth + spacing, buttonY, buttonWidth, 20).m_253136_();
        this.m_142416_(editButton);

        // Delete proxy button
        deleteButton = Button.m_253074_(Component.m_237115_("shadowstream.gui.proxy_list.delete"), button -> {
            deleteSelectedProxy();
        }).m_252987_(startX + (buttonWidth + spacing) * 2, buttonY, buttonWidth, 20).m_253136_();
        this.m_142416_(deleteButton);

        // Select proxy button
        selectButton = Button.m_253074_(Component.m_237115_("shadowstream.gui.proxy_list.select"), button -> {
            selectProxy();
        }).m_252987_(startX + (buttonWidth + spacing) * 3, buttonY, buttonWidth, 20).m_253136_();
        this.m_142416_(selectButton);

        // Settings button
        settingsButton = Button.m_253074_(Component.m_237115_("shadowstream.gui.proxy_list.settings"), button -> {
            this.f_96541_.m_91152_(new ProxySettingsScreen(this));
        }).m_252987_(startX + (buttonWidth + spacing) * 4, buttonY, buttonWidth, 20).m_253136_();
        this.m_142416_(settingsButton);

        // Back button
        backButton = Button.m_253074_(Component.m_237115_("shadowstream.gui.proxy_list.back"), button -> {
            this.f_96541_.m_91152_(parentScreen);
        }).m_252987_(startX + (buttonWidth + spacing) * 5, buttonY, buttonWidth, 20).m_253136_();
        this.m_142416_(backButton);

        // Sets the Edit and Delete flag from whether a row is selected; render repeats this every
        // frame so the flag follows row clicks.
        updateButtonStates();
    }

    private void editSelectedProxy() {
        // A null result means no row is selected, and the button then does nothing.
        ProxyListEntry selected = this.proxyList.m_93511_();
        if (selected != null) {
            this.f_96541_.m_91152_(new ProxyConfigScreen(this, selected.proxy));
        }
    }

    private void deleteSelectedProxy() {
        ProxyListEntry selected = this.proxyList.m_93511_();
        if (selected != null) {
            // The manager is changed first, so refreshList rebuilds the rows without the removed
            // proxy before the button flags are recomputed.
            ShadowStreamMod.proxyManager.removeProxy(selected.proxy);
            this.proxyList.refreshList();
            updateButtonStates();
        }
    }

    private void selectProxy() {
        ProxyListEntry selected = this.proxyList.m_93511_();
        if (selected != null) {
            ShadowStreamMod.proxyManager.setActiveProxy(selected.proxy);
        } else {
            // Pressing Select with no row selected clears the active proxy rather than doing
            // nothing.
            ShadowStreamMod.proxyManager.setActiveProxy(null);
        }
    }

    private void updateButtonStates() {
        boolean hasSelection = this.proxyList.m_93511_() != null;
        editButton.f_93623_ = hasSelection;
        deleteButton.f_93623_ = hasSelection;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        this.proxyList.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);

        // Show active proxy info
        ProxyData activeProxy = ShadowStreamMod.proxyManager.getActiveProxy();
        // A proxy that is set as active while the manager reports proxies disabled still shows "No
        // proxy selected".
        if (activeProxy != null && ShadowStreamMod.proxyManager.isProxyEnabled()) {
            // The § codes colour the label green and the name yellow; a country such as "DE" is
            // added in grey, giving "Active: name (DE)".
            String status = "§aActive: §e" + shownName(activeProxy);
            if (!activeProxy.country.isEmpty()) {
                status += " §7(" + activeProxy.country + ")";
            }
            guiGraphics.m_280137_(this.f_96547_, status, this.f_96543_ / 2, 20, 0xFFFFFF);
        } else {
            guiGraphics.m_280137_(this.f_96547_, "§cNo proxy selected", this.f_96543_ / 2, 20, 0xFFFFFF);
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // Row clicks only change the list's selection, so this per-frame call is what brings Edit
        // and Delete up to date.
        updateButtonStates();
    }

    /**
     * The name the header and the rows show. Streamer mode never uses getDisplayName(). It shows
     * the user-given name, or "Hidden Proxy" when that is empty.
     */
    private static String shownName(ProxyData proxy) {
        if (ShadowStreamConfig.STREAMER_MODE.get()) {
            return proxy.name.isEmpty() ? "Hidden Proxy" : proxy.name;
        }
        return proxy.getDisplayName();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    public class ProxyList extends ObjectSelectionList<ProxyListEntry> {

        public ProxyList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
            super(minecraft, width, height, y0, y1, itemHeight);
            // The rows are filled as soon as the list is built, so a new screen shows the
            // manager's current proxies.
            refreshList();
        }

        public void refreshList() {
            this.m_93516_();
            List<ProxyData> proxies = ShadowStreamMod.proxyManager.getProxies();
            // Each row keeps the very ProxyData instance the manager returned, which the identity
            // checks against getActiveProxy() in rendering and right-clicking depend on.
            for (ProxyData proxy : proxies) {
                this.m_7085_(new ProxyListEntry(proxy));
            }
        }

        @Override
        protected int m_5756_() {
            return super.m_5756_() + 20;
        }

        @Override
        public int m_5759_() {
            return super.m_5759_() + 50;
        }
    }

    public class ProxyListEntry extends ObjectSelectionList.Entry<ProxyListEntry> {
        private final ProxyData proxy;

        public ProxyListEntry(ProxyData proxy) {
            this.proxy = proxy;
        }

        @Override
        public void m_6311_(GuiGraphics guiGraphics, int index, int y, int x, int entryWidth, int entryHeight,
                          int mouseX, int mouseY, boolean isMouseOver, float partialTick) {
            ProxyData activeProxy = ShadowStreamMod.proxyManager.getActiveProxy();
            // The comparison is by reference, and the manager must also report proxies enabled, so
            // the row highlight matches the header's condition.
            boolean isActive = activeProxy == proxy && ShadowStreamMod.proxyManager.isProxyEnabled();

            // Background highlight for active proxy
            if (isActive) {
                // The fill reaches 2 px past the row on every side.
                guiGraphics.m_280509_(x - 2, y - 2, x + entryWidth + 2, y + entryHeight + 2, 0x40008000);
            }

            // Proxy name (with streamer mode support)
            String displayName = shownName(proxy);
            // The active row's name is drawn green, and every other row's name is drawn white.
            guiGraphics.m_280488_(ProxyListScreen.this.f_96547_, displayName, x + 5, y + 2, isActive ? 0x00FF00 : 0xFFFFFF);

            // Proxy type
            guiGraphics.m_280488_(ProxyListScreen.this.f_96547_, proxy.type.getDisplayName(), x + 5, y + 12, 0xAAAAAA);

            // Status and ping
            String status = proxy.enabled ? "§aEnabled" : "§cDisabled";
            // A negative ping leaves out the bracketed value, so only "Enabled" or "Disabled" is
            // shown.
            if (proxy.ping >= 0) {
                status += " §7(" + NetworkUtil.formatPing(proxy.ping) + ")";
            }
            guiGraphics.m_280488_(ProxyListScreen.this.f_96547_, status, x + 5, y + 22, 0xFFFFFF);

            // Country (if available)
            if (!proxy.country.isEmpty()) {
                String countryText = proxy.country;
                // The text is right-aligned by measuring its width and placing it 5 px in from the
                // row's right edge.
                guiGraphics.m_280488_(ProxyListScreen.this.f_96547_, countryText,
                        x + entryWidth - ProxyListScreen.this.f_96547_.m_92895_(countryText) - 5, y + 2, 0xFFFF00);
            }

            // Auth indicator
            if (proxy.hasAuth()) {
                // The tag is placed at a fixed 40 px from the right edge, one line below the
                // country.
                guiGraphics.m_280488_(ProxyListScreen.this.f_96547_, "§6AUTH", x + entryWidth - 40, y + 12, 0xFFFFFF);
            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (button == 0) { // Left click - select
                // Only the selection changes here; the Edit and Delete flags catch up on the next
                // frame.
                ProxyListScreen.this.proxyList.m_6987_(this);
                return true;
            } else if (button == 1) { // Right click - toggle active
                // The toggle ignores the list's selection and the manager's enabled state: the
                // same instance clears the active proxy, and any other instance becomes active.
                if (ShadowStreamMod.proxyManager.getActiveProxy() == proxy) {
                    ShadowStreamMod.proxyManager.setActiveProxy(null);
                } else {
                    ShadowStreamMod.proxyManager.setActiveProxy(proxy);
                }
                return true;
            }
            return false;
        }

        @Override
        public Component m_142172_() {
            // Unlike the drawn rows, this text comes from getDisplayName whatever the streamer
            // mode setting.
            return Component.m_237113_(proxy.getDisplayName());
        }
    }
}
