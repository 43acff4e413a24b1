/*
 * Runs a pawnshop trade screen: 36 sale slots sit above the player's 27 main inventory slots and 9
 * hotbar slots. The player fills the sale grid, then button 0 prices every stack on the server,
 * credits the summed value and empties the grid. The menu stays valid only while the pawnshop
 * block still stands within range. When the screen closes, anything left in the grid goes back to
 * the player.
 */
package ru.fenlatia;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Server-authoritative pawnshop menu. All valuation happens here, so a modified client can
 * never upload a fictitious price.
 */
public final class PawnshopMenu extends AbstractContainerMenu {

    /**
     * The sale grid is 4 rows of 9. quickMoveStack uses this value as the boundary between sale
     * slots 0–35 and player slots 36–71.
     */
    private static final int SALE_SLOTS = 36;
    /**
     * Compared against a squared distance to avoid a square root. A value of 64 allows a reach of
     * 8 blocks from the block's centre.
     */
    private static final int PAWNSHOP_RANGE_SQUARED = 8 * 8;

    private final Container saleContainer = new SimpleContainer(SALE_SLOTS);
    private final BlockPos pawnshopPos;

    /**
     * Client-side constructor: the block position arrives in the menu-opening buffer.
     */
    public PawnshopMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(containerId, inventory, buffer.readBlockPos());
    }

    public PawnshopMenu(int containerId, Inventory inventory, BlockPos pawnshopPos) {
        super(MortgageContent.PAWNSHOP_MENU.get(), containerId);
        this.pawnshopPos = pawnshopPos.immutable();

        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 9; column++) {
                // Index and screen position both come from row and column. For example, row 1,
                // column 2 gives index 11 at x 52, y 60.
                addSlot(new Slot(saleContainer, column + row * 9, 16 + column * 18, 42 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // Refuses empty stacks and any item that DebtCollection counts as
                        // currency.
                        return !stack.isEmpty() && !DebtCollection.isCurrencyItem(stack.getItem());
                    }
                });
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Player inventory indices 9–35 form the main grid. The +9 skips the hotbar, which
                // takes indices 0–8 in the row below.
                addSlot(new Slot(inventory, column + row * 9 + 9, 16 + column * 18, 150 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 16 + column * 18, 208));
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Acts only for button 0 and only on the server; on the client this just returns false.
        if (id != 0 || !(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        // Re-checks range at click time and closes the screen if the player walked away or the
        // block is gone.
        if (!isNearPawnshopBlock(player)) {
            serverPlayer.closeContainer();
            return false;
        }

        long total = 0L;
        for (int slot = 0; slot < saleContainer.getContainerSize(); slot++) {
            ItemStack stack = saleContainer.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            long price = DebtCollection.evaluateStack(
                stack, player.level().getRecipeManager(), player.level().registryAccess());
            // One unpriceable stack aborts the whole sale before anything is credited or cleared.
            if (price <= 0L) {
                serverPlayer.sendSystemMessage(Component.translatable(
                    "mortgage.pawnshop.unsellable", stack.getHoverName()));
                return false;
            }
            // Saturates at Long.MAX_VALUE instead of wrapping round to a negative sum.
            total = total > Long.MAX_VALUE - price ? Long.MAX_VALUE : total + price;
        }
        // Because every counted price is positive, this is reached only when every sale slot is
        // empty.
        if (total == 0L) {
            serverPlayer.sendSystemMessage(Component.translatable("mortgage.pawnshop.nothing_to_sell"));
            return false;
        }

        // Credit first, then clear: a credit failure would leave items in place.
        NumismaticsCurrency.creditInventorySale(serverPlayer.getUUID(), total);
        for (int slot = 0; slot < saleContainer.getContainerSize(); slot++) {
            saleContainer.setItem(slot, ItemStack.EMPTY);
        }
        serverPlayer.sendSystemMessage(Component.translatable("mortgage.pawnshop.sale_complete", total));
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return isNearPawnshopBlock(player);
    }

    private boolean isNearPawnshopBlock(Player player) {
        return player.level().getBlockState(this.pawnshopPos).is(MortgageContent.PAWNSHOP_BLOCK.get())
            && player.distanceToSqr(
                this.pawnshopPos.getX() + 0.5D,
                this.pawnshopPos.getY() + 0.5D,
                this.pawnshopPos.getZ() + 0.5D) <= PAWNSHOP_RANGE_SQUARED;
    }

    public ItemStack getSaleItem(int slot) {
        return saleContainer.getItem(slot);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Shift-click moves sale slots into the player range, searching from the end so the hotbar
        // fills first. Player slots move into the sale grid.
        if (slotIndex < 0 || slotIndex >= this.slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot sourceSlot = this.slots.get(slotIndex);
        if (!sourceSlot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack source = sourceSlot.getItem();
        ItemStack original = source.copy();
        if (slotIndex < SALE_SLOTS) {
            if (!moveItemStackTo(source, SALE_SLOTS, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(source, 0, SALE_SLOTS, false)) {
            return ItemStack.EMPTY;
        }

        // A fully moved stack leaves an empty slot behind; a partial move only marks the slot
        // changed.
        if (source.isEmpty()) {
            sourceSlot.set(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }
        // Returning the pre-move copy, rather than EMPTY, tells the caller that something moved.
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        saleContainer.stopOpen(player);
        // Only the server hands leftover items back into the player's inventory.
        if (player.level().isClientSide()) {
            return;
        }
        for (int slot = 0; slot < saleContainer.getContainerSize(); slot++) {
            ItemStack stack = saleContainer.removeItemNoUpdate(slot);
            if (!stack.isEmpty()) {
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
    }
}
