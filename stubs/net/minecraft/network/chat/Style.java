// Stand-in for Minecraft's text Style: an optional colour and the bold flag.
package net.minecraft.network.chat;

public record Style(TextColor color, boolean bold) {
    public static final Style EMPTY = new Style(null, false);

    public TextColor getColor() {
        return color;
    }

    Style withColor(int rgb) {
        return new Style(new TextColor(rgb), bold);
    }

    Style withBold() {
        return new Style(color, true);
    }
}
