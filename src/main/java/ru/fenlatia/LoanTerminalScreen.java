/*
 * Client screen for a loan terminal menu: three digit-only inputs (amount, term days, payment
 * count), three action buttons and, in peer-lending mode, a lender dropdown filled from the
 * connection's online player list. Each keystroke in an input sends a TerminalInputPayload. A
 * lender choice sends a PeerLenderPayload. Buttons send inventory button clicks with ids 8 to 10.
 * On every tick, unfocused inputs are reloaded from the menu's values. The layout fields are
 * computed in init before super.init, and rendering and mouse handling read them afterwards.
 */
package ru.fenlatia;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public final class LoanTerminalScreen extends AbstractContainerScreen<LoanTerminalMenu> {
    private static final int PANEL_WIDTH = 224;
    private static final int PANEL_HEIGHT = 144;
    /**
     * Peer mode makes both the panel and the whole screen 16 pixels taller, so the extra lender
     * row fits below the three inputs.
     */
    private static final int PEER_PANEL_HEIGHT = 160;
    private static final int SCREEN_HEIGHT = 238;
    private static final int PEER_SCREEN_HEIGHT = 254;
    private static final int LENDER_ROW_HEIGHT = 14;
    /**
     * The open dropdown shows at most this many names and scrolls through the rest.
     */
    private static final int MAX_VISIBLE_LENDERS = 5;

    /**
     * Indexed by field id 0 to 2, the same id sent in TerminalInputPayload and the same order
     * syncInputs reads the menu values in.
     */
    private final EditBox[] inputs = new EditBox[3];
    private final List<String> lenderNames = new ArrayList<>();
    /**
     * An empty string means no lender is chosen, and the same empty string is sent to the server.
     */
    private String selectedLender = "";
    private boolean lenderDropdownOpen;
    /**
     * Index of the first name shown in the open list, kept between 0 and the name count minus
     * five.
     */
    private int lenderScrollOffset;
    private int panelHeight;
    private int actionY;
    private int rowStart;
    private int rowHeight;
    private int inputX;
    private int inputWidth;
    private int actionButtonWidth;

    public LoanTerminalScreen(LoanTerminalMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // These sizes must be set before super.init, because AbstractContainerScreen.init centres
        // the screen from imageWidth and imageHeight to get leftPos and topPos.
        this.imageWidth = PANEL_WIDTH;
        this.imageHeight = menu.peerLendingMode() ? PEER_SCREEN_HEIGHT : SCREEN_HEIGHT;
        this.panelHeight = menu.peerLendingMode() ? PEER_PANEL_HEIGHT : PANEL_HEIGHT;
        this.titleLabelX = 12;
        this.titleLabelY = 10;
        this.inventoryLabelY = this.panelHeight + 4;
        this.actionY = this.panelHeight - 26;
        this.rowStart = 20;
        this.rowHeight = 15;
        this.inputWidth = menu.peerLendingMode() ? 108 : 74;
        // This gives 224 - 108 - 14 = 102 in peer mode and 224 - 74 - 14 = 136 otherwise, keeping
        // a 14 pixel right margin.
        this.inputX = this.imageWidth - this.inputWidth - 14;
        // (224 - 28) / 3 = 65, so the three buttons plus two 2-pixel gaps span 199 pixels starting
        // at x 10.
        this.actionButtonWidth = Math.max(1, (this.imageWidth - 28) / 3);
        super.init();
        // Inputs are added after super.init because they are placed from leftPos and topPos. The
        // max lengths of 13 and 6 digits keep every typed value well inside the range of
        // Long.parseLong.
        addInput(0, rowY(0), menu.amount(), 13);
        addInput(1, rowY(1), menu.termDays(), 6);
        addInput(2, rowY(2), menu.paymentCount(), 6);
        if (menu.peerLendingMode()) {
            refreshLenderNames();
            // Runs again whenever init re-runs, so a selection kept in selectedLender is sent to
            // the server again.
            PacketDistributor.sendToServer(new PeerLenderPayload(menu.containerId, selectedLender));
        }

        // Button ids 8..10 are passed to the menu as inventory button clicks
        int actionX = 10;
        for (int action = 8; action <= 10; action++) {
            // A per-iteration copy is needed because the lambda cannot capture the changing loop
            // variable.
            int actionId = action;
            Component label = Component.translatable(switch (actionId) {
                case 8 -> menu.peerLendingMode() ? "mortgage.peer_terminal.request_short" : "mortgage.terminal.borrow_short";
                case 9 -> "mortgage.terminal.pay_next_short";
                default -> "mortgage.terminal.pay_all_short";
            });
            addRenderableWidget(Button.builder(label, ignored ->
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, actionId))
                    .bounds(leftPos + actionX, topPos + actionY, actionButtonWidth, 20)
                    .build());
            // The buttons land at x 10, 77 and 144.
            actionX += actionButtonWidth + 2;
        }
    }

    /**
     * Rows start 15 pixels apart from y 20, so row 3, the lender or card row, sits at y 65.
     */
    private int rowY(int row) {
        return this.rowStart + row * this.rowHeight;
    }

    private int lenderDropdownX() {
        return leftPos + inputX;
    }

    private int lenderDropdownY() {
        return topPos + rowY(3);
    }

    /**
     * Rebuilds the name list from scratch each call. It leaves the list empty when there is no
     * connection or player yet. It excludes the local player by UUID and sorts names
     * case-insensitively.
     */
    private void refreshLenderNames() {
        lenderNames.clear();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null || minecraft.player == null) {
            return;
        }
        UUID ownId = minecraft.player.getUUID();
        minecraft.getConnection().getOnlinePlayers().stream()
                .map(info -> info.getProfile())
                .filter(profile -> !ownId.equals(profile.getId()))
                .map(GameProfile::getName)
                .sorted(Comparator.comparing(name -> name.toLowerCase(Locale.ROOT)))
                .forEach(lenderNames::add);
        // This keeps the scroll offset valid after the list shrinks. For example, with 7 names and
        // offset 4, the maximum is 7 - 5 = 2, so the offset becomes 2.
        lenderScrollOffset = Math.min(lenderScrollOffset, Math.max(0, lenderNames.size() - MAX_VISIBLE_LENDERS));
        // A chosen lender who is no longer online is cleared, and the server is told so with an
        // empty name.
        if (!selectedLender.isEmpty() && !lenderNames.contains(selectedLender)) {
            selectedLender = "";
            PacketDistributor.sendToServer(new PeerLenderPayload(menu.containerId, ""));
        }
    }

    private void addInput(int field, int y, long value, int maxLength) {
        // Centres the 14-pixel box in the row. With rowHeight 15, (15 - 14) / 2 is 0 in integer
        // division, so the box sits at the row's top.
        int inputY = y + Math.max(0, (this.rowHeight - 14) / 2);
        EditBox input = new EditBox(font, leftPos + this.inputX, topPos + inputY, this.inputWidth, 14, Component.translatable(inputLabelKey(field)));
        input.setMaxLength(maxLength);
        input.setBordered(true);
        // Rejects any edit that would leave non-digit text, so signs and decimals cannot be typed.
        input.setFilter(text -> text.isEmpty() || text.matches("[0-9]+"));
        // The value is set before the responder exists, so filling in the initial value sends no
        // packet.
        input.setValue(Long.toString(value));
        input.setResponder(text -> {
            // An emptied field sends nothing, and the server keeps the last value until a digit is
            // typed.
            if (text.isEmpty()) {
                return;
            }
            try {
                PacketDistributor.sendToServer(new TerminalInputPayload(menu.containerId, field, Long.parseLong(text)));
            } catch (NumberFormatException ignored) {
            }
        });
        inputs[field] = input;
        addRenderableWidget(input);
    }

    /**
     * Field ids other than 0 and 1 all map to the payments key.
     */
    private static String inputLabelKey(int field) {
        return switch (field) {
            case 0 -> "mortgage.terminal.amount";
            case 1 -> "mortgage.terminal.term";
            default -> "mortgage.terminal.payments";
        };
    }

    private void syncInputs() {
        long[] values = {menu.amount(), menu.termDays(), menu.paymentCount()};
        for (int index = 0; index < inputs.length; index++) {
            EditBox input = inputs[index];
            // A focused field is skipped so that the menu's value does not overwrite what the
            // player is typing.
            if (input != null && !input.isFocused()) {
                String value = Long.toString(values[index]);
                // setValue also fires the responder, so the comparison stops the same value being
                // sent back to the server on every tick.
                if (!input.getValue().equals(value)) {
                    input.setValue(value);
                }
            }
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        syncInputs();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;
        // Draws opaque rectangles nested 2, 5 and 10 pixels inward, forming the frame of the upper
        // panel.
        graphics.fill(left, top, left + this.imageWidth, top + this.panelHeight, 0xFF192A27);
        graphics.fill(left + 2, top + 2, left + this.imageWidth - 2, top + this.panelHeight - 2, 0xFFD0C9AE);
        graphics.fill(left + 5, top + 5, left + this.imageWidth - 5, top + this.panelHeight - 5, 0xFF203B35);
        // Darker inset running from just above the first input row to just above the buttons. The
        // two bars below mark its top and bottom edges.
        graphics.fill(left + 10, top + this.rowStart - 5, left + this.imageWidth - 10, top + this.actionY - 5, 0xFF152924);
        graphics.fill(left + 12, top + this.rowStart - 3, left + this.imageWidth - 12, top + this.rowStart - 1, 0xFFB47B39);
        graphics.fill(left + 12, top + this.actionY - 7, left + this.imageWidth - 12, top + this.actionY - 5, 0xFFB47B39);
        // Second framed area for the player inventory, drawn from the panel's bottom down to
        // imageHeight.
        graphics.fill(left + 2, top + this.panelHeight + 2, left + this.imageWidth - 2, top + this.imageHeight - 2, 0xFFD0C9AE);
        graphics.fill(left + 5, top + this.panelHeight + 5, left + this.imageWidth - 5, top + this.imageHeight - 5, 0xFF203B35);
        graphics.fill(left + 10, top + this.panelHeight + 15, left + this.imageWidth - 10, top + this.imageHeight - 8, 0xFF152924);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFFF0E8D1, false);
        // The labels stop 18 pixels before the inputs: 84 pixels wide in peer mode and 118
        // otherwise.
        int labelWidth = Math.max(1, this.inputX - 18);
        drawRowLabel(graphics, "mortgage.terminal.amount_label", 0, labelWidth);
        drawRowLabel(graphics, "mortgage.terminal.term_label", 1, labelWidth);
        drawRowLabel(graphics, "mortgage.terminal.payments_label", 2, labelWidth);
        drawRowLabel(graphics, menu.peerLendingMode() ? "mortgage.peer_terminal.lender_label" : "mortgage.terminal.card_label", 3, labelWidth);
        if (menu.peerLendingMode()) {
            Component selected = Component.literal(selectedLender.isEmpty()
                    ? Component.translatable("mortgage.peer_terminal.choose_lender").getString()
                    : selectedLender);
            // Leaves 12 pixels of the box for the " v" marker appended after the name.
            String clipped = font.plainSubstrByWidth(selected.getString(), this.inputWidth - 12);
            graphics.drawString(font, clipped + " v", this.inputX + 4, rowY(3) + 3, 0xFFF0E8D1, false);
        }
        // In peer mode the card label takes row 4, which pushes the rate and loan lines down to
        // row 5.
        int rateRow = 4;
        if (menu.peerLendingMode()) {
            drawRowLabel(graphics, "mortgage.terminal.card_label", 4, labelWidth);
            rateRow = 5;
        }

        int rateY = rowY(rateRow) + 1;
        // The rate is rounded to a whole percent. It uses the active loan's rate when a loan
        // exists and the daily rate otherwise.
        int rate = menu.hasLoan()
                ? (int) Math.round(menu.activeLoanRatePercent())
                : (int) Math.round(menu.dailyRatePercent());
        Component rateText = Component.translatable(menu.hasLoan()
                ? "mortgage.terminal.loan_rate"
                : "mortgage.terminal.rate", rate);
        // In peer mode the rate line is limited to inputX + 28 (130 pixels), not 196.
        drawClipped(graphics, rateText, 14, rateY, menu.peerLendingMode() ? this.inputX + 28 : this.imageWidth - 28, 0xFF80DB9C);
        if (menu.hasLoan()) {
            drawClipped(graphics, Component.translatable("mortgage.terminal.debt", menu.loanTotal()), 14, rateY + 11, this.imageWidth - 28, 0xFFF1E6C8);
            drawClipped(graphics, Component.translatable("mortgage.terminal.next_payment", menu.nextPayment(), menu.loanPaymentCount(), menu.completedPayments()), 14, rateY + 22, this.imageWidth - 28, 0xFFC9D8C8);
        } else {
            drawClipped(graphics, Component.translatable("mortgage.terminal.no_loan"), 14, rateY + 11, this.imageWidth - 28, 0xFFE7E0C8);
        }
    }

    private void drawRowLabel(GuiGraphics graphics, String key, int row, int maxWidth) {
        // Centres text vertically in a row. With a 9-pixel line height, (15 - 9) / 2 = 3.
        int y = rowY(row) + Math.max(0, (this.rowHeight - font.lineHeight) / 2);
        drawClipped(graphics, Component.translatable(key), 12, y, maxWidth, 0xFFE7E0C8);
    }

    private void drawClipped(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        // The width floor of 1 keeps the clipping call from getting zero or a negative width.
        String clipped = font.plainSubstrByWidth(text.getString(), Math.max(1, maxWidth));
        graphics.drawString(font, clipped, x, y, color, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        if (menu.peerLendingMode()) {
            // The dropdown is drawn after the widgets and slots so it covers them, and before the
            // tooltip so tooltips stay on top.
            renderLenderDropdown(graphics);
        }
        renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Uses absolute screen coordinates, unlike renderLabels. The 1-pixel border of the closed box
     * is always drawn, and the list only when the dropdown is open.
     */
    private void renderLenderDropdown(GuiGraphics graphics) {
        int x = lenderDropdownX();
        int y = lenderDropdownY();
        graphics.fill(x, y, x + this.inputWidth, y + 1, 0xFFB47B39);
        graphics.fill(x, y + this.rowHeight - 1, x + this.inputWidth, y + this.rowHeight, 0xFFB47B39);
        graphics.fill(x, y, x + 1, y + this.rowHeight, 0xFFB47B39);
        graphics.fill(x + this.inputWidth - 1, y, x + this.inputWidth, y + this.rowHeight, 0xFFB47B39);
        if (!lenderDropdownOpen) {
            return;
        }

        // With no names, visibleRows is 0 and the list background has zero height, leaving only
        // the no-lenders text.
        int visibleRows = Math.min(MAX_VISIBLE_LENDERS, lenderNames.size());
        int listTop = y + this.rowHeight;
        graphics.fill(x, listTop, x + this.inputWidth, listTop + visibleRows * LENDER_ROW_HEIGHT, 0xFF152924);
        for (int index = 0; index < visibleRows; index++) {
            int lenderIndex = lenderScrollOffset + index;
            int rowTop = listTop + index * LENDER_ROW_HEIGHT;
            if (lenderIndex >= lenderNames.size()) {
                break;
            }
            // Highlights the currently chosen lender's row.
            if (lenderNames.get(lenderIndex).equals(selectedLender)) {
                graphics.fill(x + 1, rowTop, x + this.inputWidth - 1, rowTop + LENDER_ROW_HEIGHT, 0xFF355449);
            }
            graphics.drawString(font, font.plainSubstrByWidth(lenderNames.get(lenderIndex), this.inputWidth - 6),
                    x + 3, rowTop + 3, 0xFFF0E8D1, false);
        }
        if (lenderNames.isEmpty()) {
            graphics.drawString(font, Component.translatable("mortgage.peer_terminal.no_lenders"), x + 3, listTop + 3, 0xFFC9D8C8, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (menu.peerLendingMode() && button == 0) {
            int x = lenderDropdownX();
            int y = lenderDropdownY();
            // Clicking the box reloads the online names first, so the list opens with current
            // players.
            if (mouseX >= x && mouseX <= x + this.inputWidth && mouseY >= y && mouseY <= y + this.rowHeight) {
                refreshLenderNames();
                lenderDropdownOpen = !lenderDropdownOpen;
                return true;
            }
            if (lenderDropdownOpen) {
                int listTop = y + this.rowHeight;
                int visibleRows = Math.min(MAX_VISIBLE_LENDERS, lenderNames.size());
                if (mouseX >= x && mouseX <= x + this.inputWidth && mouseY >= listTop && mouseY < listTop + visibleRows * LENDER_ROW_HEIGHT) {
                    // For example, a click 30 pixels below listTop gives row 30 / 14 = 2, which
                    // selects the name at lenderScrollOffset + 2.
                    int row = (int) (mouseY - listTop) / LENDER_ROW_HEIGHT;
                    int index = lenderScrollOffset + row;
                    if (index < lenderNames.size()) {
                        selectedLender = lenderNames.get(index);
                        PacketDistributor.sendToServer(new PeerLenderPayload(menu.containerId, selectedLender));
                    }
                    lenderDropdownOpen = false;
                    return true;
                }
                // A left click anywhere else closes the list and still falls through to super, so
                // it reaches slots and widgets.
                lenderDropdownOpen = false;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (menu.peerLendingMode() && lenderDropdownOpen) {
            int x = lenderDropdownX();
            int y = lenderDropdownY() + this.rowHeight;
            int visibleRows = Math.min(MAX_VISIBLE_LENDERS, lenderNames.size());
            if (mouseX >= x && mouseX <= x + this.inputWidth && mouseY >= y && mouseY < y + visibleRows * LENDER_ROW_HEIGHT) {
                int maxOffset = Math.max(0, lenderNames.size() - MAX_VISIBLE_LENDERS);
                // Scrolling down (negative scrollY) moves one name forward, and scrolling up moves
                // one back. For example, with 8 names the offset stays between 0 and 3.
                lenderScrollOffset = Math.max(0, Math.min(maxOffset, lenderScrollOffset + (scrollY < 0.0D ? 1 : -1)));
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
