// Stand-in for Minecraft's MultiPlayerGameMode: a menu button click sent to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public final class MultiPlayerGameMode {
    private final ServerPlayer server;

    public MultiPlayerGameMode(ServerPlayer server) {
        this.server = server;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        var menu = server.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(server) && menu.clickMenuButton(server, buttonId)) {
            menu.broadcastChanges();
        }
    }
}
