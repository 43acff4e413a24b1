// Stand-in for Minecraft's Screen: widgets in add order, mouse handling, rendering and item tooltips.
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        widgets.clear();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<? extends AbstractWidget> children() {
        return widgets;
    }

    public void tick() {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xA0101010);
    }

    /**
     * Any mouse button clicks the first widget under the pointer here, while the game's widgets
     * take only the left button by default.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        AbstractWidget hit = null;
        for (AbstractWidget widget : widgets) {
            if (hit == null && widget.isMouseOver(mouseX, mouseY)) {
                hit = widget;
            }
        }
        if (hit == null) {
            return false;
        }
        for (AbstractWidget widget : widgets) {
            widget.setFocused(widget == hit);
        }
        hit.onClick(mouseX, mouseY);
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Only the hover name is listed before the tooltip event here, unlike the game's item
        // tooltip, which also adds lore, enchantments and other details.
        lines.add(stack.getHoverName());
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, minecraft.player, lines));
        return lines;
    }

    // Host helper: renders the screen at GUI scale 2 over a plain backdrop and writes it as PNG
    public void screenshot(Path file, int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(width * 2, height * 2);
        graphics.pose().scale(2, 2, 1);
        graphics.fill(0, 0, width, height, 0xFF4B5F6E);
        render(graphics, mouseX, mouseY, 0);
        graphics.save(file);
    }
}
