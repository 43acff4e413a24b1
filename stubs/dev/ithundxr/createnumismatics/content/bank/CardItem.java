// Stand-in for Numismatics' CardItem: a bank card bound to an account id; using an unbound card binds it to the user.
package dev.ithundxr.createnumismatics.content.bank;

import dev.ithundxr.createnumismatics.Numismatics;
import dev.ithundxr.createnumismatics.content.backend.BankAccount;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CardItem extends Item {
    public CardItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    public static boolean isBound(ItemStack stack) {
        return stack.getTag() != null && stack.getTag().hasUUID("AccountId");
    }

    public static UUID get(ItemStack stack) {
        return isBound(stack) ? stack.getTag().getUUID("AccountId") : null;
    }

    public static void set(ItemStack stack, UUID account) {
        stack.getOrCreateTag().putUUID("AccountId", account);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isBound(stack)) {
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide()) {
            Numismatics.BANK.getOrCreateAccount(player.getUUID(), BankAccount.Type.PLAYER);
            set(stack, player.getUUID());
            player.sendSystemMessage(Component.literal("Card bound to " + player.getGameProfile().getName()));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
