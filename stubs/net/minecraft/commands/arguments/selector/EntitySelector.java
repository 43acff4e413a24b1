// Stand-in for Minecraft's EntitySelector: a player name, or @s for the source itself.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public record EntitySelector(String name) {
    private static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType("No player was found");

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        // Only @s and exact names resolve here; Minecraft also accepts @p, @a and UUIDs.
        ServerPlayer player = name.equals("@s") ? source.getPlayer() : source.getServer().getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw NO_PLAYERS.create();
        }
        return player;
    }
}
