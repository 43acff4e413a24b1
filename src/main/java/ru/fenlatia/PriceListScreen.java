/*
 * Lets a creative player edit the pawnshop price list in pages of 7 rows, each with an item-id
 * box, a price box and a remove button. The screen keeps its own editable copy of the menu's
 * entries. Because every page change, add or remove rebuilds all widgets through init,
 * captureVisibleEntries must first copy the visible boxes back into that list, or unsaved typing
 * is lost. Save sends the list, minus rows with an empty item id, to the server as a
 * PriceListUpdatePayload tagged with the menu's container id.
 */
package ru.fenlatia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PriceListScreen extends AbstractContainerScreen<PriceListMenu> {

    private static final int WIDTH = 320;
    private static final int HEIGHT = 230;
    private static final int PAGE_SIZE = 7;

    private final List<String> entries;
    private final List<EditBox> itemFields = new ArrayList<>();
    private final List<EditBox> priceFields = new ArrayList<>();
    /**
     * Zero-based page index. init clamps it to the last existing page, so it can never point past
     * the end of the list.
     */
    private int page;

    public PriceListScreen(PriceListMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.entries = new ArrayList<>(menu.entries());
        imageWidth = WIDTH;
        imageHeight = HEIGHT;
        titleLabelX = 10;
        titleLabelY = 8;
        inventoryLabelY = HEIGHT + 20;
    }

    @Override
    protected void init() {
        super.init();
        this.itemFields.clear();
        this.priceFields.clear();

        // Rounds up: 15 entries give (15 + 6) / 7 = 3 pages, and an empty list still counts as 1
        // page.
        int pageCount = Math.max(1, (this.entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        this.page = Math.min(this.page, pageCount - 1);
        int start = this.page * PAGE_SIZE;

        for (int visible = 0; visible < PAGE_SIZE; visible++) {
            // The last page may be partly filled; with 9 entries, page 1 shows only rows 7 and 8.
            int entryIndex = start + visible;
            if (entryIndex >= this.entries.size()) {
                break;
            }
            String[] parts = splitEntry(this.entries.get(entryIndex));
            int y = topPos + 43 + visible * 22;

            EditBox itemId = new EditBox(font, leftPos + 12, y, 176, 18, Component.empty());
            itemId.setMaxLength(256);
            itemId.setValue(parts[0]);
            addRenderableWidget(itemId);
            this.itemFields.add(itemId);

            EditBox price = new EditBox(font, leftPos + 194, y, 70, 18, Component.empty());
            price.setMaxLength(12);
            price.setValue(parts[1]);
            addRenderableWidget(price);
            this.priceFields.add(price);

            // Each remove button captures its own entryIndex. Edits are saved first so the other
            // rows keep their typed values when the widgets are rebuilt.
            addRenderableWidget(Button.builder(Component.translatable("mortgage.price_list.remove"), button -> {
                captureVisibleEntries();
                this.entries.remove(entryIndex);
                // Moves back if the page was emptied: removing entry 7 of 8 while on page 1 leaves
                // 7 entries, and (7 - 1) / 7 = 0.
                this.page = Math.min(this.page, Math.max(0, (this.entries.size() - 1) / PAGE_SIZE));
                rebuildWidgets();
            }).bounds(leftPos + 268, y, 24, 18).build());
        }

        addRenderableWidget(Button.builder(Component.literal("+"), button -> {
            captureVisibleEntries();
            if (this.entries.size() < PriceListMenu.MAX_ENTRIES) {
                // A new row starts as "=", which splits to an empty id and an empty price, and the
                // view jumps to the page that holds it. With 8 entries that is (8 - 1) / 7 = page
                // 1. Adding does nothing at 64 entries.
                this.entries.add("=");
                this.page = (this.entries.size() - 1) / PAGE_SIZE;
                rebuildWidgets();
            }
        }).bounds(leftPos + 12, topPos + 204, 24, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("mortgage.price_list.previous"),
            button -> changePage(-1)).bounds(leftPos + 42, topPos + 204, 68, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("mortgage.price_list.next"),
            button -> changePage(1)).bounds(leftPos + 114, topPos + 204, 68, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("mortgage.price_list.save"),
            button -> saveEntries()).bounds(leftPos + 222, topPos + 204, 92, 18).build());
    }

    private void changePage(int direction) {
        captureVisibleEntries();
        int pageCount = Math.max(1, (this.entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps the move to the range 0 to pageCount - 1, so the previous and next buttons stop
        // at the ends.
        this.page = Math.max(0, Math.min(pageCount - 1, this.page + direction));
        rebuildWidgets();
    }

    private void captureVisibleEntries() {
        // The fields hold only the current page, so field i maps to entry page × 7 + i.
        int start = this.page * PAGE_SIZE;
        for (int index = 0; index < this.itemFields.size(); index++) {
            int entryIndex = start + index;
            if (entryIndex < this.entries.size()) {
                this.entries.set(entryIndex, this.itemFields.get(index).getValue()
                    + "=" + this.priceFields.get(index).getValue());
            }
        }
    }

    private void saveEntries() {
        captureVisibleEntries();
        List<String> validEntries = new ArrayList<>();
        for (String entry : this.entries) {
            // Rows whose item id was left blank start with "=" and are dropped instead of being
            // sent.
            if (entry.startsWith("=")) {
                continue;
            }
            validEntries.add(entry);
        }
        PacketDistributor.sendToServer(new PriceListUpdatePayload(this.menu.containerId, validEntries));
    }

    private static String[] splitEntry(String entry) {
        // Splits at the last '=', so "minecraft:stone=10" fills the boxes with "minecraft:stone"
        // and "10". Text without '=' becomes the item id with an empty price.
        int separator = entry.lastIndexOf('=');
        if (separator < 0) {
            return new String[] { entry, "" };
        }
        return new String[] { entry.substring(0, separator), entry.substring(separator + 1) };
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + WIDTH, topPos + HEIGHT, 0xFF25231F);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + WIDTH - 2, topPos + HEIGHT - 2, 0xFFBDA77D);
        graphics.fill(leftPos + 5, topPos + 5, leftPos + WIDTH - 5, topPos + HEIGHT - 5, 0xFF282F2D);
        graphics.drawString(font, Component.translatable("mortgage.price_list.item_id"),
            leftPos + 12, topPos + 29, 0xFFE8E1CF, false);
        graphics.drawString(font, Component.translatable("mortgage.price_list.price"),
            leftPos + 194, topPos + 29, 0xFFE8E1CF, false);
        // Recomputed per frame so the "page x of y" label follows adds and removals.
        int pageCount = Math.max(1, (this.entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        graphics.drawString(font, Component.translatable("mortgage.price_list.page",
            this.page + 1, pageCount), leftPos + 190, topPos + 209, 0xFFE8E1CF, false);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Draws only the title, so no player inventory label appears on this slotless screen.
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFFFFE3A3, false);
    }
}
