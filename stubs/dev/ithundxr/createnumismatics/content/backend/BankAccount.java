// Stand-in for Create Numismatics' BankAccount: an int balance whose overflow spills into a private long.
package dev.ithundxr.createnumismatics.content.backend;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class BankAccount {
    public final UUID id;
    public final Type type;
    private final GlobalBankManager bank;
    private int balance;
    private long additionalBalance;

    BankAccount(GlobalBankManager bank, UUID id, Type type) {
        this.bank = bank;
        this.id = id;
        this.type = type;
    }

    public int getBalance() { return balance; }

    public void deposit(int amount) {
        setTotal(balance + additionalBalance + amount);
    }

    /** Takes the amount from balance and overflow; refuses an overdraft unless forced. */
    public boolean deduct(int amount, boolean force) {
        long total = balance + additionalBalance;
        if (total < amount && !force) {
            return false;
        }
        setTotal(total - amount);
        return true;
    }

    public boolean isAuthorized(UUID player) { return id.equals(player); }

    private void setTotal(long total) {
        balance = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, total));
        additionalBalance = total - balance;
        bank.markBankDirty();
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putInt("Type", type.ordinal());
        tag.putInt("Balance", balance);
        tag.putLong("AdditionalBalance", additionalBalance);
        return tag;
    }

    static BankAccount load(GlobalBankManager bank, CompoundTag tag) {
        BankAccount account = new BankAccount(bank, tag.getUUID("Id"), Type.values()[tag.getInt("Type")]);
        account.balance = tag.getInt("Balance");
        account.additionalBalance = tag.getLong("AdditionalBalance");
        return account;
    }

    public enum Type {
        PLAYER
    }
}
