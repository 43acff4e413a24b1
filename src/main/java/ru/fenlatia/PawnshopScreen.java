/*
 * Draws the pawnshop menu on the client: a framed panel, slot grids aligned with the menu's slot
 * coordinates, and a sell-all button. The button sends button id 0 to the server, where
 * PawnshopMenu.clickMenuButton performs the actual sale. The running offer value is computed
 * locally each frame and only previews what the server will price.
 */
package ru.fenlatia;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class PawnshopScreen extends AbstractContainerScreen<PawnshopMenu> {

    private static final int WIDTH = 194;
    private static final int HEIGHT = 250;

    public PawnshopScreen(PawnshopMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // The layout sizes must be set before super.init(), which centres the panel by computing
        // leftPos and topPos from imageWidth and imageHeight.
        imageWidth = WIDTH;
        imageHeight = HEIGHT;
        titleLabelX = 8;
        titleLabelY = 8;
        inventoryLabelY = 138;
        super.init();
        addRenderableWidget(Button.builder(Component.translatable("mortgage.pawnshop.sell_all"),
            button -> {
                if (minecraft.gameMode != null) {
                    // Forwards the click to the server-side menu as button 0, the only id
                    // clickMenuButton accepts.
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
                }
            }).bounds(leftPos + 58, topPos + 226, 78, 18).build());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        // Three nested fills draw a dark border, a light rim and a dark body. Two darker panels
        // then mark the sale area and the inventory area.
        graphics.fill(leftPos, topPos, leftPos + WIDTH, topPos + HEIGHT, 0xFF25231F);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + WIDTH - 2, topPos + HEIGHT - 2, 0xFFBDA77D);
        graphics.fill(leftPos + 5, topPos + 5, leftPos + WIDTH - 5, topPos + HEIGHT - 5, 0xFF282F2D);
        graphics.fill(leftPos + 8, topPos + 27, leftPos + WIDTH - 8, topPos + 125, 0xFF17201E);
        graphics.fill(leftPos + 8, topPos + 135, leftPos + WIDTH - 8, topPos + 225, 0xFF17201E);

        // These origins match the slot positions in PawnshopMenu: sale grid at y 42, main
        // inventory at y 150 and hotbar at y 208.
        drawSlotGrid(graphics, 16, 42, 9, 4);
        drawSlotGrid(graphics, 16, 150, 9, 3);
        drawSlotGrid(graphics, 16, 208, 9, 1);
    }

    private void drawSlotGrid(GuiGraphics graphics, int x, int y, int columns, int rows) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int slotX = leftPos + x + column * 18;
                int slotY = topPos + y + row * 18;
                // Each cell is 18 pixels apart and drawn as an 18×18 outline, a 16×16 frame and a
                // 14×14 inner square.
                graphics.fill(slotX - 1, slotY - 1, slotX + 17, slotY + 17, 0xFF0B100F);
                graphics.fill(slotX, slotY, slotX + 16, slotY + 16, 0xFF706C60);
                graphics.fill(slotX + 1, slotY + 1, slotX + 15, slotY + 15, 0xFF242A28);
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFFFFE3A3, false);
        graphics.drawString(font, Component.translatable("mortgage.pawnshop.offer_items"),
            8, 29, 0xFFE8E1CF, false);

        // Sums the client's view of the 36 sale slots with the same saturating addition the server
        // uses. The server recomputes the value independently when selling.
        long total = 0L;
        if (minecraft.level != null) {
            for (int slot = 0; slot < 36; slot++) {
                long price = DebtCollection.evaluateStack(menu.getSaleItem(slot),
                    minecraft.level.getRecipeManager(), minecraft.level.registryAccess());
                total = total > Long.MAX_VALUE - price ? Long.MAX_VALUE : total + price;
            }
        }
        graphics.drawString(font, Component.translatable("mortgage.pawnshop.offer_value", total),
            8, 123, 0xFFFFD780, false);
    }
}
