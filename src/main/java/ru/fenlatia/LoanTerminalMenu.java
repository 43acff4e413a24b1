/*
 * Server-authoritative menu for a loan terminal block, in either a direct-borrowing mode or a
 * player-to-player lending mode. It holds one bank-card slot and the player's 36 inventory slots.
 * Requested amount, term and payment count, plus a snapshot of the player's current loan, live in
 * 18 synced int data slots, with longs and doubles split across pairs. Clients send numeric edits
 * through updateNumericInput and actions through clickMenuButton ids 8–10. Each action or edit
 * ends in refresh, which re-reads the loan store and rewrites the snapshot slots that the client
 * getters decode.
 */
package ru.fenlatia;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import dev.ithundxr.createnumismatics.content.bank.CardItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class LoanTerminalMenu extends AbstractContainerMenu {
    /**
     * Slot layout: 0–1 amount, 2 term, 3 payment count, 5 has-loan flag, 6–7 loan total, 8–9 next
     * payment, 10 completed payments, 11 loan payment count, 12–13 due day, 14–15 current rate
     * bits, 16–17 active loan rate bits.
     */
    private static final int DATA_COUNT = 18;
    private static final int DEFAULT_AMOUNT = 100;
    private static final int DEFAULT_TERM = 30;
    private static final int DEFAULT_PAYMENTS = 3;
    private final ContainerLevelAccess access;
    private final boolean peerLendingMode;
    private final SimpleContainerData data = new SimpleContainerData(DATA_COUNT);
    private final SimpleContainer cardContainer = new SimpleContainer(1);
    private final Slot cardSlot;
    private final List<Slot> inventorySlots = new ArrayList<>(36);
    /**
     * Lender name typed by the borrower in peer mode; written only by updatePeerLenderName and
     * read by requestPeerLoan.
     */
    private String peerLenderName = "";

    public LoanTerminalMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, buffer, false);
    }

    /**
     * Client-side constructor: no level access and no defaults, so every value arrives through
     * data-slot sync.
     */
    public LoanTerminalMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer, boolean peerLendingMode) {
        this(id, inventory, ContainerLevelAccess.NULL, false, peerLendingMode);
    }

    /**
     * Server-side constructor bound to the terminal's position, so stillValid can check the block
     * that is still there.
     */
    LoanTerminalMenu(int id, Inventory inventory, Level level, BlockPos pos, boolean peerLendingMode) {
        this(id, inventory, ContainerLevelAccess.create(level, pos), true, peerLendingMode);
    }

    private LoanTerminalMenu(int id, Inventory inventory, ContainerLevelAccess access, boolean serverSide, boolean peerLendingMode) {
        super(peerLendingMode ? MortgageContent.PLAYER_LOAN_TERMINAL_MENU.get() : MortgageContent.LOAN_TERMINAL_MENU.get(), id);
        this.access = access;
        this.peerLendingMode = peerLendingMode;
        checkContainerDataCount(data, DATA_COUNT);
        // The card slot sits lower in peer mode, and the inventory rows below it shift by 16
        // pixels for the same reason.
        cardSlot = addSlot(new Slot(cardContainer, 0, 186, peerLendingMode ? 82 : 65) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof CardItem;
            }

            @Override
            public boolean isActive() {
                return true;
            }
        });
        // Inventory indices 9–35 fill menu slots 1–27 and the hotbar 0–8 fills 28–36;
        // quickMoveStack relies on these ranges.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                inventorySlots.add(addSlot(new Slot(inventory, col + row * 9 + 9, 31 + col * 18, (peerLendingMode ? 178 : 162) + row * 18)));
            }
        }
        for (int col = 0; col < 9; ++col) {
            inventorySlots.add(addSlot(new Slot(inventory, col, 31 + col * 18, peerLendingMode ? 232 : 216)));
        }
        // Defaults are set only on the server; the client receives them through sync. Payments are
        // capped by both amount and term, so an amount of 2 gives min(3, min(2, 30)) = 2 payments.
        if (serverSide) {
            setLong(0, Math.min(DEFAULT_AMOUNT, MortgageConfig.MAX_LOAN_AMOUNT.get()));
            data.set(2, Math.min(DEFAULT_TERM, MortgageConfig.MAX_TERM_DAYS.get()));
            data.set(3, Math.min(DEFAULT_PAYMENTS, (int) Math.min(amount(), termDays())));
            refresh(inventory.player);
        }
        // Data slots are registered after the defaults are written, so the first sync already
        // carries them.
        addDataSlots(data);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        switch (id) {
            case 8 -> {
                if (peerLendingMode) {
                    requestPeerLoan(serverPlayer);
                } else {
                    borrow(serverPlayer);
                }
            }
            case 9 -> repay(serverPlayer, false);
            case 10 -> repay(serverPlayer, true);
            default -> {
                return false;
            }
        }
        refresh(serverPlayer);
        return true;
    }

    /**
     * Edits are ignored unless this menu is the sender's open menu, and negative values are
     * ignored too. Term and payments are clamped to Integer.MAX_VALUE before the int cast, so a
     * huge long cannot wrap negative.
     */
    public void updateNumericInput(ServerPlayer player, int field, long rawValue) {
        if (player.containerMenu != this || rawValue < 0L) {
            return;
        }
        switch (field) {
            case 0 -> setAmount(rawValue);
            case 1 -> setTerm((int) Math.min(Integer.MAX_VALUE, rawValue));
            case 2 -> setPayments((int) Math.min(Integer.MAX_VALUE, rawValue));
            default -> {
                return;
            }
        }
        refresh(player);
    }

    public boolean peerLendingMode() {
        return peerLendingMode;
    }

    public void updatePeerLenderName(ServerPlayer player, String lenderName) {
        if (!peerLendingMode || player.containerMenu != this) {
            return;
        }
        // Only the stripped name is kept, so surrounding spaces don't break the case-insensitive
        // lookup in requestPeerLoan.
        peerLenderName = lenderName.strip();
    }

    /**
     * The amount is clamped to 1..configured maximum, and any existing payment count is lowered to
     * fit. With a maximum of 1000 and input 5000, the amount becomes 1000; if the amount later
     * drops to 2, 3 payments becomes 2.
     */
    private void setAmount(long value) {
        long amount = Math.max(1L, Math.min(MortgageConfig.MAX_LOAN_AMOUNT.get(), value));
        setLong(0, amount);
        data.set(3, Math.min(data.get(3), (int) Math.min(amount, data.get(2))));
    }

    /**
     * The term is clamped to 1..configured maximum days, then the payment count is cut back to no
     * more than min(amount, term).
     */
    private void setTerm(int value) {
        int term = Math.max(1, Math.min(MortgageConfig.MAX_TERM_DAYS.get(), value));
        data.set(2, term);
        data.set(3, Math.min(data.get(3), (int) Math.min(amount(), term)));
    }

    /**
     * The payment count is kept between 1 and min(amount, term), so every payment covers at least
     * one unit and one day.
     */
    private void setPayments(int value) {
        data.set(3, Math.max(1, Math.min(value, (int) Math.min(amount(), termDays()))));
    }

    /**
     * Checks run in order: credit ban, a card bound to someone else, existing loan, solvency, term
     * limits, card present, account ownership and access, int currency limit. Each failure
     * messages the player and stops before any money moves.
     */
    private void borrow(ServerPlayer player) {
        LoanSavedData loans = LoanSavedData.get(player.getServer());
        if (loans.isCreditBanned(player.getUUID(), MortgageCommands.currentDay(player.getServer()))) {
            player.sendSystemMessage(Component.translatable("mortgage.credit.locked", loans.creditBanDaysRemaining(player.getUUID(), MortgageCommands.currentDay(player.getServer()))));
            return;
        }
        ItemStack card = cardContainer.getItem(0);
        // A card bound to another player counts as a loan attempt against its owner: an online
        // owner is told at once, and an offline owner gets a notification queued in the loan
        // store.
        if (card.getItem() instanceof CardItem && CardItem.isBound(card)) {
            UUID cardOwner = CardItem.get(card);
            if (!player.getUUID().equals(cardOwner)) {
                ServerPlayer owner = player.getServer().getPlayerList().getPlayer(cardOwner);
                if (owner != null) {
                    owner.sendSystemMessage(Component.translatable("mortgage.security.loan_attempt"));
                } else {
                    loans.queueLoanAttemptNotification(cardOwner);
                }
                player.sendSystemMessage(Component.translatable("mortgage.terminal.card_owner_mismatch"));
                return;
            }
        }
        if (loans.get(player.getUUID()) != null) {
            player.sendSystemMessage(Component.translatable("mortgage.message.loan_exists"));
            return;
        }
        long amount = amount();
        if (!NumismaticsCurrency.isSolventForLoan(player, amount)) {
            player.sendSystemMessage(Component.translatable("mortgage.message.insolvent"));
            return;
        }
        // Terms are re-checked here because the synced values could have been set before the
        // configured limits changed.
        if (amount > MortgageConfig.MAX_LOAN_AMOUNT.get()
                || termDays() > MortgageConfig.MAX_TERM_DAYS.get()
                || paymentCount() < 1
                || paymentCount() > amount
                || paymentCount() > termDays()) {
            player.sendSystemMessage(Component.translatable("mortgage.terminal.invalid_terms"));
            return;
        }
        if (!(card.getItem() instanceof CardItem) || !CardItem.isBound(card)) {
            player.sendSystemMessage(Component.translatable("mortgage.terminal.card_required"));
            return;
        }
        UUID account = CardItem.get(card);
        if (!NumismaticsCurrency.isPlayerOwnedAccount(account, player.getUUID())
                || !NumismaticsCurrency.canAccessAccount(account, player.getUUID())) {
            player.sendSystemMessage(Component.translatable("mortgage.terminal.card_account_unavailable"));
            return;
        }
        // Checked after the other limits because the currency side takes int amounts.
        if (amount > Integer.MAX_VALUE) {
            player.sendSystemMessage(Component.translatable("mortgage.terminal.amount_exceeds_currency_limit"));
            return;
        }
        long day = MortgageCommands.currentDay(player.getServer());
        // The money is paid out first, and the account balance read afterwards becomes the loan's
        // initial balance. The rate is stored as a fraction, so 5 percent becomes 0.05.
        NumismaticsCurrency.give(player, amount);
        long initialBalance = NumismaticsCurrency.count(account, player.getUUID());
        int rate = MortgageRateData.get(player.getServer()).ratePercent();
        Loan loan = new Loan(
                player.getUUID(),
                amount,
                rate / 100.0,
                day + termDays(),
                day,
                paymentCount(),
                account,
                initialBalance
        );
        loans.put(loan);
        player.sendSystemMessage(Component.translatable("mortgage.terminal.borrowed", amount));
    }

    /**
     * Validates a request rather than creating a loan: card and account, lender name, online
     * lender, not self, then the same ban, duplicate, term and solvency checks as borrow. It also
     * checks that the lender holds at least the amount, and finally stores a request and notifies
     * both players.
     */
    private void requestPeerLoan(ServerPlayer borrower) {
        ItemStack card = cardContainer.getItem(0);
        if (!(card.getItem() instanceof CardItem) || !CardItem.isBound(card)) {
            borrower.sendSystemMessage(Component.translatable("mortgage.terminal.card_required"));
            return;
        }
        UUID account = CardItem.get(card);
        if (!NumismaticsCurrency.isPlayerOwnedAccount(account, borrower.getUUID())
                || !NumismaticsCurrency.canAccessAccount(account, borrower.getUUID())) {
            borrower.sendSystemMessage(Component.translatable("mortgage.terminal.card_account_unavailable"));
            return;
        }
        if (peerLenderName.isBlank()) {
            borrower.sendSystemMessage(Component.translatable("mortgage.peer.lender_required"));
            return;
        }
        List<ServerPlayer> candidates = borrower.getServer().getPlayerList().getPlayers();
        // The lender must be online, and the first player whose profile name matches ignoring case
        // is chosen.
        ServerPlayer lender = candidates.stream()
                .filter(player -> player.getGameProfile().getName().equalsIgnoreCase(peerLenderName))
                .findFirst()
                .orElse(null);
        if (lender == null) {
            borrower.sendSystemMessage(Component.translatable("mortgage.peer.lender_not_found"));
            return;
        }
        if (lender.getUUID().equals(borrower.getUUID())) {
            borrower.sendSystemMessage(Component.translatable("mortgage.peer.self_request"));
            return;
        }
        LoanSavedData loans = LoanSavedData.get(borrower.getServer());
        long amount = amount();
        if (loans.isCreditBanned(borrower.getUUID(), MortgageCommands.currentDay(borrower.getServer()))) {
            borrower.sendSystemMessage(Component.translatable("mortgage.credit.locked", loans.creditBanDaysRemaining(borrower.getUUID(), MortgageCommands.currentDay(borrower.getServer()))));
        } else if (loans.get(borrower.getUUID()) != null || loans.getRequest(borrower.getUUID()) != null) {
            borrower.sendSystemMessage(Component.translatable("mortgage.peer.request_exists"));
        } else if (amount > MortgageConfig.MAX_LOAN_AMOUNT.get()
                || amount > Integer.MAX_VALUE
                || termDays() > MortgageConfig.MAX_TERM_DAYS.get()
                || paymentCount() < 1
                || paymentCount() > amount
                || paymentCount() > termDays()) {
            borrower.sendSystemMessage(Component.translatable("mortgage.terminal.invalid_terms"));
        } else if (!NumismaticsCurrency.isSolventForLoan(borrower, amount)) {
            borrower.sendSystemMessage(Component.translatable("mortgage.message.insolvent"));
        } else if (NumismaticsCurrency.count(lender.getUUID()) < amount) {
            borrower.sendSystemMessage(Component.translatable("mortgage.peer.lender_insufficient_funds"));
        } else {
            loans.putRequest(new LoanSavedData.LoanRequest(
                    borrower.getUUID(),
                    lender.getUUID(),
                    amount,
                    termDays(),
                    paymentCount(),
                    MortgageCommands.currentDay(borrower.getServer()),
                    account
            ));
            lender.sendSystemMessage(Component.translatable(
                    "mortgage.peer.request_received",
                    borrower.getGameProfile().getName(),
                    amount,
                    termDays(),
                    paymentCount(),
                    borrower.getGameProfile().getName(),
                    borrower.getGameProfile().getName()
            ));
            borrower.sendSystemMessage(Component.translatable("mortgage.peer.request_sent", lender.getGameProfile().getName()));
        }
    }

    /**
     * Interest is brought up to the current day before the amount is chosen, so the full total or
     * the next instalment reflects today's balance. settleLoanPayment returns what was actually
     * taken, which may be less than requested.
     */
    private void repay(ServerPlayer player, boolean all) {
        LoanSavedData loans = LoanSavedData.get(player.getServer());
        Loan loan = loans.get(player.getUUID());
        if (loan == null) {
            player.sendSystemMessage(Component.translatable("mortgage.message.no_active_loan"));
            return;
        }
        loan.accrueTo(MortgageCommands.currentDay(player.server));
        long requested = all ? loan.total() : loan.nextPaymentAmount();
        long paid = NumismaticsCurrency.settleLoanPayment(loan, requested);
        // A zero payment against a positive request means nothing could be taken; the store is
        // still marked dirty, as accrueTo has already run on the loan.
        if (paid == 0L && requested > 0L) {
            player.sendSystemMessage(Component.translatable("mortgage.message.insufficient_funds"));
            loans.setDirty();
            return;
        }
        loans.setDirty();
        player.sendSystemMessage(Component.translatable("mortgage.message.payment_made", paid, loan.total()));
        // Closing happens here as soon as the balance is settled, and refresh catches any loan
        // that is closed but still stored.
        if (loan.isClosed()) {
            loans.closeLoan(loan, MortgageCommands.currentDay(player.getServer()));
            player.sendSystemMessage(Component.translatable("mortgage.message.loan_paid"));
        }
    }

    /**
     * A closed loan found here is closed in the store and shown as no loan, so every snapshot slot
     * reads zero. Doubles travel as their raw 64-bit pattern through setLong and are decoded by
     * Double.longBitsToDouble in the getters.
     */
    private void refresh(Player player) {
        LoanSavedData loans = LoanSavedData.get(player.getServer());
        Loan loan = loans.get(player.getUUID());
        if (loan != null && loan.isClosed()) {
            loans.closeLoan(loan, MortgageCommands.currentDay(player.getServer()));
            loan = null;
        }
        data.set(5, loan == null ? 0 : 1);
        setLong(6, loan == null ? 0L : loan.total());
        setLong(8, loan == null ? 0L : loan.nextPaymentAmount());
        setLong(12, loan == null ? 0L : loan.dueGameDay());
        data.set(10, loan == null ? 0 : loan.completedPayments());
        data.set(11, loan == null ? 0 : loan.paymentCount());
        // The int rate percent is widened to double so both rate slots share one encoding.
        setLong(14, Double.doubleToLongBits(MortgageRateData.get(player.getServer()).ratePercent()));
        setLong(16, Double.doubleToLongBits(loan == null ? 0.0 : loan.dailyRate() * 100.0));
    }

    // Splits a long across two consecutive int data slots (low word first).
    private void setLong(int index, long value) {
        data.set(index, (int) value);
        data.set(index + 1, (int) (value >>> 32));
    }

    /**
     * Masking the low word with 0xFFFFFFFFL stops its sign bit from spreading into the high half.
     * Without it, a low word with bit 31 set would turn into a negative value when OR-ed with the
     * high word.
     */
    public long value(int index) {
        return ((long) data.get(index + 1) << 32) | (data.get(index) & 0xFFFF_FFFFL);
    }

    /**
     * Refreshes the whole snapshot, then writes the current rate again from the rate store.
     */
    public void updateRateDisplay(ServerPlayer player) {
        refresh(player);
        setLong(14, Double.doubleToLongBits(MortgageRateData.get(player.getServer()).ratePercent()));
    }

    public ItemStack card() {
        return cardContainer.getItem(0);
    }

    @Override
    public void removed(Player player) {
        // Only the server hands the card back; removeItemNoUpdate empties the slot first, so the
        // card is not left behind in the menu as well as returned.
        super.removed(player);
        if (!player.level().isClientSide()) {
            player.getInventory().placeItemBackInInventory(cardContainer.removeItemNoUpdate(0));
        }
    }

    public long amount() { return value(0); }
    public long maxLoanAmount() { return MortgageConfig.MAX_LOAN_AMOUNT.get(); }
    public int termDays() { return data.get(2); }
    public int maxTermDays() { return MortgageConfig.MAX_TERM_DAYS.get(); }
    public int paymentCount() { return data.get(3); }
    public boolean hasLoan() { return data.get(5) != 0; }
    public int completedPayments() { return data.get(10); }
    public int loanPaymentCount() { return data.get(11); }
    public long loanTotal() { return value(6); }
    public long nextPayment() { return value(8); }
    public long dueDay() { return value(12); }
    public double dailyRatePercent() { return Double.longBitsToDouble(value(14)); }
    public double activeLoanRatePercent() { return Double.longBitsToDouble(value(16)); }

    @Override
    public boolean stillValid(Player player) {
        // The client constructor uses ContainerLevelAccess.NULL, so the lambda does not run there
        // and the fallback true applies. On the server, the block at the saved position must match
        // this mode's terminal block, or be a BlazeBurnerBlock.
        return access.evaluate((level, pos) -> {
            Block block = level.getBlockState(pos).getBlock();
            return block instanceof BlazeBurnerBlock || block == (peerLendingMode ? MortgageContent.PLAYER_LOAN_TERMINAL.get() : MortgageContent.LOAN_TERMINAL.get());
        }, true);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // In peer mode, shift-clicking the card slot does nothing.
        if (peerLendingMode && index == 0) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // From the card slot, the stack goes into inventory slots 1–36, searched from the end. A
        // card elsewhere goes into the empty card slot; otherwise stacks move between main
        // inventory 1–27 and hotbar 28–36.
        if (index == 0) {
            if (!moveItemStackTo(stack, 1, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.getItem() instanceof CardItem && !cardSlot.hasItem()) {
            if (!moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < 28) {
            if (!moveItemStackTo(stack, 28, 37, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 1, 28, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // If nothing moved, EMPTY is returned so the caller's shift-click loop stops instead of
        // repeating.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }
}
