// Stand-in for Minecraft 1.20.1 with Forge (the host can't be had here): only what the mod and the start call.
package net.minecraftforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

/** Keeps its values in memory; save() writes them, as TOML, to the file the start gave it. */
public class ForgeConfigSpec {
    private final List<BooleanValue> values;
    private CommentedFileConfig file;

    private ForgeConfigSpec(List<BooleanValue> values) {
        this.values = values;
    }

    /** Called by the start with the file of the config's registration; reads back what it holds. */
    public void setConfig(Path path) throws Exception {
        Files.createDirectories(path.toAbsolutePath().getParent());
        file = CommentedFileConfig.builder(path).sync().build();
        file.load();
        for (BooleanValue value : values) {
            if (file.get(value.path) instanceof Boolean stored) {
                value.value = stored;
            }
        }
    }

    public void save() {
        for (BooleanValue value : values) {
            file.set(value.path, value.value);
            file.setComment(value.path, value.comment);
        }
        file.save();
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<BooleanValue> values = new ArrayList<>();
        private String comment;

        /** A comment before push belongs to the section, which the stand-in doesn't write. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            comment = null;
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            List<String> valuePath = new ArrayList<>(path);
            valuePath.add(name);
            BooleanValue value = new BooleanValue(String.join(".", valuePath), defaultValue, comment);
            values.add(value);
            comment = null;
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class BooleanValue {
        private final String path;
        private final String comment;
        private boolean value;

        private BooleanValue(String path, boolean value, String comment) {
            this.path = path;
            this.value = value;
            this.comment = comment;
        }

        public Boolean get() {
            return value;
        }

        public void set(Boolean value) {
            this.value = value;
        }
    }
}
