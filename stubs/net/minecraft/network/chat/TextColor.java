// Stand-in for Minecraft's TextColor: an RGB value.
package net.minecraft.network.chat;

public record TextColor(int value) {
    public int getValue() {
        return value;
    }
}
