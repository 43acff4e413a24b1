/*
 * Immutable summary of a finished loan that round-trips through NBT, with save and load using the
 * same key names.
 */
package ru.fenlatia;

import net.minecraft.nbt.CompoundTag;

public record LoanHistoryEntry(
        long principal,
        long interest,
        int paymentCount,
        int termDays,
        long startDay,
        long paidAfterDays,
        long overdueDays
) {
    /**
     * Ints and longs are written with matching put methods, so load must read each key with the
     * same type.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Principal", principal);
        tag.putLong("Interest", interest);
        tag.putInt("PaymentCount", paymentCount);
        tag.putInt("TermDays", termDays);
        tag.putLong("StartDay", startDay);
        tag.putLong("PaidAfterDays", paidAfterDays);
        tag.putLong("OverdueDays", overdueDays);
        return tag;
    }

    /**
     * A missing key reads as 0, because CompoundTag getters return a zero default for absent
     * entries.
     */
    public static LoanHistoryEntry load(CompoundTag tag) {
        return new LoanHistoryEntry(
                tag.getLong("Principal"),
                tag.getLong("Interest"),
                tag.getInt("PaymentCount"),
                tag.getInt("TermDays"),
                tag.getLong("StartDay"),
                tag.getLong("PaidAfterDays"),
                tag.getLong("OverdueDays"));
    }
}
