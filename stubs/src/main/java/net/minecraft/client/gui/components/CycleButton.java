// Stand-in for Minecraft 1.20.1 with Forge (the host can't be had here): only what the mod and the start call.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** Shows "caption: value"; each click moves to the next value and reports it. */
public class CycleButton<T> extends AbstractWidget {
    private final Function<T, Component> valueText;
    private final List<T> values;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component caption, Builder<T> builder,
                        OnValueChange<T> onValueChange) {
        super(x, y, width, height, caption);
        this.valueText = builder.valueText;
        this.values = builder.values;
        this.value = builder.initialValue != null ? builder.initialValue : values.get(0);
        this.onValueChange = onValueChange;
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> valueText) {
        return new Builder<>(valueText);
    }

    public static Builder<Boolean> m_168919_() {
        return new Builder<Boolean>(on -> Component.m_237113_(on ? "ON" : "OFF")).m_168961_(true, false);
    }

    public T m_168883_() {
        return value;
    }

    @Override
    protected Component getMessage() {
        return Component.m_237113_(message.getString() + ": " + valueText.apply(value).getString());
    }

    /**
     * In this stub every click steps forward; in Minecraft a click with Shift held steps back to
     * the previous value.
     */
    @Override
    protected void onClick() {
        value = values.get((values.indexOf(value) + 1) % values.size());
        onValueChange.onValueChange(this, value);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueText;
        private List<T> values = List.of();
        private T initialValue;

        private Builder(Function<T, Component> valueText) {
            this.valueText = valueText;
        }

        @SafeVarargs
        public final Builder<T> m_168961_(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> m_168948_(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component caption,
                                        OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, caption, this, onValueChange);
        }
    }
}
