// Stand-in for Minecraft's EditBox: a one-line text field with a length limit, a filter and a change responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            change(value.substring(0, maxLength));
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        if (filter.test(text)) {
            change(text.length() > maxLength ? text.substring(0, maxLength) : text);
        }
    }

    public String getValue() {
        return value;
    }

    // Typing: appends at the cursor (kept at the end), cut to the space left, rejected if the filter refuses
    public void insertText(String text) {
        // No characters are stripped here, whereas the game's EditBox drops disallowed characters
        // such as control codes before inserting.
        String added = text.substring(0, Math.max(0, Math.min(text.length(), maxLength - value.length())));
        if (filter.test(value + added)) {
            change(value + added);
        }
    }

    /**
     * The responder only hears real changes here, while the game's EditBox calls it after every
     * accepted setValue or insert, even when the text stays the same.
     */
    private void change(String text) {
        if (!text.equals(value)) {
            value = text;
            if (responder != null) {
                responder.accept(text);
            }
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int textX = x, textY = y;
        if (bordered) {
            frame(graphics, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0, 0xFF000000);
            textX += 4;
            textY += (height - 8) / 2;
        }
        int room = bordered ? width - 8 : width;
        String shown = isFocused() ? value + "_" : value;
        if (font.width(shown) > room) {
            shown = isFocused() ? shown.substring(shown.length() - room / 6) : font.plainSubstrByWidth(shown, room);
        }
        graphics.drawString(font, shown, textX, textY, 0xFFE0E0E0, true);
    }
}
