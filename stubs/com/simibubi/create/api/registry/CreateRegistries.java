// Stand-in for Create's CreateRegistries: the display source registry key.
package com.simibubi.create.api.registry;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public final class CreateRegistries {
    public static final ResourceKey<Registry<DisplaySource>> DISPLAY_SOURCE = ResourceKey.create("create", "display_source");

    private CreateRegistries() {
    }
}
