// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu that draws its slots, labels and item tooltips.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle = Component.translatable("container.inventory");
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY = imageHeight - 94;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    protected void containerTick() {
    }

    @Override
    public final void tick() {
        // containerTick runs on every tick here; Minecraft's screen runs it only while the player
        // is alive and not removed, and otherwise closes the container.
        containerTick();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBg(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0);
        Slot hovered = hoveredSlot(mouseX, mouseY);
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                renderSlot(graphics, slot);
                if (slot == hovered) {
                    graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
                }
            }
        }
        renderLabels(graphics, mouseX, mouseY);
        // Posted while the pose is still translated to (leftPos, topPos): listeners draw at slot coordinates
        NeoForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Foreground(this, graphics, mouseX, mouseY));
        graphics.pose().popPose();
    }

    private void renderSlot(GuiGraphics graphics, Slot slot) {
        int x = slot.x, y = slot.y;
        graphics.fill(x, y, x + 16, y + 16, 0xFF373737);
        if (!slot.hasItem()) {
            return;
        }
        ItemStack stack = slot.getItem();
        // An item is a square coloured from its id, labelled with the first two letters of its path
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String id = key == null ? "?" : key.getNamespace() + ":" + key.getPath();
        String path = key == null ? "?" : key.getPath();
        graphics.fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | id.hashCode() & 0xBFBFBF | 0x303030);
        graphics.drawString(font, path.substring(0, Math.min(2, path.length())), x + 2, y + 1, 0xFFFFFFFF, true);
        if (stack.getCount() > 1) {
            String count = Integer.toString(stack.getCount());
            graphics.drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    private Slot hoveredSlot(int mouseX, int mouseY) {
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x, y = topPos + slot.y;
            // The hit area is exactly the 16x16 slot here; Minecraft's screen also counts one
            // pixel around each side.
            if (slot.isActive() && mouseX >= x && mouseY >= y && mouseX < x + 16 && mouseY < y + 16) {
                return slot;
            }
        }
        return null;
    }

    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        Slot slot = hoveredSlot(mouseX, mouseY);
        if (slot == null || !slot.hasItem()) {
            return;
        }
        List<Component> lines = getTooltipFromItem(minecraft, slot.getItem());
        int boxWidth = 0;
        for (Component line : lines) {
            boxWidth = Math.max(boxWidth, font.width(line));
        }
        int boxHeight = lines.size() * 10 - 2;
        int x = Math.max(4, Math.min(mouseX + 12, width - boxWidth - 4));
        int y = Math.max(4, Math.min(mouseY - 12, height - boxHeight - 4));
        graphics.fill(x - 4, y - 4, x + boxWidth + 4, y + boxHeight + 4, 0xF0100010);
        graphics.fill(x - 3, y - 3, x + boxWidth + 3, y + boxHeight + 3, 0xFF3A1D7A);
        graphics.fill(x - 2, y - 2, x + boxWidth + 2, y + boxHeight + 2, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString(font, lines.get(i), x, y + i * 10, 0xFFFFFFFF, true);
        }
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
    }

    public T getMenu() {
        return menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }
}
