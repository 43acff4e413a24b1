/*
 * Draws the credit history menu as a custom panel: a score bar centered on zero, an optional ban
 * notice, and a scrolling window of up to five history rows with a position footer. All content
 * comes from the menu's accessors, and the screen's only own state is the scroll offset. The
 * window starts at the end of the list, and each mouse scroll event moves it one row within
 * bounds.
 */
package ru.fenlatia;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class CreditHistoryTabletScreen extends AbstractContainerScreen<CreditHistoryTabletMenu> {
    private static final int WIDTH = 330, HEIGHT = 232, VISIBLE_ENTRIES = 5;
    private int firstVisibleEntry;
    public CreditHistoryTabletScreen(CreditHistoryTabletMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Starts on the last page: with 8 entries the first visible index is 3, showing entries 4
        // to 8; with 5 or fewer it is 0.
        firstVisibleEntry = Math.max(0, menu.entries().size() - VISIBLE_ENTRIES);
    }
    @Override protected void init() {
        // Sizes must be set before super.init(), which computes leftPos and topPos from them; the
        // close button below depends on those positions.
        imageWidth = WIDTH; imageHeight = HEIGHT; titleLabelX = 12; titleLabelY = 10; inventoryLabelY = HEIGHT + 20;
        super.init();
        addRenderableWidget(Button.builder(Component.translatable("mortgage.tablet.close"), button -> onClose())
                .bounds(leftPos + WIDTH - 84, topPos + HEIGHT - 25, 72, 18).build());
    }
    @Override protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + WIDTH, topPos + HEIGHT, 0xFF24221E);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + WIDTH - 2, topPos + HEIGHT - 2, 0xFFBDA77D);
        graphics.fill(leftPos + 5, topPos + 5, leftPos + WIDTH - 5, topPos + HEIGHT - 5, 0xFF282F2D);
        graphics.fill(leftPos + 10, topPos + 25, leftPos + WIDTH - 10, topPos + HEIGHT - 32, 0xFF17201E);
        graphics.fill(leftPos + 12, topPos + 23, leftPos + WIDTH - 12, topPos + 25, 0xFFD2A44C);
        graphics.fill(leftPos + 12, topPos + HEIGHT - 31, leftPos + WIDTH - 12, topPos + HEIGHT - 29, 0xFFD2A44C);
        // The bar is 302 pixels wide, so its center is 151 pixels in; the left half is tinted for
        // negative scores and the right half for positive ones.
        int barLeft = leftPos + 14, barTop = topPos + 42, barWidth = 302, center = barLeft + barWidth / 2;
        graphics.fill(barLeft, barTop, barLeft + barWidth, barTop + 5, 0xFF613D39);
        graphics.fill(center, barTop, barLeft + barWidth, barTop + 5, 0xFF385342);
        graphics.fill(center - 1, barTop - 2, center + 1, barTop + 7, 0xFFE8D7A5);
        // Map the score from [-limit, limit] onto the bar width
        double ratio = (menu.score() + (double) menu.scoreLimit()) / (menu.scoreLimit() * 2.0);
        // With limit 100 and score 50, the ratio is 150/200 = 0.75 and the marker sits 227 pixels
        // in; a score of -100 gives ratio 0 and the left edge.
        int marker = barLeft + (int) Math.round(barWidth * ratio);
        // Fills between the center and the marker on whichever side the marker lies, and
        // max(center + 1, …) keeps a one-pixel strip when the score is zero; red for negative
        // scores, green otherwise.
        graphics.fill(Math.min(center, marker), barTop, Math.max(center + 1, marker), barTop + 5,
                menu.score() < 0 ? 0xFFF06D5E : 0xFF83D18D);
    }
    @Override protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFFFFE3A3, false);
        graphics.drawString(font, Component.translatable("mortgage.credit.score", menu.score(), menu.scoreLimit()),
                14, 31, 0xFFFFD780, false);
        if (menu.banDays() > 0) graphics.drawString(font,
                Component.translatable("mortgage.credit.locked", menu.banDays()), 14, 51, 0xFFFF7770, false);
        // Rows start lower when the ban notice occupies y 51.
        int y = menu.banDays() > 0 ? 63 : 48;
        if (menu.entries().isEmpty()) { graphics.drawString(font, Component.translatable("mortgage.credit.history_empty"), 14, y, 0xFFE8E1CF, false); return; }
        for (int row = 0; row < VISIBLE_ENTRIES; row++) {
            int index = firstVisibleEntry + row; if (index >= menu.entries().size()) break;
            var entry = menu.entries().get(index); int rowY = y + row * 29;
            graphics.drawString(font, Component.translatable("mortgage.credit.history_entry", index + 1,
                    entry.principal(), entry.interest(), entry.paymentCount(), entry.termDays()), 14, rowY, 0xFFE8E1CF, false);
            // The result line turns red when the loan had any overdue days.
            graphics.drawString(font, Component.translatable("mortgage.credit.history_result", entry.paidAfterDays(), entry.overdueDays()),
                    22, rowY + 12, entry.overdueDays() > 0 ? 0xFFFF7770 : 0xFFC6D6C4, false);
        }
        // Shows the 1-based visible range and total; with 8 entries and offset 3 the values are 4,
        // 8 and 8.
        graphics.drawString(font, Component.translatable("mortgage.credit.history_scroll",
                firstVisibleEntry + 1, Math.min(menu.entries().size(), firstVisibleEntry + VISIBLE_ENTRIES), menu.entries().size()),
                14, HEIGHT - 25, 0xFFD0C6AD, false);
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // With five or fewer entries there is nothing to scroll, so the event goes to the default
        // handling.
        if (menu.entries().size() <= VISIBLE_ENTRIES) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        int maxFirst = menu.entries().size() - VISIBLE_ENTRIES;
        // Positive scrollY moves toward earlier entries, exactly one row per event whatever its
        // size, clamped to 0 through maxFirst; with 8 entries maxFirst is 3.
        firstVisibleEntry = Math.max(0, Math.min(maxFirst, firstVisibleEntry - (int) Math.signum(scrollY)));
        return true;
    }
}
