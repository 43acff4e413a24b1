// Stand-in for Minecraft's LocalPlayer: the client's copy of a player, whose close reaches the server player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getGameProfile());
        this.server = server;
    }

    /** Host: the server player this client speaks for. */
    public ServerPlayer server() {
        return server;
    }

    @Override
    public void closeContainer() {
        server.doCloseContainer();
        server.client.handleContainerClose();
    }
}
