/*
 * Slotless container menu that carries a loan summary from server to client in 31 int data slots.
 * The server constructor fills the slots from a Loan. broadcastChanges refreshes them from
 * LoanSavedData before each sync, accruing interest or closing a repaid loan along the way. The
 * client constructor starts with all zeros, so hasLoan reads false until the first sync. The
 * getters decode the slots, rebuilding longs from pairs and UUIDs from four slots.
 */
package ru.fenlatia;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class LoanTabletMenu extends AbstractContainerMenu {
    /**
     * Slots 0-17 hold nine longs at two slots each, 18-25 two UUIDs, 26-28 payment counts and
     * remaining days, 29 a has-loan flag, and 30 the credit-ban days.
     */
    private static final int DATA_COUNT = 31;
    private final SimpleContainerData data = new SimpleContainerData(DATA_COUNT);
    private final Inventory playerInventory;

    /**
     * Client-side factory: the buffer carries nothing, and the values arrive through the synced
     * slots.
     */
    public LoanTabletMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf ignoredBuffer) {
        this(containerId, inventory, null, 0L, 0L);
    }

    public LoanTabletMenu(int containerId, Inventory inventory, Loan loan, long currentDay,
            long creditBanDaysRemaining) {
        super(MortgageContent.LOAN_TABLET_MENU.get(), containerId);
        this.playerInventory = inventory;
        updateLoanData(loan, currentDay, creditBanDaysRemaining);
        addDataSlots(data);
    }

    private void updateLoanData(Loan loan, long currentDay, long creditBanDaysRemaining) {
        // Clearing every slot first means a missing or closed loan leaves no stale values and
        // keeps hasLoan false.
        for (int index = 0; index < DATA_COUNT; index++) {
            data.set(index, 0);
        }
        if (loan != null) {
            setLong(0, loan.initialPrincipal());
            setLong(2, loan.principal());
            setLong(4, loan.interest());
            setLong(6, loan.total());
            // Sent as the bit pattern of the rate times 100, so ratePercent reads back the daily
            // rate as a percentage.
            setLong(8, Double.doubleToLongBits(loan.dailyRate() * 100.0D));
            setLong(10, loan.startGameDay());
            setLong(12, loan.dueGameDay());
            setLong(14, loan.nextPaymentAmount());
            setLong(16, loan.nextInstallmentDay());
            setUuid(18, loan.paymentAccount());
            setUuid(22, loan.creditorAccount());
            data.set(26, loan.completedPayments());
            data.set(27, loan.paymentCount());
            // Days until the due day, or zero once that day has passed.
            data.set(28, (int) Math.max(0L, loan.dueGameDay() - currentDay));
            data.set(29, 1);
        }
        // Written even without a loan, and capped at Integer.MAX_VALUE so the int slot cannot
        // wrap.
        data.set(30, (int) Math.min(Integer.MAX_VALUE, creditBanDaysRemaining));
    }

    @Override
    public void broadcastChanges() {
        // Runs whenever the server checks for changes, so an open menu follows accrual and loan
        // closing without being reopened; on the client only super runs.
        if (playerInventory.player instanceof ServerPlayer serverPlayer) {
            long currentDay = MortgageCommands.currentDay(serverPlayer.getServer());
            LoanSavedData loans = LoanSavedData.get(serverPlayer.getServer());
            Loan loan = loans.get(serverPlayer.getUUID());
            if (loan != null && !loan.isClosed()) {
                long lastAccruedDay = loan.lastAccruedDay();
                loan.accrueTo(currentDay);
                if (loan.lastAccruedDay() != lastAccruedDay) {
                    loans.setDirty();
                }
            } else if (loan != null) {
                loans.closeLoan(loan, currentDay);
                loan = null;
            }
            updateLoanData(loan, currentDay, loans.creditBanDaysRemaining(serverPlayer.getUUID(), currentDay));
        }
        super.broadcastChanges();
    }

    // Stores a long across two consecutive int data slots, low half first.
    private void setLong(int index, long value) {
        data.set(index, (int) value);
        data.set(index + 1, (int) (value >>> 32));
    }

    private void setUuid(int index, UUID uuid) {
        // The most significant bits go in the first long pair, the order that paymentAccount and
        // creditor read back.
        setLong(index, uuid.getMostSignificantBits());
        setLong(index + 2, uuid.getLeastSignificantBits());
    }

    private long getLong(int index) {
        // The low half is masked so its sign bit does not spread into the high half; a low slot of
        // -1 with a high slot of 0 decodes to 4294967295, not -1.
        return ((long) data.get(index + 1) << 32) | (data.get(index) & 0xFFFFFFFFL);
    }

    public long initialPrincipal() {
        return getLong(0);
    }

    public long principal() {
        return getLong(2);
    }

    public long interest() {
        return getLong(4);
    }

    public long total() {
        return getLong(6);
    }

    public double ratePercent() {
        return Double.longBitsToDouble(getLong(8));
    }

    public long startDay() {
        return getLong(10);
    }

    public long dueDay() {
        return getLong(12);
    }

    public long nextPayment() {
        return getLong(14);
    }

    public long nextPaymentDay() {
        return getLong(16);
    }

    public UUID paymentAccount() {
        return new UUID(getLong(18), getLong(20));
    }

    public UUID creditor() {
        return new UUID(getLong(22), getLong(24));
    }

    public int completedPayments() {
        return data.get(26);
    }

    public int paymentCount() {
        return data.get(27);
    }

    public int remainingDays() {
        return data.get(28);
    }

    public boolean hasLoan() {
        return data.get(29) != 0;
    }

    public long creditBanDays() {
        return data.get(30);
    }

    /**
     * The menu has no slots: stillValid never fails, shift-clicks move nothing and clicks are
     * ignored.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return false;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
    }
}
