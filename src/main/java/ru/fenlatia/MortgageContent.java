/*
 * Registers all mod content in the "mortgage" namespace through six deferred registers: four
 * blocks, their block items, seven standalone items, one block entity type, six menu types, a
 * creative tab and a Create display source. Each entry is a lazy supplier, and suppliers reach
 * earlier entries through get(). That works because the game fills the block registry before the
 * item and block-entity registries. register attaches every register to the mod bus and adds a
 * common-setup listener, which links the rate controller's block entity to the rate-history
 * display source.
 */
package ru.fenlatia;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.api.registry.CreateRegistries;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MortgageContent {
    /**
     * The ids are per registry, so a block and its item can both be "loan_terminal" and become
     * mortgage:loan_terminal in separate registries.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("mortgage");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mortgage");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "mortgage");
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "mortgage");
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "mortgage");
    /**
     * This targets Create's own display-source registry, so it depends on Create being present.
     */
    private static final DeferredRegister<DisplaySource> DISPLAY_SOURCES =
            DeferredRegister.create(CreateRegistries.DISPLAY_SOURCE, "mortgage");

    /**
     * noOcclusion stops the game from culling neighbouring faces behind this block, which suits a
     * model that does not fill the whole cube.
     */
    public static final DeferredHolder<Block, LoanTerminalBlock> LOAN_TERMINAL = BLOCKS.register(
            "loan_terminal",
            () -> new LoanTerminalBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.5F)
                            .sound(SoundType.COPPER)
                            .noOcclusion()
            )
    );
    /**
     * Same class and properties as LOAN_TERMINAL; the trailing true is the only difference, like
     * the true passed to PLAYER_LOAN_ASSIGNMENT and PLAYER_LOAN_TERMINAL_MENU.
     */
    public static final DeferredHolder<Block, LoanTerminalBlock> PLAYER_LOAN_TERMINAL = BLOCKS.register(
            "player_loan_terminal",
            () -> new LoanTerminalBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.5F)
                            .sound(SoundType.COPPER)
                            .noOcclusion(),
                    true
            )
    );
    public static final DeferredHolder<Block, RateControllerBlock> RATE_CONTROLLER = BLOCKS.register(
            "rate_controller",
            () -> new RateControllerBlock(
                    BlockBehaviour.Properties.of()
                            .strength(3.0F)
                            .sound(SoundType.COPPER)
            )
    );
    public static final DeferredHolder<Block, PawnshopBlock> PAWNSHOP_BLOCK = BLOCKS.register(
            "pawnshop",
            () -> new PawnshopBlock(
                    BlockBehaviour.Properties.of()
                            .strength(3.0F)
                            .sound(SoundType.COPPER)
            )
    );
    /**
     * Builder.of binds the entity factory to RATE_CONTROLLER alone, so no other block can host
     * this entity type. build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RateControllerBlockEntity>>
            RATE_CONTROLLER_ENTITY = BLOCK_ENTITIES.register(
            "rate_controller",
            () -> BlockEntityType.Builder.of(RateControllerBlockEntity::new, RATE_CONTROLLER.get()).build(null)
    );
    /**
     * The constructor reference creates the source lazily. It stays unattached to any block until
     * registerDisplaySource runs.
     */
    public static final DeferredHolder<DisplaySource, RateHistoryDisplaySource> RATE_HISTORY_DISPLAY_SOURCE =
            DISPLAY_SOURCES.register("rate_history", RateHistoryDisplaySource::new);

    /**
     * The supplier calls LOAN_TERMINAL.get(), so it only works once blocks are registered, which
     * holds because items register after blocks.
     */
    public static final DeferredHolder<Item, BlockItem> LOAN_TERMINAL_ITEM = ITEMS.register(
            "loan_terminal",
            () -> new BlockItem(LOAN_TERMINAL.get(), new Item.Properties())
    );
    public static final DeferredHolder<Item, BlockItem> PLAYER_LOAN_TERMINAL_ITEM = ITEMS.register(
            "player_loan_terminal",
            () -> new BlockItem(PLAYER_LOAN_TERMINAL.get(), new Item.Properties())
    );
    public static final DeferredHolder<Item, BlockItem> RATE_CONTROLLER_ITEM = ITEMS.register(
            "rate_controller",
            () -> new BlockItem(RATE_CONTROLLER.get(), new Item.Properties())
    );
    public static final DeferredHolder<Item, BlockItem> PAWNSHOP_BLOCK_ITEM = ITEMS.register(
            "pawnshop",
            () -> new BlockItem(PAWNSHOP_BLOCK.get(), new Item.Properties())
    );
    /**
     * Both assignment entries share one class; the false/true argument is all that distinguishes
     * the server entry from the player entry.
     */
    public static final DeferredHolder<Item, LoanAssignmentItem> SERVER_LOAN_ASSIGNMENT = ITEMS.register(
            "server_loan_assignment",
            () -> new LoanAssignmentItem(false)
    );
    public static final DeferredHolder<Item, LoanAssignmentItem> PLAYER_LOAN_ASSIGNMENT = ITEMS.register(
            "player_loan_assignment",
            () -> new LoanAssignmentItem(true)
    );
    public static final DeferredHolder<Item, LoanTabletItem> LOAN_TABLET = ITEMS.register(
            "loan_tablet",
            LoanTabletItem::new
    );
    /**
     * A plain item with no behaviour of its own. It serves as the tab icon and is also listed
     * among the tab's contents.
     */
    public static final DeferredHolder<Item, Item> CREATIVE_TAB_ICON_ITEM = ITEMS.register(
            "creative_tab_icon",
            () -> new Item(new Item.Properties())
    );
    public static final DeferredHolder<Item, CreditHistoryTabletItem> CREDIT_HISTORY_TABLET = ITEMS.register(
            "credit_history_tablet",
            CreditHistoryTabletItem::new
    );
    public static final DeferredHolder<Item, ClientDistinctionItem> CLIENT_DISTINCTION = ITEMS.register(
            "client_distinction",
            ClientDistinctionItem::new
    );
    public static final DeferredHolder<Item, PriceListItem> PRICE_LIST = ITEMS.register(
            "price_list",
            PriceListItem::new
    );

    /**
     * IMenuTypeExtension.create builds a menu type whose client-side factory also receives the
     * buffer sent by the server. That is why LoanTerminalMenu needs a (containerId, inventory,
     * buffer) constructor.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<LoanTerminalMenu>> LOAN_TERMINAL_MENU =
            MENUS.register("loan_terminal", () -> IMenuTypeExtension.create(LoanTerminalMenu::new));
    /**
     * The lambda adapts the four-argument constructor with the flag fixed to true. This gives a
     * separate menu type that reuses the LoanTerminalMenu class.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<LoanTerminalMenu>> PLAYER_LOAN_TERMINAL_MENU =
            MENUS.register(
                    "player_loan_terminal",
                    () -> IMenuTypeExtension.create((containerId, inventory, buffer) ->
                            new LoanTerminalMenu(containerId, inventory, buffer, true))
            );
    public static final DeferredHolder<MenuType<?>, MenuType<LoanTabletMenu>> LOAN_TABLET_MENU =
            MENUS.register("loan_tablet", () -> IMenuTypeExtension.create(LoanTabletMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<CreditHistoryTabletMenu>> CREDIT_HISTORY_MENU =
            MENUS.register("credit_history_tablet", () -> IMenuTypeExtension.create(CreditHistoryTabletMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<PawnshopMenu>> PAWNSHOP_MENU =
            MENUS.register("pawnshop", () -> IMenuTypeExtension.create(PawnshopMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<PriceListMenu>> PRICE_LIST_MENU =
            MENUS.register("price_list", () -> IMenuTypeExtension.create(PriceListMenu::new));

    /**
     * The icon is a supplier so that the icon item is only resolved after items exist.
     * displayItems runs whenever the tab's contents are rebuilt.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB = CREATIVE_TABS.register(
            "main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.mortgage"))
                    .icon(() -> new ItemStack(CREATIVE_TAB_ICON_ITEM.get()))
                    .displayItems((parameters, output) -> {
                        // The order of these accept calls is the order the items appear in the
                        // tab.
                        output.accept(LOAN_TERMINAL_ITEM.get());
                        output.accept(PLAYER_LOAN_TERMINAL_ITEM.get());
                        output.accept(RATE_CONTROLLER_ITEM.get());
                        output.accept(PAWNSHOP_BLOCK_ITEM.get());
                        output.accept(SERVER_LOAN_ASSIGNMENT.get());
                        output.accept(PLAYER_LOAN_ASSIGNMENT.get());
                        output.accept(LOAN_TABLET.get());
                        output.accept(CREDIT_HISTORY_TABLET.get());
                        output.accept(CLIENT_DISTINCTION.get());
                        output.accept(PRICE_LIST.get());
                        output.accept(CREATIVE_TAB_ICON_ITEM.get());
                    })
                    .build()
    );

    private MortgageContent() {
    }

    /**
     * Deferred registers must be attached before the registry events fire, so this belongs in mod
     * construction and should run once.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        CREATIVE_TABS.register(modBus);
        DISPLAY_SOURCES.register(modBus);
        // FMLCommonSetupEvent fires on the mod bus, so the listener is added there and not to the
        // game bus.
        modBus.addListener(MortgageContent::registerDisplaySource);
    }

    private static void registerDisplaySource(FMLCommonSetupEvent event) {
        // enqueueWork runs the link on the main thread after parallel setup, because
        // BY_BLOCK_ENTITY is a shared map. By then both registries are filled, so both get() calls
        // resolve.
        event.enqueueWork(() -> DisplaySource.BY_BLOCK_ENTITY.add(
                RATE_CONTROLLER_ENTITY.get(),
                RATE_HISTORY_DISPLAY_SOURCE.get()
        ));
    }
}
