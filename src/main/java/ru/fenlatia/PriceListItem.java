/*
 * Implements a single-stack item that opens the pawnshop price-list editor, but only for players
 * in instant-build mode. On the server it builds a PriceListMenu from the current config entries
 * and writes the same entries into the opening buffer, so the client can rebuild the menu through
 * its buffer constructor.
 */
package ru.fenlatia;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class PriceListItem extends Item {

    public PriceListItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Players without instant-build fail the use, and the server side sends them an
        // explanatory message.
        if (!player.getAbilities().instabuild) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendSystemMessage(Component.translatable("mortgage.price_list.creative_only"));
            }
            return InteractionResultHolder.fail(stack);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new PriceListMenu(containerId, inventory,
                    PawnshopPriceConfig.ITEM_PRICES.get()),
                Component.translatable("mortgage.price_list.title")), PriceListMenu::writeEntries);
        }
        // Reports success on the client and a consume result on the server, per sidedSuccess.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
