// Stand-in for Create Numismatics' GlobalBankManager: accounts by id, saved with the world as "numismatics_bank".
package dev.ithundxr.createnumismatics.content.backend;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class GlobalBankManager {
    public Map<UUID, BankAccount> accounts = new HashMap<>();
    private BankData data;

    public BankAccount getAccount(UUID id) {
        return accounts.get(id);
    }

    public BankAccount getOrCreateAccount(UUID id, BankAccount.Type type) {
        BankAccount account = accounts.get(id);
        if (account == null) {
            account = new BankAccount(this, id, type);
            accounts.put(id, account);
            markBankDirty();
        }
        return account;
    }

    /** Attaches the world's bank data (read from the storage, or new); the accounts become the saved ones. */
    public void load(DimensionDataStorage storage) {
        data = storage.computeIfAbsent(new SavedData.Factory<>(BankData::new, this::read, null), "numismatics_bank");
        accounts = data.accounts;
    }

    void markBankDirty() {
        if (data != null) {
            data.setDirty();
        }
    }

    private BankData read(CompoundTag tag, HolderLookup.Provider registries) {
        BankData loaded = new BankData();
        for (Tag item : tag.getList("Accounts", Tag.TAG_COMPOUND)) {
            BankAccount account = BankAccount.load(this, (CompoundTag) item);
            loaded.accounts.put(account.id, account);
        }
        return loaded;
    }

    private static final class BankData extends SavedData {
        private final Map<UUID, BankAccount> accounts = new HashMap<>();

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            accounts.values().forEach(account -> list.add(account.save()));
            tag.put("Accounts", list);
            return tag;
        }
    }
}
