// Stand-in for Minecraft's PlayerInfo: an entry of the client's player list.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public record PlayerInfo(GameProfile profile) {
    public GameProfile getProfile() {
        return profile;
    }
}
