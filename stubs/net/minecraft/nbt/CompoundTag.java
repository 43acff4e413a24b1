// Stand-in for Minecraft's CompoundTag: a named map of tags and numeric values (booleans as bytes, UUIDs as 4 ints).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    // Byte, Integer, Long, Double, String, int[], ListTag or CompoundTag; NbtIo reads and writes them
    final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }

    public void put(String key, Tag tag) { values.put(key, tag); }

    public void putInt(String key, int value) { values.put(key, value); }

    public void putLong(String key, long value) { values.put(key, value); }

    public void putDouble(String key, double value) { values.put(key, value); }

    public void putBoolean(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }

    public void putIntArray(String key, int[] value) { values.put(key, value); }

    public void putString(String key, String value) { values.put(key, value); }

    public String getString(String key) { return values.get(key) instanceof String text ? text : ""; }

    public void remove(String key) { values.remove(key); }

    public int size() { return values.size(); }

    /**
     * Same keys are simply replaced here, unlike Minecraft, whose merge descends into nested
     * compounds and copies the values it takes.
     */
    public void merge(CompoundTag other) { values.putAll(other.values); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        // Nested ListTag, CompoundTag and int[] values are shared with the source here, unlike
        // Minecraft, whose copy duplicates them deeply.
        copy.values.putAll(values);
        return copy;
    }

    public void putUUID(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        values.put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public int getInt(String key) { return number(key).intValue(); }

    public long getLong(String key) { return number(key).longValue(); }

    public double getDouble(String key) { return number(key).doubleValue(); }

    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }

    public int[] getIntArray(String key) { return values.get(key) instanceof int[] array ? array : new int[0]; }

    public boolean hasUUID(String key) { return values.get(key) instanceof int[] array && array.length == 4; }

    public UUID getUUID(String key) {
        if (!hasUUID(key)) {
            throw new IllegalArgumentException("No UUID stored under " + key);
        }
        int[] a = (int[]) values.get(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** The list under the key, or a new empty list when there is none (the mod stores only compound lists). */
    public ListTag getList(String key, int elementType) {
        // The elementType argument is ignored in this stub; Minecraft gives an empty list when the
        // stored list holds another type.
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }

    private Number number(String key) { return values.get(key) instanceof Number number ? number : 0; }
}
