// Stand-in for Minecraft's Attributes: the max-health attribute.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("generic.max_health", 20.0D);

    private Attributes() {
    }
}
