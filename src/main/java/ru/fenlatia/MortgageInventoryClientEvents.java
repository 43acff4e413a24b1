/*
 * Client-side NeoForge listeners that show DebtCollection prices for items the player sees. One
 * adds a price line to the tooltip of every non-empty, non-currency item. The other draws over the
 * player inventory screen: a half-scale value on each of the player's own non-currency slots, then
 * a panel in the top-left screen corner with the whole inventory's value. The tooltip falls back
 * to the one-argument price tag when no level is loaded. The overlay reads the recipe manager and
 * registry access from the current level.
 */
package ru.fenlatia;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * The annotation subscribes the static handlers below to the event bus for this mod id, on the
 * client distribution only.
 */
@EventBusSubscriber(modid = MortgageMod.MOD_ID, value = Dist.CLIENT)
public final class MortgageInventoryClientEvents {
    private MortgageInventoryClientEvents() {
    }

    @SubscribeEvent
    public static void appendItemPrice(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Empty stacks get no price line.
        if (stack.isEmpty()) {
            return;
        }
        // Currency items are not priced, so money shows no price of its own.
        if (DebtCollection.isCurrencyItem(stack.getItem())) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Without a loaded level there is no recipe manager or registry access, so the overload
        // that needs neither is used.
        Component price = minecraft.level == null
                ? DebtCollection.priceTag(stack)
                : DebtCollection.priceTag(stack, minecraft.level.getRecipeManager(), minecraft.level.registryAccess());
        event.getToolTip().add(price);
    }

    @SubscribeEvent
    public static void renderInventoryValue(ContainerScreenEvent.Render.Foreground event) {
        // Only the player inventory screen gets the overlay; other container screens are skipped.
        if (!(event.getContainerScreen() instanceof InventoryScreen screen)) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        // Foreground drawing is relative to the GUI origin, so these offsets are subtracted below
        // to place the panel relative to the screen corner instead.
        int x0 = screen.getGuiLeft();
        int y0 = screen.getGuiTop();
        for (Slot slot : screen.getMenu().slots) {
            // Slots backed by another container, such as the crafting grid, are skipped, as are
            // empty slots.
            if (slot.container != minecraft.player.getInventory() || !slot.hasItem()) {
                continue;
            }
            ItemStack stack = slot.getItem();
            if (DebtCollection.isCurrencyItem(stack.getItem())) {
                continue;
            }
            // The number drawn is the estimated stack value; the style is taken from the tooltip's
            // price tag so both use the same colour.
            long estimatedValue = DebtCollection.evaluateCollectedStack(stack, minecraft.level.getRecipeManager(), minecraft.level.registryAccess());
            Component price = Component.literal(Long.toString(estimatedValue))
                    .withStyle(DebtCollection.priceTag(stack, minecraft.level.getRecipeManager(), minecraft.level.registryAccess()).getStyle());
            // Draw the price at half scale, centred over the slot
            graphics.pose().pushPose();
            // After halving the scale, every coordinate is doubled to land in the same place on
            // screen.
            graphics.pose().scale(0.5F, 0.5F, 1.0F);
            // Slots are 16 pixels wide, so slot.x + 8 is the centre; for slot.x = 8 the centre is
            // 32 in scaled space, and text 12 wide starts at 26.
            int textX = (slot.x + 8) * 2 - minecraft.font.width(price) / 2;
            // The text sits 6 pixels below the slot's top edge.
            int textY = (slot.y + 6) * 2;
            graphics.drawString(minecraft.font, price, textX, textY, 0xFFFFFFFF, true);
            // Popping restores full scale before the total panel is drawn.
            graphics.pose().popPose();
        }

        long total = DebtCollection.evaluateInventory(
                minecraft.player.getInventory(),
                minecraft.level.getRecipeManager(),
                minecraft.level.registryAccess()
        );
        Component heading = Component.translatable("mortgage.inventory.total_title");
        Component value = Component.translatable("mortgage.inventory.item_price", total);
        int panelX = 6 - x0;
        int panelY = 6 - y0;
        // The panel is as wide as the longer of its two lines plus 12 pixels of padding.
        int panelWidth = Math.max(minecraft.font.width(heading), minecraft.font.width(value)) + 12;
        // The background starts 2 pixels outside the top-left corner and is 27 pixels below the
        // panel origin at its bottom, enough for two text rows.
        graphics.fill(panelX - 2, panelY - 2, panelX + panelWidth, panelY + 27, 0xE0162924);
        // A 1-pixel accent strip runs along the panel's top edge.
        graphics.fill(panelX - 2, panelY - 2, panelX + panelWidth, panelY - 1, 0xFFB47B39);
        graphics.drawString(minecraft.font, heading, panelX + 3, panelY + 2, 0xFFFFFFFF, false);
        // The value row is 12 pixels below the heading.
        graphics.drawString(minecraft.font, value, panelX + 3, panelY + 14, 0xFFFFD966, false);
    }
}
