// Stand-in for Minecraft's MutableComponent: text resolved through the loaded language when read.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        // Any formatting without a colour becomes bold here, unlike Minecraft, which applies
        // italic, underline and the others as named.
        style = formatting.getColor() == null ? style.withBold() : style.withColor(formatting.getColor());
        return this;
    }

    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public String getString() {
        return text != null ? text : Language.getInstance().format(key, args);
    }

    @Override
    public String toString() {
        return getString();
    }
}
