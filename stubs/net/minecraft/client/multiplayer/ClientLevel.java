// Stand-in for Minecraft's ClientLevel: the client's view of the level, sharing the server's clock and recipes.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public final class ClientLevel extends Level {
    public ClientLevel(MinecraftServer server) {
        super(Level.OVERWORLD, true, server);
    }
}
