// Stand-in for Minecraft's MinecraftServer: two levels, the clock, players, ops and their saving, ticked on demand.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldFolder;
    private final RecipeManager recipes = new RecipeManager();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final PrintStream out;
    private int tickCount;
    public long gameTime;
    public long dayTime;

    public MinecraftServer(Path worldFolder, PrintStream out) {
        this.worldFolder = worldFolder;
        this.out = out;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldFolder));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldFolder.resolve("DIM-1")));
        CompoundTag levelData = read(worldFolder.resolve("level.dat"));
        gameTime = levelData.getLong("Time");
        dayTime = levelData.getLong("DayTime");
        levels.values().forEach(ServerLevel::load);
        // As the game's ops.json and user cache: ops and the players seen before are known after a restart
        for (String op : levelData.getString("Ops").split(" ")) {
            if (!op.isEmpty()) playerList.getOps().add(op);
        }
        String[] seen = worldFolder.resolve("playerdata").toFile().list();
        for (String file : seen == null ? new String[0] : seen) {
            String name = read(worldFolder.resolve("playerdata").resolve(file)).getString("Name");
            if (!name.isEmpty()) profileCache.add(new GameProfile(UUID.fromString(file.replace(".dat", "")), name));
        }
    }

    public void print(String line) {
        out.println(line);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    public RecipeManager getRecipeManager() {
        return recipes;
    }

    public int getTickCount() {
        return tickCount;
    }

    public int getProfilePermissions(GameProfile profile) {
        // Every op gets level 4 here; Minecraft reads the level stored with each op entry.
        return playerList.getOps().contains(profile.getName()) ? 4 : 0;
    }

    public GameProfile getSingleplayerProfile() {
        return null;
    }

    public boolean isSingleplayerOwner(GameProfile profile) {
        return false;
    }

    public void tick() {
        tickCount++;
        gameTime++;
        dayTime++;
        levels.values().forEach(ServerLevel::tickBlockEntities);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            player.tick();
        }
        if (tickCount % 6000 == 0) {
            save();
        }
    }

    /** Host: a player joins with the offline-mode id the game derives from the name, restored from playerdata. */
    public ServerPlayer placeNewPlayer(String name) {
        UUID id = offlinePlayerId(name);
        GameProfile profile = new GameProfile(id, name);
        profileCache.add(profile);
        CompoundTag data = read(worldFolder.resolve("playerdata").resolve(id + ".dat"));
        ServerLevel level = data.getString("Dimension").equals("minecraft:the_nether") ? getLevel(Level.NETHER) : overworld();
        ServerPlayer player = new ServerPlayer(this, level, profile);
        if (data.contains("Pos")) {
            int[] pos = data.getIntArray("Pos");
            player.setPos(pos[0] + 0.5D, pos[1], pos[2] + 0.5D);
            player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(data.getDouble("MaxHealth"));
            player.setHealth((float) data.getDouble("Health"));
            player.setGameMode(GameType.values()[data.getInt("GameMode")]);
            loadItems(player.getInventory(), data.getList("Inventory", Tag.TAG_COMPOUND));
        } else {
            // A player with no saved data starts at a fixed point here, not at the level's spawn
            // point as in Minecraft.
            player.setPos(0.5D, 64.0D, 0.5D);
        }
        playerList.getPlayers().add(player);
        return player;
    }

    /** The id the game gives a player in offline mode, derived from the name. */
    public static UUID offlinePlayerId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void remove(ServerPlayer player) {
        player.doCloseContainer();
        savePlayer(player);
        playerList.getPlayers().remove(player);
    }

    public void save() {
        CompoundTag levelData = new CompoundTag();
        levelData.putLong("Time", gameTime);
        levelData.putLong("DayTime", dayTime);
        levelData.putString("Ops", String.join(" ", playerList.getOps().getUserList()));
        write(levelData, worldFolder.resolve("level.dat"));
        levels.values().forEach(ServerLevel::save);
        playerList.getPlayers().forEach(this::savePlayer);
    }

    private void savePlayer(ServerPlayer player) {
        CompoundTag data = new CompoundTag();
        data.putString("Name", player.getGameProfile().getName());
        data.putString("Dimension", player.level().dimension().location().toString());
        // The position is floored to whole blocks and later restored at block centres, unlike
        // Minecraft, which stores the exact coordinates along with rotation.
        data.putIntArray("Pos", new int[] {(int) Math.floor(player.getX()), (int) Math.floor(player.getY()), (int) Math.floor(player.getZ())});
        data.putDouble("MaxHealth", player.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
        data.putDouble("Health", player.getHealth());
        data.putInt("GameMode", player.gameMode.getGameModeForPlayer().ordinal());
        data.put("Inventory", saveItems(player.getInventory()));
        write(data, worldFolder.resolve("playerdata").resolve(player.getUUID() + ".dat"));
    }

    public static ListTag saveItems(Container container) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (!stack.isEmpty()) {
                CompoundTag tag = stack.getTag() == null ? new CompoundTag() : stack.getTag().copy();
                tag.putInt("Slot", slot);
                tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                tag.putInt("count", stack.getCount());
                list.add(tag);
            }
        }
        return list;
    }

    public static void loadItems(Container container, ListTag list) {
        for (Tag item : list) {
            CompoundTag tag = ((CompoundTag) item).copy();
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(tag.getString("id"))), tag.getInt("count"));
            int slot = tag.getInt("Slot");
            for (String key : new String[] {"Slot", "id", "count"}) {
                tag.remove(key);
            }
            if (tag.size() > 0) {
                stack.getOrCreateTag().merge(tag);
            }
            container.setItem(slot, stack);
        }
    }

    private static CompoundTag read(Path file) {
        try {
            CompoundTag tag = NbtIo.read(file);
            return tag == null ? new CompoundTag() : tag;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static void write(CompoundTag tag, Path file) {
        try {
            Files.createDirectories(file.getParent());
            NbtIo.write(tag, file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
