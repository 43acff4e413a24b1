/*
 * Persists, per world level, a map from packed block positions to a boolean flag in the level's
 * saved-data storage under a fixed name. The static get returns the level's instance, creating it
 * empty or rebuilding it through load; save writes every entry back as a list of Pos/Peer
 * compounds. assign and remove change the map and mark it dirty so the storage writes it out
 * again.
 */
package ru.fenlatia;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-burner lending mode assignment, keyed by block position. */
public final class BlazeBurnerAssignmentData extends SavedData {
    private static final String DATA_NAME = "mortgage_blaze_burner_assignments";
    /**
     * Keys are BlockPos.asLong() values, so every lookup must pack the position the same way; a
     * missing key means no assignment, which get(BlockPos) reports as null rather than false.
     */
    private final Map<Long, Boolean> assignments = new HashMap<>();

    public static BlazeBurnerAssignmentData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(BlazeBurnerAssignmentData::new, BlazeBurnerAssignmentData::load, null), DATA_NAME);
    }

    public static BlazeBurnerAssignmentData load(CompoundTag tag, HolderLookup.Provider ignored) {
        BlazeBurnerAssignmentData data = new BlazeBurnerAssignmentData();
        for (Tag entry : tag.getList("Assignments", Tag.TAG_COMPOUND)) {
            CompoundTag saved = (CompoundTag) entry;
            data.assignments.put(saved.getLong("Pos"), saved.getBoolean("Peer"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider ignored) {
        ListTag list = new ListTag();
        assignments.forEach((pos, peer) -> {
            CompoundTag saved = new CompoundTag();
            saved.putLong("Pos", pos);
            saved.putBoolean("Peer", peer);
            list.add(saved);
        });
        tag.put("Assignments", list);
        return tag;
    }

    public Boolean get(BlockPos pos) {
        return assignments.get(pos.asLong());
    }

    public void assign(BlockPos pos, boolean peerLendingMode) {
        assignments.put(pos.asLong(), peerLendingMode);
        setDirty();
    }

    public void remove(BlockPos pos) {
        // Marks dirty only when an entry actually existed, so removing an unassigned position
        // triggers no save.
        if (assignments.remove(pos.asLong()) != null) {
            setDirty();
        }
    }
}
