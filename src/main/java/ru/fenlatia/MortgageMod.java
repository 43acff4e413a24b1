/*
 * Mod entry point, run once when the mod is loaded. It registers the mod's content on the mod
 * event bus and adds a listener that declares three client-to-server payloads, each decoded by its
 * stream codec and passed to its type's static handler. It also attaches MortgageConfig.SPEC as
 * the server config, which the rest of the mod reads its bounds from.
 */
package ru.fenlatia;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

@Mod(MortgageMod.MOD_ID)
public final class MortgageMod {
    public static final String MOD_ID = "mortgage";
    public static final Logger LOGGER = LogUtils.getLogger();

    public MortgageMod(IEventBus modEventBus, ModContainer modContainer) {
        MortgageContent.register(modEventBus);
        modEventBus.addListener(MortgageMod::registerPayloads);
        // A SERVER config is kept per world and holds the rate bounds used by MortgageRateData.
        modContainer.registerConfig(ModConfig.Type.SERVER, MortgageConfig.SPEC);
        LOGGER.info("Create: Sberbank loaded");
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar's version string is the protocol version both sides must agree on for
        // these payloads.
        event.registrar("1")
                .playToServer(
                        TerminalInputPayload.TYPE,
                        TerminalInputPayload.STREAM_CODEC,
                        (payload, context) -> TerminalInputPayload.handle(payload, context)
                )
                .playToServer(
                        PeerLenderPayload.TYPE,
                        PeerLenderPayload.STREAM_CODEC,
                        (payload, context) -> PeerLenderPayload.handle(payload, context)
                )
                .playToServer(
                        PriceListUpdatePayload.TYPE,
                        PriceListUpdatePayload.STREAM_CODEC,
                        (payload, context) -> PriceListUpdatePayload.handle(payload, context)
                );
    }
}
