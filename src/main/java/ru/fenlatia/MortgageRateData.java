/*
 * Persistent interest-rate state for the whole server, kept in the overworld's saved data. The
 * rate is clamped to the configured minimum and maximum on load, on read and on every change.
 * While a redstone signal is held, the rate steps towards a target derived from signal strength
 * every 120 ticks. A rolling history keeps one rate per in-game minute, capped at 3600 entries.
 * Loading accepts both the minute-based format and an older day-based one, and every mutator calls
 * setDirty so changes are written back.
 */
package ru.fenlatia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class MortgageRateData extends SavedData {
    private static final String DATA_NAME = "mortgage_rate";
    /**
     * 20 ticks per second times 60 gives 1200 ticks per minute.
     */
    private static final long TICKS_PER_MINUTE = 20L * 60L;
    /**
     * Ticks between redstone-driven rate steps.
     */
    private static final long RATE_UPDATE_INTERVAL = 120L;
    /**
     * 3600 entries, one per minute, so at most 60 hours of history.
     */
    private static final int HISTORY_MINUTES = 60 * 60;

    private int ratePercent;
    private long lastUpdateTick;
    private boolean powered;
    private final List<Integer> minuteRateHistory = new ArrayList<>();
    /**
     * Long.MIN_VALUE means no minute has been recorded yet.
     */
    private long lastHistoryMinute = Long.MIN_VALUE;

    private MortgageRateData() {
        this.ratePercent = configuredInitialRate();
    }

    /**
     * computeIfAbsent loads the stored data through load, or builds a fresh instance with the
     * configured initial rate.
     */
    public static MortgageRateData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MortgageRateData::new, MortgageRateData::load, null),
                DATA_NAME
        );
    }

    public static MortgageRateData load(CompoundTag tag, HolderLookup.Provider registries) {
        MortgageRateData data = new MortgageRateData();
        // Stored rates are clamped again because the configured bounds may have changed since the
        // save.
        data.ratePercent = clamp(tag.getInt("RatePercent"));
        // Saves without LastUpdateTick take NextUpdateTick minus 30, never below zero.
        data.lastUpdateTick = tag.contains("LastUpdateTick")
                ? tag.getLong("LastUpdateTick")
                : Math.max(0L, tag.getLong("NextUpdateTick") - 30L);
        data.powered = tag.getBoolean("Powered");
        if (tag.contains("MinuteRateHistory")) {
            data.lastHistoryMinute = tag.getLong("LastHistoryMinute");
            for (int rate : tag.getIntArray("MinuteRateHistory")) {
                data.minuteRateHistory.add(clamp(rate));
            }
        } else {
            // Older saves kept one entry per day; expand each into 20 minute entries
            int[] legacyDailyHistory = tag.getIntArray("DailyRateHistory");
            for (int rate : legacyDailyHistory) {
                for (int minute = 0; minute < 20; minute++) {
                    data.minuteRateHistory.add(clamp(rate));
                }
            }
            // The last recorded minute becomes the final minute of the last day's block; day 5
            // gives 5 * 20 + 19 = 119.
            data.lastHistoryMinute = legacyDailyHistory.length == 0
                    ? Long.MIN_VALUE
                    : tag.getLong("LastHistoryDay") * 20L + 19L;
        }
        // Trims the oldest entries so at most HISTORY_MINUTES remain.
        if (data.minuteRateHistory.size() > HISTORY_MINUTES) {
            data.minuteRateHistory.subList(0, data.minuteRateHistory.size() - HISTORY_MINUTES).clear();
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("RatePercent", ratePercent);
        tag.putLong("LastUpdateTick", lastUpdateTick);
        tag.putBoolean("Powered", powered);
        tag.putLong("LastHistoryMinute", lastHistoryMinute);
        tag.putIntArray("MinuteRateHistory", minuteRateHistory.stream().mapToInt(Integer::intValue).toArray());
        return tag;
    }

    public int ratePercent() {
        // The config can change at runtime, so reading re-clamps and saves a corrected rate.
        int controlledRate = clamp(ratePercent);
        if (controlledRate != ratePercent) {
            ratePercent = controlledRate;
            setDirty();
        }
        return controlledRate;
    }

    public int setRatePercent(int newRatePercent) {
        // Clearing powered means the next signal is treated as a fresh rising edge, which restarts
        // the update interval.
        this.ratePercent = clamp(newRatePercent);
        this.powered = false;
        setDirty();
        return this.ratePercent;
    }

    public void recordMinuteRate(long gameTick) {
        // floorDiv rounds negative ticks down, so minute boundaries stay consistent.
        long minute = Math.floorDiv(gameTick, TICKS_PER_MINUTE);
        // At most one recording per minute; earlier or repeated minutes are ignored.
        if (minute <= lastHistoryMinute) {
            return;
        }
        int currentRate = ratePercent();
        // Missed minutes are filled with the current rate: last minute 10 and now 13 adds 3
        // entries. The first recording adds one.
        long missingMinutes = lastHistoryMinute == Long.MIN_VALUE ? 1L : minute - lastHistoryMinute;
        // A gap of a full history or more replaces the whole history with the current rate.
        if (missingMinutes >= HISTORY_MINUTES) {
            minuteRateHistory.clear();
            missingMinutes = HISTORY_MINUTES;
        }
        for (long added = 0L; added < missingMinutes; added++) {
            minuteRateHistory.add(currentRate);
        }
        if (minuteRateHistory.size() > HISTORY_MINUTES) {
            minuteRateHistory.subList(0, minuteRateHistory.size() - HISTORY_MINUTES).clear();
        }
        lastHistoryMinute = minute;
        setDirty();
    }

    public List<Integer> rateHistory() {
        // Callers get an immutable snapshot that later recordings do not change.
        return List.copyOf(minuteRateHistory);
    }

    public long lastHistoryMinute() {
        return lastHistoryMinute;
    }

    public static int maximumAllowedRatePercent() {
        return MortgageConfig.MAX_DAILY_RATE_PERCENT.get();
    }

    public void updateFromRedstone(long gameTick, int signalStrength) {
        // No signal only clears the powered flag; the rate keeps its value.
        if (signalStrength <= 0) {
            if (powered) {
                powered = false;
                setDirty();
            }
            return;
        }

        // The rising edge starts the interval timer but does not move the rate yet.
        if (!powered) {
            powered = true;
            lastUpdateTick = gameTick;
            setDirty();
            return;
        }
        if (gameTick - lastUpdateTick < RATE_UPDATE_INTERVAL) {
            return;
        }

        // Move towards the signal-derived target, limited by the configured step
        lastUpdateTick = gameTick;
        int minimumRate = MortgageConfig.MIN_DAILY_RATE_PERCENT.get();
        int maximumRate = MortgageConfig.MAX_DAILY_RATE_PERCENT.get();
        // Signal 0..15 maps linearly onto min..max; with min 2, max 17 and signal 7 the target is
        // 2 + round(15 * 7 / 15) = 9.
        int targetRate = minimumRate + (int) Math.round((maximumRate - minimumRate) * (signalStrength / 15.0D));
        int maximumChange = MortgageConfig.MAX_RATE_CHANGE_PER_UPDATE.get();
        // The step is limited to plus or minus the maximum change: from 3 towards 9 with a limit
        // of 2 the rate becomes 5.
        int requiredChange = Math.max(-maximumChange, Math.min(maximumChange, targetRate - ratePercent));
        if (requiredChange != 0) {
            this.ratePercent = clamp(ratePercent + requiredChange);
        }
        // Marked dirty even without a rate change because lastUpdateTick moved.
        setDirty();
    }

    private static int configuredInitialRate() {
        return clamp(MortgageConfig.DAILY_RATE_PERCENT.get());
    }

    private static int clamp(int value) {
        int maximumRate = maximumAllowedRatePercent();
        int minimumRate = MortgageConfig.MIN_DAILY_RATE_PERCENT.get();
        // If the configured minimum exceeds the maximum, the outer max makes the minimum win.
        return Math.max(minimumRate, Math.min(maximumRate, value));
    }
}
