// Stand-in for Minecraft's ServerPlayer: messages, game mode, teleports, and menus opened on the server and mirrored to the player's client.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public Minecraft client;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setGameMode(GameType gameType) {
        gameMode.gameType = gameType;
        getAbilities().instabuild = gameType == GameType.CREATIVE;
    }

    /**
     * The rotation arguments are ignored here, while Minecraft also turns the player to them.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setLevel(level);
        setPos(x, y, z);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // The message is only printed to the server's output here, not sent to the player's client
        // as in Minecraft.
        server.print("[" + getGameProfile().getName() + "] " + message.getString());
    }

    public void openMenu(MenuProvider provider) {
        openMenu(provider, buffer -> { });
    }

    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        extraData.accept(buffer);
        containerMenu = menu;
        if (client != null) {
            menu.setRemote(client.handleOpenScreen(menu.getType(), containerCounter, provider.getDisplayName(), buffer));
        }
        menu.broadcastChanges();
    }

    @Override
    public void closeContainer() {
        if (client != null) {
            client.handleContainerClose();
        }
        doCloseContainer();
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    @Override
    public void drop(ItemStack stack, boolean includeThrowerName) {
        // Nothing is spawned in the world here, unlike Minecraft, which throws the stack out as an
        // item entity.
        server.print("(" + getGameProfile().getName() + " dropped " + stack + ")");
    }

    /** Host: the end of the player's tick, as the game does it. */
    public void tick() {
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        inventoryMenu.broadcastChanges();
        containerMenu.broadcastChanges();
    }
}
