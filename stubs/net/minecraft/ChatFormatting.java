// Stand-in for Minecraft's ChatFormatting: the named text colours and the bold flag the mod uses.
package net.minecraft;

public enum ChatFormatting {
    BOLD(null),
    DARK_GREEN(0x00AA00),
    GREEN(0x55FF55),
    YELLOW(0xFFFF55),
    GOLD(0xFFAA00),
    RED(0xFF5555),
    DARK_RED(0xAA0000);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
