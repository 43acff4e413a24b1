// Stand-in for Minecraft's block state Property: a named value of an enum or boolean type.
package net.minecraft.world.level.block.state.properties;

public record Property<T>(String name, Class<T> type) {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public T parse(String value) {
        if (type == Boolean.class) {
            return (T) Boolean.valueOf(value);
        }
        return (T) Enum.valueOf((Class) type, value.toUpperCase(java.util.Locale.ROOT));
    }
}
