/*
 * Client-to-server message carrying one numeric field edit for an open LoanTerminalMenu: a
 * container id, a field index and a long value. On the wire these are a VarInt, a VarInt and a
 * long, in that order. The handler runs on the main thread. It passes the edit to
 * updateNumericInput only when the sender's current menu is a LoanTerminalMenu with the same
 * container id. Any other message is dropped without a reply.
 */
package ru.fenlatia;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TerminalInputPayload(int containerId, int field, long value) implements CustomPacketPayload {
    public static final Type<TerminalInputPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mortgage", "terminal_input"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalInputPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> encode(buffer, payload),
            TerminalInputPayload::decode
    );

    private static TerminalInputPayload decode(RegistryFriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the fields are read in the same
        // order encode writes them.
        return new TerminalInputPayload(buffer.readVarInt(), buffer.readVarInt(), buffer.readLong());
    }

    private static void encode(RegistryFriendlyByteBuf buffer, TerminalInputPayload payload) {
        buffer.writeVarInt(payload.containerId);
        buffer.writeVarInt(payload.field);
        buffer.writeLong(payload.value);
    }

    @Override
    public Type<TerminalInputPayload> type() {
        return TYPE;
    }

    public static void handle(TerminalInputPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof LoanTerminalMenu menu
                    && menu.containerId == payload.containerId()) {
                menu.updateNumericInput(player, payload.field(), payload.value());
            }
        });
    }
}
