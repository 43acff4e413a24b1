// Stand-in for FML's mod loading: finds the @Mod class and the @EventBusSubscriber classes, builds the mod, fills registries and fires setup.
package net.neoforged.fml.loading;

import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import dev.ithundxr.createnumismatics.content.bank.CardItem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final List<ModContainer> MODS = new ArrayList<>();

    private ModLoader() {
    }

    public static List<ModContainer> mods() {
        return MODS;
    }

    /** Loads the mods once per process, as FML does at game start. */
    public static synchronized void load() {
        if (!MODS.isEmpty()) {
            return;
        }
        registerHostContent();
        List<Class<?>> classes = modClasses();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                IEventBus modBus = BusBuilder.builder().build();
                ModContainer container = new ModContainer(mod.value(), modBus);
                construct(type, modBus, container);
                for (Class<?> subscriber : classes) {
                    EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
                    if (annotation != null && annotation.modid().equals(mod.value())) {
                        (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
                    }
                }
                MODS.add(container);
                Language.getInstance().load(mod.value());
            }
        }
        // Only these six registries get a RegisterEvent, posted in this fixed order, whereas
        // NeoForge fires one for every registry.
        for (var key : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
                Registries.CREATIVE_MODE_TAB, CreateRegistries.DISPLAY_SOURCE)) {
            MODS.forEach(mod -> mod.getEventBus().post(new RegisterEvent(key)));
        }
        for (ModContainer mod : MODS) {
            mod.getEventBus().post(new FMLCommonSetupEvent()).runEnqueuedWork();
            mod.getEventBus().post(new RegisterPayloadHandlersEvent());
            mod.getEventBus().post(new RegisterMenuScreensEvent());
        }
    }

    private static void registerHostContent() {
        Item air = Items.AIR; // the vanilla blocks and items first, as the game's bootstrap does
        Item.Properties properties = new Item.Properties();
        var burner = BuiltInRegistries.BLOCK.register(id("create", "blaze_burner"), new BlazeBurnerBlock(BlockBehaviour.Properties.of()));
        BuiltInRegistries.ITEM.register(id("create", "blaze_burner"), new BlockItem(burner, properties));
        BuiltInRegistries.ITEM.register(id("numismatics", "card"), new CardItem(new Item.Properties()));
        for (String coin : new String[] {"spur", "bevel", "sprocket", "cog", "crown", "sun"}) {
            BuiltInRegistries.ITEM.register(id("numismatics", coin), new Item(properties));
        }
    }

    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    private static void construct(Class<?> type, IEventBus modBus, ModContainer container) {
        try {
            // This accepts only a public constructor taking exactly (IEventBus, ModContainer);
            // NeoForge also allows other parameter sets, such as none or a Dist.
            Constructor<?> constructor = type.getConstructor(IEventBus.class, ModContainer.class);
            constructor.newInstance(modBus, container);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot construct mod " + type.getName(), exception);
        }
    }

    // The classes beside the mod's META-INF/neoforge.mods.toml
    private static List<Class<?>> modClasses() {
        try {
            Path root = Path.of(ModLoader.class.getResource("/META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                List<Class<?>> classes = new ArrayList<>();
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                    Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
                    if (type.isAnnotationPresent(Mod.class) || type.isAnnotationPresent(EventBusSubscriber.class)) {
                        classes.add(type);
                    }
                }
                return classes;
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException | ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
