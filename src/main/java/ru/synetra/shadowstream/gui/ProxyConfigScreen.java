/*
 * Form screen for creating or editing one ProxyData entry. m_7856_ lays out name, host, port,
 * type, username and password inputs plus test, save and cancel buttons. The text responders copy
 * each edit into the matching real* field, because in streamer mode the boxes show only asterisks
 * and their text cannot be read back. testProxy checks the entered values on a background task and
 * reports through testResult, which m_88315_ draws; saveProxy writes the values into proxyData,
 * passes it to ShadowStreamMod.proxyManager and returns to parentScreen. The key, char and render
 * overrides dereference the widgets, so they rely on m_7856_ having run first.
 */
package ru.synetra.shadowstream.gui;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import ru.synetra.shadowstream.ShadowStreamMod;
import ru.synetra.shadowstream.config.ShadowStreamConfig;
import ru.synetra.shadowstream.data.ProxyData;
import ru.synetra.shadowstream.util.NetworkUtil;

public class ProxyConfigScreen extends Screen {
    private final Screen parentScreen;
    /**
     * Edited in place on save; when the constructor got null, this is a fresh ProxyData and
     * isNewProxy is true.
     */
    private ProxyData proxyData;
    private boolean isNewProxy;
    
    // UI Components
    private EditBox nameField;
    private EditBox hostField;
    private EditBox portField;
    private EditBox usernameField;
    private EditBox passwordField;
    private CycleButton<ProxyData.ProxyType> typeButton;
    private Button testButton;
    private Button saveButton;
    private Button cancelButton;
    
    /**
     * Written from the test's completion callback, which may run on a pool thread, and read while
     * rendering; volatile makes the latest value visible there. An empty string means nothing is
     * drawn.
     */
    private volatile String testResult = "";
    /**
     * True while a test is running; testProxy returns early while it is set, so further clicks do
     * not start another test until the first completes.
     */
    private volatile boolean testing = false;
    
    private static final int FIELD_WIDTH = 200;
    private static final int FIELD_HEIGHT = 20;
    private static final int VERTICAL_SPACING = 35;
    private static final int LABEL_OFFSET = 10;
    private static final int MIN_MARGIN = 20;
    
    // Поля для хранения реальных значений (для streamer mode)
    private String realPassword = "";
    private String realUsername = "";
    private String realHost = "";
    private String realName = "";
    
    /**
     * One flag per masked box, set while its responder writes the mask back. A responder call
     * caused by that write then returns at once instead of applying the mask as an edit over the
     * real value.
     */
    private boolean updatingNameField = false;
    private boolean updatingHostField = false;
    private boolean updatingUsernameField = false;
    private boolean updatingPasswordField = false;
    
    public ProxyConfigScreen(Screen parentScreen, ProxyData proxyData) {
        super(Component.m_237115_("shadowstream.gui.proxy_config.title"));
        this.parentScreen = parentScreen;
        // A null argument means a new entry: a blank ProxyData is created here, and isNewProxy,
        // computed from the argument rather than the field, makes saveProxy call addProxy instead
        // of saveProxies.
        this.proxyData = proxyData != null ? proxyData : new ProxyData();
        this.isNewProxy = proxyData == null;
        
        // Null strings become empty, so the later length, substring and trim calls never see null.
        this.realPassword = this.proxyData.password != null ? this.proxyData.password : "";
        this.realUsername = this.proxyData.username != null ? this.proxyData.username : "";
        this.realHost = this.proxyData.host != null ? this.proxyData.host : "";
        this.realName = this.proxyData.name != null ? this.proxyData.name : "";
    }
    
    /**
     * Rows are placed top to bottom, with currentY growing by actualSpacing after each; the save
     * and cancel buttons share the last row.
     */
    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        int totalHeight = 280;
        // Leaves 40 px above and below. With f_96544_ 300, availableHeight is 220, below the 280
        // the rows need, so actualSpacing becomes max(25, 220/8) = 27; at 240 it would be 160/8 =
        // 20, raised to 25.
        int availableHeight = this.f_96544_ - 40 - 40;
        
        int actualSpacing = VERTICAL_SPACING;
        if (totalHeight > availableHeight) {
            actualSpacing = Math.max(25, availableHeight / 8);
        }
        
        // Centres the 280 px block, moved 40 px down, but never starts above 60: f_96544_ 480
        // gives 140, while 300 gives 50, raised to 60.
        int startY = Math.max(60, (this.f_96544_ - totalHeight) / 2 + 40);
        // Centres the 200 px column while keeping MIN_MARGIN on the left; the check below then
        // pulls it in from the right. With f_96543_ 854, fieldX is 327 and neither limit applies.
        int fieldX = Math.max(MIN_MARGIN, centerX - FIELD_WIDTH / 2);
        
        if (fieldX + FIELD_WIDTH > this.f_96543_ - MIN_MARGIN) {
            fieldX = this.f_96543_ - FIELD_WIDTH - MIN_MARGIN;
        }
        
        int currentY = startY;
        
        // Name field
        this.nameField = new EditBox(this.f_96547_, fieldX, currentY, FIELD_WIDTH, FIELD_HEIGHT, 
            Component.m_237115_("shadowstream.gui.proxy_config.name"));
        // Starts from realName, shown as asterisks in streamer mode; the host, username and
        // password boxes below follow the same pattern.
        this.nameField.m_94144_(getDisplayValue(this.realName));
        this.nameField.m_94151_(this::onNameChange);
        this.m_142416_(this.nameField);
        currentY += actualSpacing;
        
        // Host field
        this.hostField = new EditBox(this.f_96547_, fieldX, currentY, FIELD_WIDTH, FIELD_HEIGHT,
            Component.m_237115_("shadowstream.gui.proxy_config.host"));
        this.hostField.m_94144_(getDisplayValue(this.realHost));
        this.hostField.m_94151_(this::onHostChange);
        this.m_142416_(this.hostField);
        currentY += actualSpacing;
        
        // Port field
        this.portField = new EditBox(this.f_96547_, fieldX, currentY, FIELD_WIDTH, FIELD_HEIGHT,
            Component.m_237115_("shadowstream.gui.proxy_config.port"));
        // The port is never masked and has no responder; testProxy and saveProxy read its text
        // directly.
        this.portField.m_94144_(String.valueOf(this.proxyData.port));
        // Accepts an empty string, or digits only, at most five characters and no more than 65535.
        // The length test comes before parseInt, so parsing never overflows: "65535" passes, while
        // "65536" and "123456" are refused.
        this.portField.m_94153_(s -> s.matches("\\d*") && (s.isEmpty() || (s.length() <= 5 && Integer.parseInt(s) <= 65535)));
        this.m_142416_(this.portField);
        currentY += actualSpacing;
        
        // Type button
        this.typeButton = CycleButton.<ProxyData.ProxyType>m_168894_(type -> Component.m_237113_(type.getDisplayName()))
            .m_168961_(ProxyData.ProxyType.values())
            .m_168948_(this.proxyData.type)
            .m_168936_(fieldX, currentY, FIELD_WIDTH, FIELD_HEIGHT, 
                Component.m_237115_("shadowstream.gui.proxy_config.type"),
                (button, value) -> updateFieldsVisibility());
        // Changing the type calls updateFieldsVisibility, which needs usernameField and
        // passwordField; both exist by the time the button can be clicked.
        this.m_142416_(this.typeButton);
        currentY += actualSpacing;
        
        // Username field
        this.usernameField = new EditBox(this.f_96547_, fieldX, currentY, FIELD_WIDTH, FIELD_HEIGHT,
            Component.m_237115_("shadowstream.gui.proxy_config.username"));
        this.usernameField.m_94144_(getDisplayValue(this.realUsername));
        this.usernameField.m_94151_(this::onUsernameChange);
        this.m_142416_(this.usernameField);
        currentY += actualSpacing;
        
        // Password field
        this.passwordField = new EditBox(this.f_96547_, fieldX, currentY, FIELD_WIDTH, FIELD_HEIGHT,
            Component.m_237115_("shadowstream.gui.proxy_config.password"));
        this.passwordField.m_94144_(getDisplayValue(this.realPassword));
        this.passwordField.m_94151_(this::onPasswordChange);
        this.m_142416_(this.passwordField);
        currentY += actualSpacing;
        
        // Test button
        this.testButton = Button.m_253074_(Component.m_237115_("shadowstream.gui.proxy_config.test"), 
            button -> testProxy())
            .m_252987_(fieldX, currentY, FIELD_WIDTH, FIELD_HEIGHT)
            .m_253136_();
        this.m_142416_(this.testButton);
        currentY += actualSpacing;
        
        // Two buttons and a 10 px gap fill FIELD_WIDTH: (200 - 10) / 2 = 95 each, with cancel
        // starting at fieldX + 105.
        int buttonWidth = (FIELD_WIDTH - 10) / 2;
        this.saveButton = Button.m_253074_(Component.m_237115_("shadowstream.gui.proxy_config.save"),
            button -> saveProxy())
            .m_252987_(fieldX, currentY, buttonWidth, FIELD_HEIGHT)
            .m_253136_();
        this.m_142416_(this.saveButton);
        
        this.cancelButton = Button.m_253074_(Component.m_237115_("shadowstream.gui.proxy_config.cancel"),
            button -> this.f_96541_.m_91152_(this.parentScreen))
            .m_252987_(fieldX + buttonWidth + 10, currentY, buttonWidth, FIELD_HEIGHT)
            .m_253136_();
        this.m_142416_(this.cancelButton);
        
        // Must come after all widgets are built, since it reads typeButton and sets flags on both
        // credential boxes.
        updateFieldsVisibility();
    }
    
    /**
     * f_93624_ on the credential boxes also decides whether their labels are drawn and whether key
     * and char input reaches them. SOCKS4 keeps the username box and drops the password box;
     * SOCKS5 keeps both; any other type leaves both flags as they were.
     */
    private void updateFieldsVisibility() {
        ProxyData.ProxyType currentType = this.typeButton.m_168883_();
        
        switch (currentType) {
            case SOCKS4 -> {
                this.usernameField.f_93624_ = true;
                this.passwordField.f_93624_ = false;
            }
            case SOCKS5 -> {
                this.usernameField.f_93624_ = true;
                this.passwordField.f_93624_ = true;
            }
        }
    }
    
    /**
     * The edit is applied to realName (see applyEdit). In streamer mode an equal-length mask is
     * then written back, and value.length() is passed to m_94196_.
     */
    private void onNameChange(String value) {
        // A call made while this responder writes its own mask returns here, so the mask is not
        // read as a new edit.
        if (this.updatingNameField) return;
        
        this.realName = applyEdit(this.realName, value);
        
        if (ShadowStreamConfig.STREAMER_MODE.get()) {
            // The flag is set before the write and cleared in finally, so an exception from the
            // write cannot leave the box ignoring later edits.
            this.updatingNameField = true;
            try {
                String maskedValue = maskString(value);
                this.nameField.m_94144_(maskedValue);
                // maskString keeps the length, so value.length() also equals the length of the
                // masked text.
                this.nameField.m_94196_(value.length());
            } finally {
                this.updatingNameField = false;
            }
        }
    }
    
    /**
     * Same steps as onNameChange, for the host box and realHost.
     */
    private void onHostChange(String value) {
        if (this.updatingHostField) return;
        
        this.realHost = applyEdit(this.realHost, value);
        
        if (ShadowStreamConfig.STREAMER_MODE.get()) {
            this.updatingHostField = true;
            try {
                String maskedValue = maskString(value);
                this.hostField.m_94144_(maskedValue);
                this.hostField.m_94196_(value.length());
            } finally {
                this.updatingHostField = false;
            }
        }
    }
    
    /**
     * Same steps as onNameChange, for the username box and realUsername.
     */
    private void onUsernameChange(String value) {
        if (this.updatingUsernameField) return;
        
        this.realUsername = applyEdit(this.realUsername, value);
        
        if (ShadowStreamConfig.STREAMER_MODE.get()) {
            this.updatingUsernameField = true;
            try {
                String maskedValue = maskString(value);
                this.usernameField.m_94144_(maskedValue);
                this.usernameField.m_94196_(value.length());
            } finally {
                this.updatingUsernameField = false;
            }
        }
    }
    
    /**
     * Same steps as onNameChange, for the password box and realPassword.
     */
    private void onPasswordChange(String value) {
        if (this.updatingPasswordField) return;
        
        this.realPassword = applyEdit(this.realPassword, value);
        
        if (ShadowStreamConfig.STREAMER_MODE.get()) {
            this.updatingPasswordField = true;
            try {
                String maskedValue = maskString(value);
                this.passwordField.m_94144_(maskedValue);
                this.passwordField.m_94196_(value.length());
            } finally {
                this.updatingPasswordField = false;
            }
        }
    }
    
    /**
     * Outside streamer mode the field shows the real value, so its new text is taken as it is. In
     * streamer mode it showed one * per real character: the asterisks kept at the start and at the
     * end stand for the real characters there, and what lies between them was typed.
     */
    private String applyEdit(String realValue, String value) {
        if (!ShadowStreamConfig.STREAMER_MODE.get()) return value;
        int start = 0;
        // start counts leading asterisks, capped by both lengths. For realValue "abc" shown as
        // "***", typing X at the end gives "***X": start 3, end 0, result "abcX".
        while (start < realValue.length() && start < value.length() && value.charAt(start) == '*') {
            start++;
        }
        int end = 0;
        // end counts trailing asterisks, limited so start + end never exceeds either length, which
        // keeps the substrings below in range. "**X*" gives start 2, end 1 and "ab" + "X" + "c" =
        // "abXc".
        while (end < realValue.length() - start && end < value.length() - start
                && value.charAt(value.length() - 1 - end) == '*') {
            end++;
        }
        // All asterisks look alike, so removing one is read as removing from the end: "**" after
        // "***" gives start 2, end 0 and "ab", whichever asterisk was deleted.
        return realValue.substring(0, start) + value.substring(start, value.length() - end)
            + realValue.substring(realValue.length() - end);
    }
    
    private String getDisplayValue(String realValue) {
        // Empty values stay empty, so a blank box is shown blank.
        if (ShadowStreamConfig.STREAMER_MODE.get() && !realValue.isEmpty()) {
            return maskString(realValue);
        }
        return realValue;
    }
    
    private String maskString(String value) {
        if (value.isEmpty()) return value;
        // Fills an array of value.length() zero chars and turns each into '*', so "abcd" becomes
        // "****"; only the length of value matters.
        return new String(new char[value.length()]).replace('\0', '*');
    }
    
    private void testProxy() {
        if (this.testing) return;
        
        // Host and credentials come from the real* fields rather than the boxes, so masks are
        // never tested.
        String host = this.realHost.trim();
        String portStr = this.portField.m_94155_().trim();
        
        if (host.isEmpty() || portStr.isEmpty()) {
            this.testResult = "§cPlease fill host and port fields";
            return;
        }
        
        try {
            int port = Integer.parseInt(portStr);
            // A new object built from the form, separate from proxyData.
            ProxyData testProxy = new ProxyData(this.realName, host, port, this.typeButton.m_168883_());
            
            String username = this.realUsername.trim();
            String password = this.realPassword.trim();
            
            // Credentials are attached only when both are non-empty, so a username without a
            // password is tested with neither; saveProxy has no such rule.
            if (!username.isEmpty() && !password.isEmpty()) {
                testProxy.username = username;
                testProxy.password = password;
            }
            
            // testing, testResult and the f_93623_ flag on testButton are set before the task
            // starts and set back in the completion callback.
            this.testing = true;
            this.testResult = "§eTesting...";
            this.testButton.f_93623_ = false;
            
            // NetworkUtil.testProxyConnection runs on the common fork-join pool, keeping the check
            // off the thread that handled the click.
            CompletableFuture<Boolean> future = CompletableFuture.supplyAsync(() -> 
                NetworkUtil.testProxyConnection(testProxy));
                
            // Runs on the thread that completes the future, or on this one if it has already
            // finished, which is why testResult and testing are volatile.
            future.thenAccept(success -> {
                this.testing = false;
                this.testButton.f_93623_ = true;
                this.testResult = success ? "§aConnection successful!" : "§cConnection failed!";
                
                if (success) {
                    // The location lookup is started only after a successful test, as another pool
                    // task, and is given testProxy rather than proxyData.
                    CompletableFuture.runAsync(() -> {
                        NetworkUtil.detectProxyLocation(testProxy);
                    });
                }
            });
            
        } catch (NumberFormatException e) {
            this.testResult = "§cInvalid port number";
        }
    }
    
    private void saveProxy() {
        // Same sources as testProxy: the real* fields for text and the port box for the port.
        String host = this.realHost.trim();
        String portStr = this.portField.m_94155_().trim();
        String name = this.realName.trim();
        
        // A missing host or port returns without any message and keeps the screen open.
        if (host.isEmpty() || portStr.isEmpty()) {
            return;
        }
        
        try {
            int port = Integer.parseInt(portStr);
            
            // A blank name is replaced by "Proxy host:port"; for example, host h with port 1080
            // gives "Proxy h:1080".
            this.proxyData.name = name.isEmpty() ? "Proxy " + host + ":" + port : name;
            this.proxyData.host = host;
            this.proxyData.port = port;
            this.proxyData.type = this.typeButton.m_168883_();
            // Username and password are stored trimmed, even when only one of them is set.
            this.proxyData.username = this.realUsername.trim();
            this.proxyData.password = this.realPassword.trim();
            
            // For an existing entry, proxyData is the object passed in and has just been changed
            // in place, so saveProxies is called; a new entry goes to addProxy.
            if (this.isNewProxy) {
                ShadowStreamMod.proxyManager.addProxy(this.proxyData);
            } else {
                ShadowStreamMod.proxyManager.saveProxies();
            }
            
            this.f_96541_.m_91152_(this.parentScreen);
            
        } catch (NumberFormatException e) {
            this.testResult = "§cInvalid port number";
        }
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);
        
        // Every label shares nameField's x and sits LABEL_OFFSET (10 px) above its widget.
        int labelX = this.nameField.m_252754_();
        
        guiGraphics.m_280488_(this.f_96547_, "Name:", labelX, 
            this.nameField.m_252907_() - LABEL_OFFSET, 0xFFFFFF);
        
        guiGraphics.m_280488_(this.f_96547_, "Host:", labelX, 
            this.hostField.m_252907_() - LABEL_OFFSET, 0xFFFFFF);
        
        guiGraphics.m_280488_(this.f_96547_, "Port:", labelX, 
            this.portField.m_252907_() - LABEL_OFFSET, 0xFFFFFF);
        
        guiGraphics.m_280488_(this.f_96547_, "Type:", labelX, 
            this.typeButton.m_252907_() - LABEL_OFFSET, 0xFFFFFF);
        
        // The credential labels follow the same f_93624_ flags as their boxes, so a hidden box has
        // no label left behind.
        if (this.usernameField.f_93624_) {
            guiGraphics.m_280488_(this.f_96547_, "Username:", labelX, 
                this.usernameField.m_252907_() - LABEL_OFFSET, 0xFFFFFF);
        }
        
        if (this.passwordField.f_93624_) {
            guiGraphics.m_280488_(this.f_96547_, "Password:", labelX, 
                this.passwordField.m_252907_() - LABEL_OFFSET, 0xFFFFFF);
        }
        
        if (!this.testResult.isEmpty()) {
            // Centred on the screen, FIELD_HEIGHT + 5 below the top of the test button, which puts
            // it just under that button.
            int testResultY = this.testButton.m_252907_() + FIELD_HEIGHT + 5;
            guiGraphics.m_280137_(this.f_96547_, this.testResult, 
                this.f_96543_ / 2, testResultY, 0xFFFFFF);
        }
        
        // Called after the labels and text, so whatever super draws lands on top of them.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
    
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key presses go to the first box in form order whose m_93696_ is true and that consumes
        // the key. The credential boxes are skipped while their f_93624_ is false, and anything
        // left goes to super.
        if (this.nameField.m_93696_() && this.nameField.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        else if (this.hostField.m_93696_() && this.hostField.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        
        else if (this.portField.m_93696_() && this.portField.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        
        else if (this.usernameField.f_93624_ && this.usernameField.m_93696_() && 
                 this.usernameField.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        
        else if (this.passwordField.f_93624_ && this.passwordField.m_93696_() && 
                 this.passwordField.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typed characters are routed the same way as key presses in m_7933_.
        if (this.nameField.m_93696_() && this.nameField.m_5534_(codePoint, modifiers)) {
            return true;
        }
        else if (this.hostField.m_93696_() && this.hostField.m_5534_(codePoint, modifiers)) {
            return true;
        }
        
        else if (this.portField.m_93696_() && this.portField.m_5534_(codePoint, modifiers)) {
            return true;
        }
        
        else if (this.usernameField.f_93624_ && this.usernameField.m_93696_() && 
                 this.usernameField.m_5534_(codePoint, modifiers)) {
            return true;
        }
        
        else if (this.passwordField.f_93624_ && this.passwordField.m_93696_() && 
                 this.passwordField.m_5534_(codePoint, modifiers)) {
            return true;
        }
        
        return super.m_5534_(codePoint, modifiers);
    }
}
