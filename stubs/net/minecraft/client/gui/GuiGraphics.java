// Stand-in for Minecraft's GuiGraphics: draws fills and bitmap text onto an ARGB image that can be saved as PNG.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public class GuiGraphics {
    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();

    /**
     * Draws into its own image of the given pixel size, unlike the game's GuiGraphics, which is
     * built from the client and renders through its buffers to the window.
     */
    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        area(x1, y1, x2, y2, color, false);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (shadow) {
            text(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | alpha(color) << 24);
        }
        text(text, x, y, color);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        Style style = text.getStyle();
        TextColor styled = style == null ? null : style.getColor();
        int argb = styled == null ? color : alpha(color) << 24 | styled.getValue() & 0xFFFFFF;
        return drawString(font, text.getString(), x, y, argb, shadow);
    }

    public void save(Path file) {
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int alpha(int color) {
        // As in the game, a colour without alpha bits is drawn opaque
        return (color & 0xFC000000) == 0 ? 0xFF : color >>> 24;
    }

    private void text(String text, int x, int y, int color) {
        for (char c : text.toCharArray()) {
            int left = Font.left(c);
            for (int row = 0; row < 8; row++) {
                for (int column = 0; column < 5; column++) {
                    if (Font.pixel(c, column, row)) {
                        int px = x + column - left;
                        area(px, y + row, px + 1, y + row + 1, color, true);
                    }
                }
            }
            x += Font.advance(c);
        }
    }

    private void area(int x1, int y1, int x2, int y2, int color, boolean atLeastOnePixel) {
        int left = (int) Math.floor(pose.screenX(Math.min(x1, x2)));
        int top = (int) Math.floor(pose.screenY(Math.min(y1, y2)));
        int right = (int) Math.floor(pose.screenX(Math.max(x1, x2)));
        int bottom = (int) Math.floor(pose.screenY(Math.max(y1, y2)));
        if (atLeastOnePixel) {
            right = Math.max(right, left + 1);
            bottom = Math.max(bottom, top + 1);
        }
        int a = alpha(color);
        for (int py = Math.max(0, top); py < Math.min(bottom, image.getHeight()); py++) {
            for (int px = Math.max(0, left); px < Math.min(right, image.getWidth()); px++) {
                image.setRGB(px, py, a == 0xFF ? color | 0xFF000000 : blend(image.getRGB(px, py), color, a));
            }
        }
    }

    private static int blend(int under, int over, int a) {
        int underA = under >>> 24;
        int outA = a + underA * (255 - a) / 255;
        if (outA == 0) {
            return 0;
        }
        int result = outA << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int o = over >> shift & 0xFF;
            int u = under >> shift & 0xFF;
            result |= (o * a + u * underA * (255 - a) / 255) / outA << shift;
        }
        return result;
    }
}
