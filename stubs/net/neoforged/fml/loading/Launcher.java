// The stand-in host's launcher: loads the mod as FML does, runs a server on a world folder and takes console actions from stdin.
package net.neoforged.fml.loading;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import dev.ithundxr.createnumismatics.Numismatics;
import dev.ithundxr.createnumismatics.content.backend.BankAccount;
import dev.ithundxr.createnumismatics.content.bank.CardItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class Launcher {
    private final MinecraftServer server;
    private final Map<String, int[]> mouse = new HashMap<>();

    private Launcher(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        Launcher launcher = start(Path.of(args.length > 0 ? args[0] : "run/world"), System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!launcher.execute(line)) {
                return;
            }
        }
        launcher.stop();
    }

    /** Loads the mod (once per process) and starts a server on the world folder. */
    public static Launcher start(Path world, PrintStream out) {
        ModLoader.load();
        MinecraftServer server = new MinecraftServer(world, out);
        for (ModContainer mod : ModLoader.mods()) {
            mod.getConfigs().forEach(config -> config.load(world.resolve("serverconfig")));
        }
        Numismatics.BANK.load(server.overworld().getDataStorage());
        addRecipes(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        out.println("Server started on " + world);
        return new Launcher(server);
    }

    public MinecraftServer server() {
        return server;
    }

    private static void addRecipes(MinecraftServer server) {
        Object[][] recipes = {
            {"oak_planks", 4, Items.AIR, "oak_log"}, {"stick", 4, "oak_planks"}, {"crafting_table", 1, "oak_planks"},
            {"chest", 1, "oak_planks"}, {"diamond_sword", 1, "diamond", "stick"},
            {"packed_ice", 1, "ice", "ice", "ice", "ice", "ice", "ice", "ice", "ice", "ice"}
        };
        for (Object[] recipe : recipes) {
            List<Ingredient> ingredients = new java.util.ArrayList<>();
            for (int i = 2; i < recipe.length; i++) {
                ingredients.add(recipe[i] instanceof String name ? Ingredient.of(item(name)) : Ingredient.of());
            }
            ItemStack result = new ItemStack(item((String) recipe[0]), (Integer) recipe[1]);
            server.getRecipeManager().add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("minecraft", (String) recipe[0]),
                    new Recipe<>(RecipeType.CRAFTING, ingredients, result)));
        }
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(id));
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean execute(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return true;
        }
        try {
            if (trimmed.startsWith("/")) {
                server.getCommands().performPrefixedCommand(new CommandSourceStack(server, null, 4), trimmed);
                return true;
            }
            String[] words = trimmed.split(" +");
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "leave" -> leave(player(words[1]));
                case "gamemode" -> player(words[1]).setGameMode(GameType.valueOf(words[2].toUpperCase(Locale.ROOT)));
                case "give" -> give(player(words[1]), words);
                case "bank" -> account(words[1]).deposit(Integer.parseInt(words[2]));
                case "setblock" -> server.overworld().setBlockAndUpdate(pos(words, 1), block(words[4]));
                case "signal" -> server.overworld().setSignal(pos(words, 1), Integer.parseInt(words[4]));
                case "tick" -> tick(Integer.parseInt(words[1]));
                case "time" -> server.dayTime += Long.parseLong(words[2]);
                case "display" -> display(pos(words, 1), Integer.parseInt(words[4]), Integer.parseInt(words[5]));
                case "save" -> server.save();
                case "stop" -> {
                    stop();
                    return false;
                }
                default -> act(player(words[0]), trimmed.substring(words[0].length()).strip());
            }
        } catch (RuntimeException exception) {
            server.print("(cannot do '" + trimmed + "': " + exception.getMessage() + ")");
        }
        return true;
    }

    public void stop() {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            player.closeContainer();
        }
        server.save();
        server.print("Server stopped");
    }

    private void join(String name, boolean op) {
        if (op) {
            server.getPlayerList().getOps().add(name);
        }
        ServerPlayer player = server.placeNewPlayer(name);
        new Minecraft(player);
        account(name);
        server.print(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        sync(player);
    }

    private void leave(ServerPlayer player) {
        server.remove(player);
        server.print(player.getGameProfile().getName() + " left the game");
    }

    private void give(ServerPlayer player, String[] words) {
        ItemStack stack = new ItemStack(item(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("unknown item " + words[2]);
        }
        if (words.length > 4 && words[4].equals("enchanted")) {
            stack.getOrCreateTag().putBoolean("Enchanted", true);
        } else if (words.length > 4) {
            CardItem.set(stack, account(words[4]).id);
        }
        server.print("Gave " + stack + " to " + player.getGameProfile().getName());
        player.getInventory().add(stack);
        sync(player);
    }

    private BankAccount account(String name) {
        return Numismatics.BANK.getOrCreateAccount(MinecraftServer.offlinePlayerId(name), BankAccount.Type.PLAYER);
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
            server.getPlayerList().getPlayers().forEach(player -> {
                if (player.client.screen != null) {
                    player.client.makeCurrent();
                    player.client.screen.tick();
                }
            });
        }
    }

    private void display(BlockPos pos, int rows, int columns) {
        var blockEntity = server.overworld().getBlockEntity(pos);
        DisplaySource source = blockEntity == null ? null : DisplaySource.BY_BLOCK_ENTITY.get(blockEntity.getType());
        if (source == null) {
            throw new IllegalArgumentException("no display source at " + pos);
        }
        source.provideText(new DisplayLinkContext(server.overworld(), pos), new DisplayTargetStats(rows, columns))
                .forEach(line -> server.print("[display] " + line.getString()));
    }

    private void act(ServerPlayer player, String action) {
        String[] words = action.split(" +");
        Minecraft client = player.client;
        client.makeCurrent();
        Screen screen = client.screen;
        int[] at = mouse.getOrDefault(player.getGameProfile().getName(), new int[2]);
        switch (words[0]) {
            case "use" -> {
                select(player, item(words[1]));
                player.getItemInHand(InteractionHand.MAIN_HAND).getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
            }
            case "useon" -> {
                select(player, item(words[1]));
                useOn(player, pos(words, 2));
            }
            case "click" -> {
                select(player, Items.AIR);
                useOn(player, pos(words, 1));
            }
            case "break" -> breakBlock(player, pos(words, 1));
            case "die" -> respawn(player);
            case "inventory" -> client.setScreen(new InventoryScreen(client.player));
            case "tooltip" -> {
                ItemStack stack = client.player.getInventory().getItem(Integer.parseInt(words[1]));
                for (Component line : Screen.getTooltipFromItem(client, stack)) {
                    var color = line.getStyle().getColor();
                    server.print("[tooltip] " + line.getString() + (color == null ? "" : " (" + colorName(color.getValue()) + ")"));
                }
            }
            case "slot" -> player.containerMenu.clicked(Integer.parseInt(words[1]), 0,
                    words.length > 2 && words[2].equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
            default -> {
                if (words[0].startsWith("/")) {
                    int permission = server.getProfilePermissions(player.getGameProfile());
                    server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player, permission), action);
                } else if (screen == null) {
                    throw new IllegalStateException("no screen is open");
                } else {
                    onScreen(player, screen, words, at);
                }
            }
        }
        sync(player);
    }

    private void onScreen(ServerPlayer player, Screen screen, String[] words, int[] at) {
        switch (words[0]) {
            case "type" -> {
                EditBox box = widget(screen, EditBox.class, Integer.parseInt(words[1]));
                screen.children().forEach(widget -> widget.setFocused(widget == box));
                box.setValue("");
                box.insertText(words.length > 2 ? words[2] : "");
            }
            case "press" -> widget(screen, Button.class, Integer.parseInt(words[1])).onPress();
            case "mouse" -> {
                at = new int[] {Integer.parseInt(words[1]), Integer.parseInt(words[2])};
                mouse.put(player.getGameProfile().getName(), at);
                screen.mouseClicked(at[0], at[1], 0);
            }
            case "scroll" -> screen.mouseScrolled(Integer.parseInt(words[1]), Integer.parseInt(words[2]), 0, Double.parseDouble(words[3]));
            case "close" -> screen.onClose();
            case "screenshot" -> {
                screen.screenshot(Path.of(words[1]), at[0], at[1]);
                server.print("(saved " + words[1] + ")");
            }
            default -> throw new IllegalArgumentException("unknown action " + words[0]);
        }
    }

    private static <T> T widget(Screen screen, Class<T> type, int index) {
        return screen.children().stream().filter(type::isInstance).map(type::cast).skip(index).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no " + type.getSimpleName() + " #" + index));
    }

    // Puts the item in the main hand as a player would: picks its hotbar slot, or swaps it into the selected one.
    private static void select(ServerPlayer player, Item item) {
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < 36; slot++) {
            if (inventory.items.get(slot).getItem() == item) {
                if (slot < 9) {
                    inventory.selected = slot;
                } else {
                    ItemStack held = inventory.items.get(inventory.selected);
                    inventory.items.set(inventory.selected, inventory.items.get(slot));
                    inventory.items.set(slot, held);
                }
                return;
            }
        }
        throw new IllegalArgumentException(player.getGameProfile().getName() + " has no " + BuiltInRegistries.ITEM.getKey(item));
    }

    private void useOn(ServerPlayer player, BlockPos pos) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos));
        if (event.isCanceled()) {
            return;
        }
        BlockHitResult hit = new BlockHitResult(pos, Direction.UP);
        BlockState state = player.level().getBlockState(pos);
        if (state.getBlock().use(state, player.level(), pos, player, hit) == InteractionResult.PASS) {
            player.getItemInHand(InteractionHand.MAIN_HAND).getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        }
    }

    private void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            server.print("(" + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + pos + " was not broken)");
            return;
        }
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    private void respawn(ServerPlayer old) {
        String name = old.getGameProfile().getName();
        old.closeContainer();
        server.print(name + " died");
        server.remove(old);
        ServerPlayer player = server.placeNewPlayer(name);
        player.getInventory().clearContent();
        player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(20.0D);
        player.setHealth(20.0F);
        player.setGameMode(old.gameMode.getGameModeForPlayer());
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        player.teleportTo(server.overworld(), spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 0.0F, 0.0F);
        new Minecraft(player).makeCurrent();
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
    }

    private void sync(ServerPlayer player) {
        player.inventoryMenu.broadcastChanges();
        player.containerMenu.broadcastChanges();
        if (player.client.screen != null) {
            player.client.screen.tick();
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static BlockState block(String id) {
        var block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(id));
        if (block == Blocks.AIR && !id.endsWith("air")) {
            throw new IllegalArgumentException("unknown block " + id);
        }
        return block.defaultBlockState();
    }

    private static String colorName(int rgb) {
        for (var formatting : net.minecraft.ChatFormatting.values()) {
            if (formatting.getColor() != null && formatting.getColor() == rgb) {
                return formatting.name().toLowerCase(Locale.ROOT);
            }
        }
        return String.format(Locale.ROOT, "#%06X", rgb);
    }
}
