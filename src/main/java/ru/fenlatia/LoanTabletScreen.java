/*
 * Client screen for a loan tablet that paints a framed panel and prints the loan figures held by
 * its LoanTabletMenu as translated text lines. The figures come from the menu's accessors on each
 * label pass. Rows step down the panel 12 pixels at a time, and a credit-lock notice pushes them
 * lower. A lone Close button calls onClose. Creditor UUIDs are turned into a player name or a
 * short id before display.
 */
package ru.fenlatia;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class LoanTabletScreen extends AbstractContainerScreen<LoanTabletMenu> {

    private static final int WIDTH = 250;
    private static final int HEIGHT = 204;

    public LoanTabletScreen(LoanTabletMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // The sizes must be set before super.init(), which centres the panel from imageWidth and
        // imageHeight to get leftPos and topPos.
        imageWidth = WIDTH;
        imageHeight = HEIGHT;
        titleLabelX = 12;
        titleLabelY = 10;
        inventoryLabelY = 224;
        super.init();
        // The button is placed from the computed leftPos/topPos: x = leftPos + 168, y = topPos +
        // 179, 70 by 18, so its right edge sits 12 pixels inside the panel.
        addRenderableWidget(Button.builder(Component.translatable("mortgage.tablet.close"), button -> onClose())
                .bounds(leftPos + WIDTH - 82, topPos + HEIGHT - 25, 70, 18)
                .build());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Each fill paints over the previous one, so the order builds nested layers: dark border,
        // gold frame, body, and an inner pane from y 25 to HEIGHT - 32, with 2-pixel gold rules
        // above and below it.
        graphics.fill(leftPos, topPos, leftPos + WIDTH, topPos + HEIGHT, 0xFF24221E);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + WIDTH - 2, topPos + HEIGHT - 2, 0xFFBDA77D);
        graphics.fill(leftPos + 5, topPos + 5, leftPos + WIDTH - 5, topPos + HEIGHT - 5, 0xFF282F2D);
        graphics.fill(leftPos + 10, topPos + 25, leftPos + WIDTH - 10, topPos + HEIGHT - 32, 0xFF17201E);
        graphics.fill(leftPos + 12, topPos + 23, leftPos + WIDTH - 12, topPos + 25, 0xFFD2A44C);
        graphics.fill(leftPos + 12, topPos + HEIGHT - 31, leftPos + WIDTH - 12, topPos + HEIGHT - 29, 0xFFD2A44C);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates here are relative to leftPos/topPos, not to the screen.
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFFFFE3A3, false);
        if (menu.creditBanDays() > 0L) {
            graphics.drawString(font, Component.translatable("mortgage.credit.locked", menu.creditBanDays()), 14, 27,
                    0xFFFF7770, false);
        }
        if (!menu.hasLoan()) {
            // The no-loan message drops from 39 to 43 when the lock notice already occupies y 27.
            graphics.drawString(font, Component.translatable("mortgage.tablet.no_loan"), 14, menu.creditBanDays() > 0L ? 43 : 39,
                    0xFFE8E1CF, false);
            return;
        }

        // Without a lock the header sits at 31 and eleven 12-pixel steps put the last row at 163;
        // with a lock every row shifts 12 lower.
        int y = menu.creditBanDays() > 0L ? 43 : 31;
        // When the creditor UUID equals the viewing player's own UUID, the header and the creditor
        // row use the server-loan keys instead of the peer ones.
        drawLine(graphics, menu.creditor().equals(minecraft.player.getUUID())
                ? Component.translatable("mortgage.tablet.server_loan")
                : Component.translatable("mortgage.tablet.peer_loan"), y);
        y += 12;
        drawLine(graphics, "mortgage.tablet.original", y, menu.initialPrincipal());
        y += 12;
        drawLine(graphics, "mortgage.tablet.principal", y, menu.principal());
        y += 12;
        drawLine(graphics, "mortgage.tablet.interest", y, menu.interest());
        y += 12;
        drawLine(graphics, "mortgage.tablet.total", y, menu.total());
        y += 12;
        // The rate is rounded to the nearest whole number before formatting.
        drawLine(graphics, "mortgage.tablet.rate", y, Math.round(menu.ratePercent()));
        y += 12;
        drawLine(graphics, "mortgage.tablet.start_day", y, menu.startDay());
        y += 12;
        drawLine(graphics, "mortgage.tablet.due_day", y, menu.dueDay(), menu.remainingDays());
        y += 12;
        drawLine(graphics, "mortgage.tablet.installment", y, menu.nextPayment(), menu.nextPaymentDay());
        y += 12;
        drawLine(graphics, "mortgage.tablet.payments", y, menu.completedPayments(), menu.paymentCount());
        y += 12;
        drawLine(graphics, "mortgage.tablet.payment_account", y, shortUuid(menu.paymentAccount()));
        y += 12;
        drawLine(graphics, "mortgage.tablet.creditor", y, menu.creditor().equals(minecraft.player.getUUID())
                ? Component.translatable("mortgage.tablet.server_name")
                : Component.literal(playerName(menu.creditor())));
    }

    /**
     * Passes the values as translation arguments, so each key's format decides their order and
     * layout.
     */
    private void drawLine(GuiGraphics graphics, String key, int y, Object... args) {
        graphics.drawString(font, Component.translatable(key, args), 14, y, 0xFFE8E1CF, false);
    }

    private void drawLine(GuiGraphics graphics, String key, int y, Component value) {
        graphics.drawString(font, Component.translatable(key, value), 14, y, 0xFFE8E1CF, false);
    }

    /**
     * Header rows use a brighter gold than the value rows.
     */
    private void drawLine(GuiGraphics graphics, Component component, int y) {
        graphics.drawString(font, component, 14, y, 0xFFFFD780, false);
    }

    /**
     * Looks the id up in the connection's player list and falls back to the short id when there is
     * no connection or no entry for it.
     */
    private String playerName(UUID playerId) {
        if (minecraft.getConnection() != null) {
            PlayerInfo info = minecraft.getConnection().getPlayerInfo(playerId);
            if (info != null) {
                return info.getProfile().getName();
            }
        }
        return shortUuid(playerId);
    }

    private static String shortUuid(UUID id) {
        // UUID.toString() always gives the 36-character dashed form, so the first 8 characters are
        // the first hex group.
        return id.toString().substring(0, 8);
    }
}
