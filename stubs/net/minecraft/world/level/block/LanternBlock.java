// Stand-in for Minecraft's LanternBlock: its hanging property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class LanternBlock extends Block {
    public static final Property<Boolean> HANGING = new Property<>("hanging", Boolean.class);

    public LanternBlock(Properties properties) {
        super(properties);
    }
}
