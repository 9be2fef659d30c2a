// Stand-in start for Minecraft 1.20.1 with Forge: a text-mode client that loads the mod as Forge would.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Loads the mod, opens the multiplayer screen, then runs one command a line (see the README).
 * After each it prints the screen, or the HUD when no screen is open, then a line ">".
 */
public class Client {
    private static final int KEY_F1 = 290;
    private final PrintStream out;
    public final Minecraft minecraft = new Minecraft(640, 360);

    public Client(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Client client = new Client(System.out);
        client.load();
        client.print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                if (!client.execute(line)) {
                    break;
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
                client.print();
            }
        }
        System.exit(0);
    }

    /**
     * Registers the mixin configs that manifests name, reads the mod id from META-INF/mods.toml, constructs the @Mod class of that id, gives each
     * config it registered its file under config/ and loads it, then opens the multiplayer screen.
     */
    public void load() throws Exception {
        Mixins.registerConfigs(Client.class.getClassLoader());
        URL modsToml = Client.class.getResource("/META-INF/mods.toml");
        List<Config> mods = new TomlParser().parse(modsToml).get("mods");
        String modId = mods.get(0).get("modId");
        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        Class<?> modClass = findModClass(root, modId);
        Component.loadLanguage(modId);
        ModLoadingContext.get().activeModId = modId;
        modClass.getConstructor().newInstance();
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.getSpec().setConfig(Path.of("config", config.getFileName()));
        }
        minecraft.m_91152_(new JoinMultiplayerScreen());
    }

    private static Class<?> findModClass(Path root, String modId) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false,
                    Client.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    return type;
                }
            }
        }
        throw new IllegalStateException("META-INF/mods.toml names " + modId + ", but no @Mod class has that id");
    }

    /** Runs one command, then prints; false after quit. */
    public boolean execute(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String argument = words.length > 1 ? words[1] : "";
        String[] numbers = argument.trim().split("\\s+");
        Screen screen = minecraft.screen;
        switch (words[0]) {
            case "click", "rclick" -> {
                if (screen != null) {
                    screen.m_6375_(Double.parseDouble(numbers[0]), Double.parseDouble(numbers[1]),
                        words[0].equals("click") ? 0 : 1);
                }
            }
            case "type" -> {
                for (char c : argument.toCharArray()) {
                    if (screen != null) {
                        screen.m_5534_(c, 0);
                    }
                }
            }
            case "key" -> {
                int code = Integer.parseInt(numbers[0]);
                if (screen != null) {
                    screen.m_7933_(code, 0, 0);
                } else if (code == KEY_F1) {
                    minecraft.f_91066_.f_92063_ = !minecraft.f_91066_.f_92063_;
                }
            }
            case "join" -> join(numbers[0], Integer.parseInt(numbers[1]));
            case "wait" -> Thread.sleep(Long.parseLong(numbers[0]));
            case "quit" -> {
                return false;
            }
            default -> out.println("unknown command: " + words[0]);
        }
        print();
        return true;
    }

    /**
     * The game draws frames all the time, and a screen may change its widgets while drawing (the
     * proxy list sets its buttons' states after drawing them), so a frame is drawn before the one
     * printed.
     */
    /** Connects to a game server; on success the player is in a world and no screen is open. */
    private void join(String host, int port) {
        try {
            Connection.connect(host, port, out);
            minecraft.f_91074_ = new LocalPlayer();
            minecraft.m_91152_(null);
        } catch (Exception e) {
            out.println("Connection failed: " + e);
        }
    }

    public void print() {
        minecraft.render(new GuiGraphics(new ArrayList<>()));
        List<String> lines = new ArrayList<>();
        minecraft.render(new GuiGraphics(lines));
        if (minecraft.f_91074_ != null) {
            for (String message; (message = minecraft.f_91074_.chat.poll()) != null; ) {
                lines.add("[CHAT] " + message);
            }
        }
        lines.forEach(out::println);
        out.println(">");
        out.flush();
    }
}
