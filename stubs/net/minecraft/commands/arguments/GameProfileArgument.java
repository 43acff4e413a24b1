// Stand-in for Minecraft's GameProfileArgument: a player known to the server by name, online or not.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;

public final class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {
    private static final SimpleCommandExceptionType UNKNOWN_PLAYER = new SimpleCommandExceptionType("That player does not exist");

    public static GameProfileArgument gameProfile() {
        return new GameProfileArgument();
    }

    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, Result.class).name();
        GameProfile profile = context.getSource().getServer().getProfileCache().get(playerName).orElse(null);
        if (profile == null) {
            throw UNKNOWN_PLAYER.create();
        }
        return List.of(profile);
    }

    @Override
    public Result parse(StringReader reader) {
        // Only a bare unquoted name is read here, unlike Minecraft, which also accepts entity
        // selectors such as @a and resolves them to online players.
        return new Result(reader.readUnquotedString());
    }

    public record Result(String name) {
    }
}
