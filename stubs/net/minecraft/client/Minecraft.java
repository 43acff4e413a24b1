// Stand-in for Minecraft's client: one per connected player in this host, with its own player copy, level view, font and screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class Minecraft {
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    private static Minecraft instance;
    public final ClientLevel level;
    public final LocalPlayer player;
    public final Font font = new Font();
    public final MultiPlayerGameMode gameMode;
    private final ClientPacketListener connection;
    public Screen screen;

    public Minecraft(ServerPlayer remote) {
        this.level = new ClientLevel(remote.server);
        this.player = new LocalPlayer(level, remote);
        this.gameMode = new MultiPlayerGameMode(remote);
        this.connection = new ClientPacketListener(remote.server);
        remote.client = this;
        remote.inventoryMenu.setRemote(player.inventoryMenu);
        remote.inventoryMenu.broadcastChanges();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Host: the client of the player whose actions follow. */
    public void makeCurrent() {
        instance = this;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /**
     * Screens always get a fixed 480 by 270 GUI size here, and the old screen gets no removed
     * call, unlike the game, which sizes screens to the scaled window and calls removed on the one
     * being replaced.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public AbstractContainerMenu handleOpenScreen(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf extraData) {
        makeCurrent();
        return MenuScreens.create(type, this, containerId, title, extraData);
    }

    public void handleContainerClose() {
        player.containerMenu = player.inventoryMenu;
        setScreen(null);
    }
}
