/*
 * Carries a lender name for peer lending from the client to the server, tagged with the container
 * id of the loan terminal screen it came from. The codec writes the id as a VarInt and the name as
 * UTF text capped at 16 characters. Handling runs on the main thread and changes the menu only if
 * it is still the one the packet was meant for.
 */
package ru.fenlatia;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PeerLenderPayload(int containerId, String lenderName) implements CustomPacketPayload {

    public static final Type<PeerLenderPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("mortgage", "peer_lender"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PeerLenderPayload> STREAM_CODEC =
        StreamCodec.of(PeerLenderPayload::encode, PeerLenderPayload::decode);

    private static PeerLenderPayload decode(RegistryFriendlyByteBuf buffer) {
        // readUtf(16) rejects a name longer than 16 characters, matching the limit used when
        // writing.
        return new PeerLenderPayload(buffer.readVarInt(), buffer.readUtf(16));
    }

    private static void encode(RegistryFriendlyByteBuf buffer, PeerLenderPayload payload) {
        buffer.writeVarInt(payload.containerId);
        buffer.writeUtf(payload.lenderName, 16);
    }

    @Override
    public Type<PeerLenderPayload> type() {
        return TYPE;
    }

    public static void handle(PeerLenderPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Ignores the packet unless the sender still has a LoanTerminalMenu open with the same
            // container id and peer lending enabled. This drops stale packets sent for a screen
            // that has since closed.
            if (context.player() instanceof ServerPlayer player
                && player.containerMenu instanceof LoanTerminalMenu menu
                && menu.containerId == payload.containerId()
                && menu.peerLendingMode()) {
                menu.updatePeerLenderName(player, payload.lenderName());
            }
        });
    }
}
