/*
 * Carries an edited item price list from client to server, where each "item=price" entry is
 * checked before it replaces the configured item prices and the config is saved. Decoding reads a
 * container id, an entry count capped by PriceListMenu.MAX_ENTRIES and strings of at most 256
 * characters. Encoding hands the list to PriceListMenu.writeEntries, so that method and decode
 * must agree on the layout. The handler only acts for a player with instabuild abilities whose
 * open PriceListMenu has the same container id. The first bad entry aborts the whole update, so
 * the stored list is either fully replaced or left as it was.
 */
package ru.fenlatia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PriceListUpdatePayload(int containerId, List<String> entries) implements CustomPacketPayload {
    public static final Type<PriceListUpdatePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mortgage", "price_list_update"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PriceListUpdatePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> encode(buffer, payload),
            PriceListUpdatePayload::decode
    );

    private static PriceListUpdatePayload decode(RegistryFriendlyByteBuf buffer) {
        int containerId = buffer.readVarInt();
        int size = buffer.readVarInt();
        // The count is checked before the ArrayList is sized, so a negative or oversized count
        // fails decoding instead of allocating or looping.
        if (size < 0 || size > PriceListMenu.MAX_ENTRIES) {
            throw new IllegalArgumentException("Invalid price-list entry count: " + size);
        }
        List<String> entries = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            entries.add(buffer.readUtf(256));
        }
        return new PriceListUpdatePayload(containerId, entries);
    }

    private static void encode(RegistryFriendlyByteBuf buffer, PriceListUpdatePayload payload) {
        buffer.writeVarInt(payload.containerId);
        // decode reads back a VarInt count and then one UTF string per entry, so writeEntries must
        // produce exactly that layout.
        PriceListMenu.writeEntries(buffer, payload.entries);
    }

    @Override
    public Type<PriceListUpdatePayload> type() {
        return TYPE;
    }

    public static void handle(PriceListUpdatePayload payload, IPayloadContext context) {
        // enqueueWork runs the handler on the main server thread, so the open menu and the config
        // are only touched there.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !player.getAbilities().instabuild
                    || !(player.containerMenu instanceof PriceListMenu menu)
                    || menu.containerId != payload.containerId()) {
                return;
            }

            List<String> normalized = new ArrayList<>(payload.entries().size());
            Set<ResourceLocation> seenItems = new HashSet<>();

            for (String entry : payload.entries()) {
                // Splitting at the last '=' turns "minecraft:stone=25" into the id
                // "minecraft:stone" and the price "25". A separator at index 0 means an empty id,
                // and one at the end means an empty price; both are rejected.
                int separator = entry.lastIndexOf('=');
                if (separator <= 0 || separator == entry.length() - 1) {
                    player.sendSystemMessage(Component.translatable("mortgage.price_list.invalid_entry", entry));
                    return;
                }
                ResourceLocation itemId = ResourceLocation.tryParse(entry.substring(0, separator));
                String priceText = entry.substring(separator + 1);
                long price;
                try {
                    price = Long.parseLong(priceText);
                } catch (NumberFormatException exception) {
                    player.sendSystemMessage(Component.translatable("mortgage.price_list.invalid_entry", entry));
                    return;
                }
                // tryParse returns null for a malformed id, and prices must lie between 0 and
                // 999999999999. seenItems.add returns false for a repeated item, so listing
                // "minecraft:stone" twice rejects the second entry.
                if (itemId == null || !BuiltInRegistries.ITEM.containsKey(itemId)
                        || price < 0L || price > 999999999999L
                        || !seenItems.add(itemId)) {
                    player.sendSystemMessage(Component.translatable("mortgage.price_list.invalid_entry", entry));
                    return;
                }
                // Entries are rebuilt from the parsed values, so "stone=007" is stored as
                // "minecraft:stone=7".
                normalized.add(itemId + "=" + price);
            }

            // The in-memory value is replaced with an immutable copy first, and only then written
            // to disk by the save.
            PawnshopPriceConfig.ITEM_PRICES.set(List.copyOf(normalized));
            MortgageConfig.SPEC.save();
            player.sendSystemMessage(Component.translatable("mortgage.price_list.saved", normalized.size()));
        });
    }
}
