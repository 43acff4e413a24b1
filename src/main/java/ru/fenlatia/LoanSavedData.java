/*
 * Stores every player's loan, pending loan request, credit score and history, credit ban, prison
 * record and health penalty in the overworld's saved data, and applies the in-game effects these
 * imply. Closing a loan moves a clamped credit score; when the score reaches either end of the
 * range, a medal or a jail sentence is queued once per crossing, and other code collects these
 * through deliverPendingMedals and takePendingJail. Jailing builds a bedrock and iron-bar cell in
 * the Nether, moves the player's items into chests beside it and holds the player there at half a
 * heart until the release day. After release, a separate cap lets maximum health climb back one
 * heart at a time through restoreDebtHeart. Each mutating method calls setDirty so save writes the
 * change, and load and save must agree on every tag name.
 */
package ru.fenlatia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.saveddata.SavedData;

public final class LoanSavedData extends SavedData {
    /**
     * Key under which the overworld's data storage files this object; renaming it would start
     * every world with empty records.
     */
    private static final String DATA_NAME = "mortgage_loans";
    /**
     * Active loans are keyed by borrower, so a player holds at most one loan and put replaces any
     * earlier one.
     */
    private final Map<UUID, Loan> loans = new HashMap<>();
    /**
     * Requests are also keyed by borrower, so a newer request from the same borrower overwrites
     * the older one.
     */
    private final Map<UUID, LoanRequest> requests = new HashMap<>();
    /**
     * A set, so repeated loan attempts against one owner collapse into a single notice until it is
     * consumed.
     */
    private final Set<UUID> pendingLoanAttemptNotifications = new HashSet<>();
    private final Map<UUID, HealthPenalty> healthPenalties = new HashMap<>();
    private final Map<UUID, List<LoanHistoryEntry>> histories = new HashMap<>();
    /**
     * A score is stored only once it has been set; players with no entry read as 0 through
     * getCreditScore.
     */
    private final Map<UUID, Integer> creditScores = new HashMap<>();
    /**
     * Absolute game day on which each ban ends; the ban holds while the current day is below it.
     */
    private final Map<UUID, Long> creditBanUntil = new HashMap<>();
    private final Map<UUID, PrisonRecord> prisoners = new HashMap<>();
    private final Map<UUID, Integer> pendingMedals = new HashMap<>();
    private final Set<UUID> pendingJail = new HashSet<>();
    /**
     * medalThresholds and jailThresholds mark a player as already sitting at the top or bottom of
     * the score range. A medal or jail is therefore queued only when the score first reaches that
     * end, and again only after it has left.
     */
    private final Set<UUID> medalThresholds = new HashSet<>();
    private final Set<UUID> jailThresholds = new HashSet<>();
    /**
     * Players whose maximum health is still held down after jail; prisonHealthCaps holds the
     * present cap and the value it climbs back to.
     */
    private final Set<UUID> halfHeartCaps = new HashSet<>();
    private final Map<UUID, PrisonHealthCap> prisonHealthCaps = new HashMap<>();
    /**
     * Next free cell index; it only increases and is saved, so cells are never reused.
     */
    private long nextPrisonCell;

    /**
     * Returns the one shared instance from the overworld's storage, created with newData on a
     * fresh world or read with load from disk; the null argument passes no data-fixer type.
     * Callers in every dimension therefore see the same records.
     */
    public static LoanSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(LoanSavedData::newData, LoanSavedData::load, null), DATA_NAME);
    }

    /**
     * Rebuilds each map and set from its list tag; a missing list comes back empty, so a save
     * lacking a section still loads. Entries without their player UUID are skipped, except loans
     * and requests, whose own load methods read the key. A later entry for the same borrower or
     * player replaces an earlier one.
     */
    public static LoanSavedData load(CompoundTag tag, HolderLookup.Provider ignored) {
        LoanSavedData data = new LoanSavedData();
        ListTag list = tag.getList("Loans", Tag.TAG_COMPOUND);
        for (Tag item : list) {
            Loan loan = Loan.load((CompoundTag) item);
            data.loans.put(loan.borrower(), loan);
        }
        for (Tag item : tag.getList("Requests", Tag.TAG_COMPOUND)) {
            LoanRequest request = LoanRequest.load((CompoundTag) item);
            data.requests.put(request.borrower(), request);
        }
        for (Tag item : tag.getList("PendingLoanAttemptNotifications", Tag.TAG_COMPOUND)) {
            CompoundTag notification = (CompoundTag) item;
            if (notification.hasUUID("Owner")) data.pendingLoanAttemptNotifications.add(notification.getUUID("Owner"));
        }
        for (Tag item : tag.getList("HealthPenalties", Tag.TAG_COMPOUND)) {
            CompoundTag penalty = (CompoundTag) item;
            if (penalty.hasUUID("Player")) {
                UUID player = penalty.getUUID("Player");
                data.healthPenalties.put(player, new HealthPenalty(player, penalty.getInt("Hearts"),
                        penalty.getDouble("OriginalMaxHealth")));
            }
        }
        for (Tag item : tag.getList("Histories", Tag.TAG_COMPOUND)) {
            CompoundTag historyTag = (CompoundTag) item;
            if (!historyTag.hasUUID("Player")) continue;
            List<LoanHistoryEntry> history = new ArrayList<>();
            for (Tag entry : historyTag.getList("Entries", Tag.TAG_COMPOUND)) {
                history.add(LoanHistoryEntry.load((CompoundTag) entry));
            }
            data.histories.put(historyTag.getUUID("Player"), history);
        }
        for (Tag item : tag.getList("CreditScores", Tag.TAG_COMPOUND)) {
            CompoundTag score = (CompoundTag) item;
            // Scores were written as long values; getInt reads the numeric tag back as an int.
            if (score.hasUUID("Player")) data.creditScores.put(score.getUUID("Player"), score.getInt("Value"));
        }
        for (Tag item : tag.getList("CreditBans", Tag.TAG_COMPOUND)) {
            CompoundTag ban = (CompoundTag) item;
            if (ban.hasUUID("Player")) data.creditBanUntil.put(ban.getUUID("Player"), ban.getLong("Value"));
        }
        for (Tag item : tag.getList("Prisoners", Tag.TAG_COMPOUND)) {
            CompoundTag prisoner = (CompoundTag) item;
            if (!prisoner.hasUUID("Player")) continue;
            // A record saved without Furnished loads as unfurnished, so enforcePrison places the
            // bed and fittings again.
            data.prisoners.put(prisoner.getUUID("Player"), new PrisonRecord(
                    prisoner.getLong("ReleaseDay"), prisoner.getInt("X"), prisoner.getInt("Z"),
                    prisoner.getBoolean("Furnished")));
        }
        for (Tag item : tag.getList("PrisonHealthCaps", Tag.TAG_COMPOUND)) {
            CompoundTag cap = (CompoundTag) item;
            if (cap.hasUUID("Player")) {
                data.prisonHealthCaps.put(cap.getUUID("Player"), new PrisonHealthCap(
                        cap.getDouble("CurrentHealth"), cap.getDouble("MaximumHealth")));
            }
        }
        for (Tag item : tag.getList("PendingMedals", Tag.TAG_COMPOUND)) {
            CompoundTag medal = (CompoundTag) item;
            if (medal.hasUUID("Player")) data.pendingMedals.put(medal.getUUID("Player"), medal.getInt("Count"));
        }
        data.loadPlayerSet(tag, "PendingJail", data.pendingJail);
        data.loadPlayerSet(tag, "MedalThresholds", data.medalThresholds);
        data.loadPlayerSet(tag, "JailThresholds", data.jailThresholds);
        data.loadPlayerSet(tag, "HalfHeartCaps", data.halfHeartCaps);
        // When the key is absent this reads 0, so numbering starts again from the first cell.
        data.nextPrisonCell = tag.getLong("NextPrisonCell");
        return data;
    }

    public static LoanSavedData newData() {
        return new LoanSavedData();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider ignored) {
        ListTag list = new ListTag();
        loans.values().stream().map(Loan::save).forEach(list::add);
        tag.put("Loans", list);
        ListTag requestList = new ListTag();
        requests.values().stream().map(LoanRequest::save).forEach(requestList::add);
        tag.put("Requests", requestList);
        ListTag notificationList = new ListTag();
        pendingLoanAttemptNotifications.forEach(owner -> {
            CompoundTag notification = new CompoundTag();
            notification.putUUID("Owner", owner);
            notificationList.add(notification);
        });
        tag.put("PendingLoanAttemptNotifications", notificationList);
        ListTag healthPenaltyList = new ListTag();
        healthPenalties.values().stream().map(HealthPenalty::save).forEach(healthPenaltyList::add);
        tag.put("HealthPenalties", healthPenaltyList);
        ListTag historyList = new ListTag();
        histories.forEach((player, entries) -> {
            CompoundTag history = new CompoundTag();
            history.putUUID("Player", player);
            ListTag entryList = new ListTag();
            for (LoanHistoryEntry entry : entries) entryList.add(entry.save());
            history.put("Entries", entryList);
            historyList.add(history);
        });
        tag.put("Histories", historyList);
        // Both maps go through the long writer; credit scores widen from int here and load narrows
        // them back.
        tag.put("CreditScores", savePlayerLongMap(creditScores));
        tag.put("CreditBans", savePlayerLongMap(creditBanUntil));
        ListTag prisonerList = new ListTag();
        // Prison and health-cap records do not hold the UUID themselves, so the map key is passed
        // in.
        prisoners.forEach((player, record) -> prisonerList.add(record.save(player)));
        tag.put("Prisoners", prisonerList);
        ListTag medalList = new ListTag();
        pendingMedals.forEach((player, count) -> {
            CompoundTag medal = new CompoundTag();
            medal.putUUID("Player", player);
            medal.putInt("Count", count);
            medalList.add(medal);
        });
        tag.put("PendingMedals", medalList);
        tag.put("PendingJail", savePlayerSet(pendingJail));
        tag.put("MedalThresholds", savePlayerSet(medalThresholds));
        tag.put("JailThresholds", savePlayerSet(jailThresholds));
        tag.put("HalfHeartCaps", savePlayerSet(halfHeartCaps));
        ListTag prisonHealthCapList = new ListTag();
        prisonHealthCaps.forEach((player, cap) -> prisonHealthCapList.add(cap.save(player)));
        tag.put("PrisonHealthCaps", prisonHealthCapList);
        tag.putLong("NextPrisonCell", nextPrisonCell);
        return tag;
    }

    /**
     * Adds the Player UUID of each compound in the list at key to destination; entries without one
     * are ignored, and the set is added to, not cleared.
     */
    private void loadPlayerSet(CompoundTag tag, String key, Set<UUID> destination) {
        for (Tag item : tag.getList(key, Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) item;
            if (entry.hasUUID("Player")) destination.add(entry.getUUID("Player"));
        }
    }

    private static ListTag savePlayerSet(Set<UUID> players) {
        ListTag list = new ListTag();
        players.forEach(player -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Player", player);
            list.add(entry);
        });
        return list;
    }

    /**
     * Accepts any Number map so int scores and long ban days share one format, each value written
     * as a long under Value.
     */
    private static ListTag savePlayerLongMap(Map<UUID, ? extends Number> values) {
        ListTag list = new ListTag();
        values.forEach((player, value) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Player", player);
            entry.putLong("Value", value.longValue());
            list.add(entry);
        });
        return list;
    }

    public Loan get(UUID player) {
        return loans.get(player);
    }

    public void put(Loan loan) {
        loans.put(loan.borrower(), loan);
        setDirty();
    }

    public void remove(UUID player) {
        loans.remove(player);
        setDirty();
    }

    /**
     * Acts only if the loan is still the exact instance stored for its borrower, so a stale or
     * already closed copy changes nothing. It records a history entry, removes the loan and moves
     * the credit score: +20 if paid before the due day, +5 on the due day, and −10 per overdue
     * day. Example: a loan starting on day 10 and due on day 40 that is closed on day 30 gives a
     * term of 30, paid after 20, and +20; closed on day 43, it has 3 overdue days and gives −30.
     */
    public void closeLoan(Loan loan, long currentDay) {
        if (loans.get(loan.borrower()) != loan) return;
        long termDays = Math.max(0, loan.dueGameDay() - loan.startGameDay());
        long paidAfterDays = Math.max(0, currentDay - loan.startGameDay());
        long overdueDays = Math.max(0, currentDay - loan.dueGameDay());
        int scoreChange;
        if (overdueDays > 0) {
            // Guards the multiplication: above Integer.MAX_VALUE / 10 overdue days the penalty is
            // pinned at Integer.MAX_VALUE, so the negated change stays a valid int.
            long penalty = overdueDays > Integer.MAX_VALUE / 10L ? Integer.MAX_VALUE : overdueDays * 10L;
            scoreChange = (int) -Math.min(Integer.MAX_VALUE, penalty);
        } else if (paidAfterDays < termDays) {
            scoreChange = 20;
        } else {
            scoreChange = 5;
        }
        histories.computeIfAbsent(loan.borrower(), ignored -> new ArrayList<>()).add(new LoanHistoryEntry(
                loan.initialPrincipal(), loan.totalInterestCharged(), loan.paymentCount(),
                (int) Math.min(Integer.MAX_VALUE, termDays), loan.startGameDay(), paidAfterDays, overdueDays));
        loans.remove(loan.borrower());
        int limit = MortgageConfig.CREDIT_SCORE_LIMIT.get();
        int previousScore = getCreditScore(loan.borrower());
        // Adds in long so a large change cannot wrap, then clamps into [-limit, limit]; with a
        // limit of 100, a score of 95 plus 20 becomes 100.
        int nextScore = (int) Math.max(-limit, Math.min(limit, (long) previousScore + scoreChange));
        creditScores.put(loan.borrower(), nextScore);
        // add returns true only when the player was not already marked, so staying at the limit
        // across several loans queues a single medal; falling below clears the mark so a later
        // return earns another.
        if (nextScore >= limit && medalThresholds.add(loan.borrower())) {
            pendingMedals.merge(loan.borrower(), 1, Integer::sum);
        } else if (nextScore < limit) {
            medalThresholds.remove(loan.borrower());
        }
        // Same edge rule at the bottom: jail is queued when the score first reaches -limit, and
        // the mark clears once the score rises above it.
        if (nextScore <= -limit && jailThresholds.add(loan.borrower())) {
            pendingJail.add(loan.borrower());
        } else if (nextScore > -limit) {
            jailThresholds.remove(loan.borrower());
        }
        setDirty();
    }

    /**
     * Returns a copy, so callers cannot alter stored history; an unknown player gives an empty
     * list.
     */
    public List<LoanHistoryEntry> history(UUID player) {
        return List.copyOf(histories.getOrDefault(player, List.of()));
    }

    public int getCreditScore(UUID player) {
        return creditScores.getOrDefault(player, 0);
    }

    /**
     * Clamps like closeLoan and returns the stored value. Unlike closeLoan, it queues jail
     * whenever the result sits at -limit, even if the player was already marked, and withdraws a
     * queued jail when the result is above it. pendingJail is left alone for a player already in
     * prison, and medal marks are not touched.
     */
    public int setCreditScore(UUID player, int score) {
        int limit = MortgageConfig.CREDIT_SCORE_LIMIT.get();
        int appliedScore = Math.max(-limit, Math.min(limit, score));
        creditScores.put(player, appliedScore);
        if (appliedScore <= -limit) {
            jailThresholds.add(player);
            if (!prisoners.containsKey(player)) pendingJail.add(player);
        } else {
            jailThresholds.remove(player);
            if (!prisoners.containsKey(player)) pendingJail.remove(player);
        }
        setDirty();
        return appliedScore;
    }

    /**
     * Wipes history, score, and pending medal and jail state. A credit ban is kept while the
     * player is jailed, so it cannot be lifted mid-sentence this way. Prison, penalty and cap
     * records all stay.
     */
    public void clearCreditHistory(UUID player) {
        histories.remove(player);
        creditScores.remove(player);
        pendingMedals.remove(player);
        pendingJail.remove(player);
        medalThresholds.remove(player);
        jailThresholds.remove(player);
        if (!prisoners.containsKey(player)) creditBanUntil.remove(player);
        setDirty();
    }

    /**
     * Expires a ban lazily: the first check on or after its end day deletes the entry and marks
     * the data dirty. Example: a ban until day 200, checked on day 200, returns false and is
     * removed.
     */
    public boolean isCreditBanned(UUID player, long currentDay) {
        Long until = creditBanUntil.get(player);
        if (until == null) return false;
        if (currentDay >= until) {
            creditBanUntil.remove(player);
            setDirty();
            return false;
        }
        return true;
    }

    /**
     * Read-only counterpart that never removes the entry. A ban until day 200 checked on day 150
     * gives 50; on or after day 200, or with no ban, it gives 0.
     */
    public long creditBanDaysRemaining(UUID player, long currentDay) {
        Long until = creditBanUntil.get(player);
        return until == null || currentDay >= until ? 0 : until - currentDay;
    }

    public boolean isJailed(UUID player) {
        return prisoners.containsKey(player);
    }

    /**
     * Frees a jailed player before the release day and returns false if the player is not jailed.
     * The loan is paid off and closed first, then the prison record is dropped. The ban is reset
     * to 180 days from today, replacing the longer one set at jailing. The player returns in
     * survival mode to the centre of the overworld spawn block, and the half-heart cap record is
     * left in place.
     */
    public boolean releaseEarly(ServerPlayer player, long currentDay) {
        UUID playerId = player.getUUID();
        PrisonRecord prison = prisoners.get(playerId);
        if (prison == null) return false;
        settlePrisonDebt(playerId, currentDay);
        prisoners.remove(playerId);
        creditBanUntil.put(playerId, currentDay + 180);
        setDirty();
        ServerLevel overworld = player.getServer().overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.setGameMode(GameType.SURVIVAL);
        player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.translatable("mortgage.credit.early_release", creditBanDaysRemaining(playerId, currentDay)));
        return true;
    }

    /**
     * Repays the full outstanding total and closes the loan, which records history and moves the
     * score as any closing would; with no loan it does nothing.
     */
    private void settlePrisonDebt(UUID playerId, long currentDay) {
        Loan loan = loans.get(playerId);
        if (loan == null) return;
        loan.repay(loan.total());
        closeLoan(loan, currentDay);
    }

    /**
     * Consumes the queued jail flag, so it returns true once per queueing and marks dirty only
     * when something was removed.
     */
    public boolean takePendingJail(UUID player) {
        boolean pending = pendingJail.remove(player);
        if (pending) setDirty();
        return pending;
    }

    public void queuePendingJail(UUID player) {
        if (pendingJail.add(player)) setDirty();
    }

    /**
     * Hands out every queued medal at once, dropping any that do not fit in the inventory at the
     * player's position. The count is cleared afterwards so none are given twice.
     */
    public void deliverPendingMedals(ServerPlayer player) {
        int count = pendingMedals.getOrDefault(player.getUUID(), 0);
        if (count <= 0) return;
        for (int i = 0; i < count; i++) {
            ItemStack medal = new ItemStack(MortgageContent.CLIENT_DISTINCTION.get());
            if (!player.getInventory().add(medal)) player.drop(medal, false);
        }
        pendingMedals.remove(player.getUUID());
        setDirty();
    }

    /**
     * Restores one heart (2.0 health) and reports whether anything changed; prisoners get nothing.
     * A player still under the post-prison cap has the cap raised, and both cap records are
     * removed once it reaches the maximum recorded at jailing. Otherwise one heart of debt penalty
     * is removed. Example under the cap: current 1.0 and maximum 20.0 give a new cap of 3.0; with
     * a 2-heart penalty on 20.0, the limit stays min(3.0, 16.0) = 3.0.
     */
    public boolean restoreDebtHeart(ServerPlayer player) {
        UUID playerId = player.getUUID();
        if (prisoners.containsKey(playerId)) return false;
        if (halfHeartCaps.contains(playerId)) {
            AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
            if (maxHealth == null) return false;
            // With no cap record, the target maximum falls back to the base max health, but never
            // below 20.0.
            PrisonHealthCap prisonCap = prisonHealthCaps.getOrDefault(playerId,
                    new PrisonHealthCap(1.0D, Math.max(20.0D, maxHealth.getBaseValue())));
            double restoredCap = Math.min(prisonCap.maximumHealth(), prisonCap.currentHealth() + 2.0D);
            if (restoredCap >= prisonCap.maximumHealth()) {
                halfHeartCaps.remove(playerId);
                prisonHealthCaps.remove(playerId);
            } else {
                prisonHealthCaps.put(playerId, new PrisonHealthCap(restoredCap, prisonCap.maximumHealth()));
            }
            double effectiveMaxHealth = restoredCap;
            HealthPenalty currentPenalty = healthPenalties.get(playerId);
            if (currentPenalty != null) {
                // The debt penalty still applies on top of the cap, so the lower of the two limits
                // wins, and it never goes under 1.0.
                effectiveMaxHealth = Math.min(effectiveMaxHealth, Math.max(1.0D,
                        currentPenalty.originalMaxHealth() - currentPenalty.hearts() * 2.0D));
            }
            maxHealth.setBaseValue(effectiveMaxHealth);
            // Heals by the restored heart, but not beyond the new limit.
            player.setHealth(Math.min(player.getHealth() + 2.0F, (float) effectiveMaxHealth));
            setDirty();
            return true;
        }
        HealthPenalty penalty = healthPenalties.get(playerId);
        if (penalty == null || penalty.hearts() <= 0) return false;
        int remainingHearts = penalty.hearts() - 1;
        // Removing the last heart deletes the entry, so the branch below restores the original
        // maximum directly.
        if (remainingHearts == 0) healthPenalties.remove(playerId);
        else healthPenalties.put(playerId, new HealthPenalty(playerId, remainingHearts, penalty.originalMaxHealth()));
        setDirty();
        if (remainingHearts > 0) {
            // Reapplies the smaller penalty; with 2 of 3 hearts left on an original 20.0, the base
            // becomes 16.0.
            applyHealthPenalty(player, healthPenalties.get(player.getUUID()));
        } else {
            AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
            if (maxHealth != null) {
                maxHealth.setBaseValue(penalty.originalMaxHealth());
                player.setHealth(Math.min(player.getHealth() + 2.0F, player.getMaxHealth()));
            }
        }
        return true;
    }

    /**
     * Jails the player once; a repeat call for a current prisoner returns true without rebuilding,
     * and it returns false with nothing changed when the Nether is not loaded. Otherwise it claims
     * the next cell, builds it and confiscates items. It then records a 365-day sentence and a
     * credit ban ending 180 days after release, and starts the half-heart cap from the player's
     * current maximum. Any queued jail and pending request are dropped.
     */
    public boolean incarcerate(ServerPlayer player, long currentDay) {
        if (prisoners.containsKey(player.getUUID())) return true;
        ServerLevel nether = player.getServer().getLevel(Level.NETHER);
        if (nether == null) {
            MortgageMod.LOGGER.error("Cannot incarcerate player {}: Nether dimension is unavailable",
                    player.getGameProfile().getName());
            return false;
        }
        // Cells are laid out in a row along X, 12 blocks apart
        long cellNumber = nextPrisonCell++;
        // Cell n starts at X = 12n (cell 3 at X 36), leaving 7 empty blocks between 5-wide cells;
        // the exact methods throw ArithmeticException instead of wrapping once X leaves the int
        // range.
        int originX = Math.toIntExact(Math.multiplyExact(cellNumber, 12L));
        int originZ = 0;
        BlockPos cell = new BlockPos(originX, 121, originZ);
        // Loads the chunk holding the cell origin before any blocks are placed there.
        nether.getChunkAt(cell);
        buildPrisonCell(nether, originX, originZ, player);
        long releaseDay = currentDay + 365;
        prisoners.put(player.getUUID(), new PrisonRecord(releaseDay, originX, originZ, true));
        // Remembers the maximum health at jailing as the level that restoreDebtHeart later climbs
        // back to.
        prisonHealthCaps.put(player.getUUID(), new PrisonHealthCap(1.0D, player.getMaxHealth()));
        halfHeartCaps.add(player.getUUID());
        creditBanUntil.put(player.getUUID(), releaseDay + 180);
        pendingJail.remove(player.getUUID());
        requests.remove(player.getUUID());
        setDirty();
        // Must come after prisoners.put, because enforcePrison returns at once for a player with
        // no record.
        enforcePrison(player, currentDay);
        player.sendSystemMessage(Component.translatable("mortgage.credit.jailed", releaseDay - currentDay));
        return true;
    }

    /**
     * Builds a 5 by 5 cell: a bedrock floor at Y 121, iron-bar walls on the outer ring from Y 122
     * to 124 with air inside, and an iron-bar roof at Y 125. Two chests, two blocks north of the
     * cell and outside its footprint, receive the player's items.
     */
    private static void buildPrisonCell(ServerLevel nether, int x, int z, ServerPlayer player) {
        for (int dx = 0; dx < 5; dx++) {
            for (int dz = 0; dz < 5; dz++) {
                nether.setBlockAndUpdate(new BlockPos(x + dx, 121, z + dz), Blocks.BEDROCK.defaultBlockState());
                for (int y = 122; y <= 124; y++) {
                    boolean boundary = dx == 0 || dx == 4 || dz == 0 || dz == 4;
                    BlockPos pos = new BlockPos(x + dx, y, z + dz);
                    nether.setBlockAndUpdate(pos, boundary ? Blocks.IRON_BARS.defaultBlockState() : Blocks.AIR.defaultBlockState());
                }
                nether.setBlockAndUpdate(new BlockPos(x + dx, 125, z + dz), Blocks.IRON_BARS.defaultBlockState());
            }
        }
        furnishPrisonCell(nether, x, z);
        BlockPos firstChest = new BlockPos(x + 1, 122, z - 2);
        BlockPos secondChest = new BlockPos(x + 2, 122, z - 2);
        nether.setBlockAndUpdate(firstChest, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH));
        nether.setBlockAndUpdate(secondChest, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH));
        List<ItemStack> confiscated = new ArrayList<>();
        Inventory inventory = player.getInventory();
        collectStacks(inventory.items, confiscated);
        collectStacks(inventory.armor, confiscated);
        collectStacks(inventory.offhand, confiscated);
        inventory.clearContent();
        // The first 27 stacks go into the first chest and the rest into the second, at slot i %
        // 27; the 41 slots of a vanilla inventory fit in the 54 available. If a chest is missing,
        // its stack goes back to the player or is dropped.
        for (int i = 0; i < confiscated.size(); i++) {
            BlockPos chestPos = i < 27 ? firstChest : secondChest;
            if (nether.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
                chest.setItem(i % 27, confiscated.get(i));
                chest.setChanged();
            } else {
                MortgageMod.LOGGER.error("Prison confiscation chest missing at {}", chestPos);
                ItemStack overflow = confiscated.get(i);
                if (!inventory.add(overflow)) player.drop(overflow, false);
            }
        }
    }

    /**
     * Copies each non-empty stack and empties the source by setting its count to 0, so the items
     * then exist only in destination.
     */
    private static void collectStacks(List<ItemStack> source, List<ItemStack> destination) {
        for (ItemStack stack : source) {
            if (!stack.isEmpty()) {
                destination.add(stack.copy());
                stack.setCount(0);
            }
        }
    }

    /**
     * Does nothing for a player without a prison record. Otherwise it places missing fittings
     * once, releases the player on or after the release day, and until then keeps them inside the
     * cell in adventure mode at half a heart.
     */
    public void enforcePrison(ServerPlayer player, long currentDay) {
        PrisonRecord prison = prisoners.get(player.getUUID());
        if (prison == null) return;
        if (!prison.furnished()) {
            ServerLevel nether = player.getServer().getLevel(Level.NETHER);
            if (nether != null) {
                furnishPrisonCell(nether, prison.x(), prison.z());
                prisoners.put(player.getUUID(), new PrisonRecord(prison.releaseDay(), prison.x(), prison.z(), true));
                setDirty();
                prison = prisoners.get(player.getUUID());
            }
        }
        // Release settles any loan and deletes the record, but keeps the credit ban and half-heart
        // cap, so the player leaves with reduced health.
        if (currentDay >= prison.releaseDay()) {
            settlePrisonDebt(player.getUUID(), currentDay);
            prisoners.remove(player.getUUID());
            setDirty();
            ServerLevel overworld = player.getServer().overworld();
            BlockPos spawn = overworld.getSharedSpawnPos();
            player.setGameMode(GameType.SURVIVAL);
            player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, player.getYRot(), player.getXRot());
            player.sendSystemMessage(Component.translatable("mortgage.credit.released", creditBanDaysRemaining(player.getUUID(), currentDay)));
            return;
        }
        ServerLevel nether = player.getServer().getLevel(Level.NETHER);
        if (nether == null) {
            MortgageMod.LOGGER.error("Cannot enforce prison for {}: Nether dimension is unavailable",
                    player.getGameProfile().getName());
            return;
        }
        // Teleports the player back when they are in another dimension or more than 2 blocks
        // (squared distance 4) from the floor centre of the cell, at X and Z offset 2.5 from the
        // origin.
        if (player.level() != nether || player.distanceToSqr(prison.x() + 2.5, 122.0, prison.z() + 2.5) > 4.0) {
            player.teleportTo(nether, prison.x() + 2.5, 122.0, prison.z() + 2.5, player.getYRot(), player.getXRot());
        }
        if (player.gameMode.getGameModeForPlayer() != GameType.ADVENTURE) player.setGameMode(GameType.ADVENTURE);
        enforceHalfHeartCap(player);
    }

    /**
     * Forces base max health and current health down to 1.0, half a heart; the checks avoid
     * rewriting values already in place.
     */
    private void enforceHalfHeartCap(ServerPlayer player) {
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null && maxHealth.getBaseValue() != 1.0D) maxHealth.setBaseValue(1.0D);
        if (player.getHealth() > 1.0F) player.setHealth(1.0F);
    }

    /**
     * Places a gray bed in the inner north-west corner with its head one block south, plus a
     * cauldron and a barrel topped by a standing lantern along the east side.
     */
    private static void furnishPrisonCell(ServerLevel nether, int x, int z) {
        BlockPos floor = new BlockPos(x + 1, 122, z + 1);
        BlockPos head = floor.relative(Direction.SOUTH);
        // The head is placed with client updates only and the foot with full updates after it, so
        // a neighbour update cannot break the lone head before its other half exists.
        nether.setBlock(head, Blocks.GRAY_BED.defaultBlockState()
                .setValue(BedBlock.FACING, Direction.SOUTH)
                .setValue(BedBlock.PART, BedPart.HEAD), Block.UPDATE_CLIENTS);
        nether.setBlock(floor, Blocks.GRAY_BED.defaultBlockState()
                .setValue(BedBlock.FACING, Direction.SOUTH)
                .setValue(BedBlock.PART, BedPart.FOOT), Block.UPDATE_ALL);
        BlockPos toilet = new BlockPos(x + 3, 122, z + 1);
        nether.setBlockAndUpdate(toilet, Blocks.CAULDRON.defaultBlockState());
        BlockPos table = new BlockPos(x + 3, 122, z + 3);
        nether.setBlockAndUpdate(table, Blocks.BARREL.defaultBlockState());
        nether.setBlockAndUpdate(table.above(), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, false));
    }

    /**
     * True only for the two chest positions of a current prisoner's cell in the Nether; once a
     * prisoner is released, their chests no longer match.
     */
    public boolean isPrisonChest(ServerLevel level, BlockPos pos) {
        if (!level.dimension().equals(Level.NETHER)) return false;
        for (PrisonRecord prison : prisoners.values()) {
            if (pos.getY() == 122 && pos.getZ() == prison.z() - 2
                    && (pos.getX() == prison.x() + 1 || pos.getX() == prison.x() + 2)) return true;
        }
        return false;
    }

    /**
     * Covers the whole 5 by 5 by 5 cell from Y 121 to 125 plus both chest positions, checking each
     * current prisoner's record in turn.
     */
    public boolean isPrisonStructure(ServerLevel level, BlockPos pos) {
        if (!level.dimension().equals(Level.NETHER)) return false;
        for (PrisonRecord prison : prisoners.values()) {
            boolean cell = pos.getX() >= prison.x() && pos.getX() <= prison.x() + 4
                    && pos.getZ() >= prison.z() && pos.getZ() <= prison.z() + 4
                    && pos.getY() >= 121 && pos.getY() <= 125;
            boolean chest = pos.getY() == 122 && pos.getZ() == prison.z() - 2
                    && (pos.getX() == prison.x() + 1 || pos.getX() == prison.x() + 2);
            if (cell || chest) return true;
        }
        return false;
    }

    /**
     * Returns the live values of the loan map rather than a copy; callers must not put, remove or
     * close loans while iterating it, or the HashMap view throws ConcurrentModificationException.
     */
    public Iterable<Loan> all() {
        return loans.values();
    }

    public LoanRequest getRequest(UUID borrower) {
        return requests.get(borrower);
    }

    /**
     * Filters all requests by lender; toList gives an unmodifiable list, which is empty when none
     * match.
     */
    public List<LoanRequest> requestsFor(UUID lender) {
        return requests.values().stream().filter(request -> request.lender().equals(lender)).toList();
    }

    public void putRequest(LoanRequest request) {
        requests.put(request.borrower(), request);
        setDirty();
    }

    public void removeRequest(UUID borrower) {
        requests.remove(borrower);
        setDirty();
    }

    public void queueLoanAttemptNotification(UUID owner) {
        pendingLoanAttemptNotifications.add(owner);
        setDirty();
    }

    /**
     * Returns true only if a notice was queued, and marks dirty only then.
     */
    public boolean consumeLoanAttemptNotification(UUID owner) {
        boolean removed = pendingLoanAttemptNotifications.remove(owner);
        if (removed) setDirty();
        return removed;
    }

    /**
     * Adds one heart of debt penalty and returns true only if the penalty grew. The penalty is
     * capped so at least 1.0 maximum health remains, then applied along with any prison or
     * post-prison cap. The first penalty takes its original maximum from the post-prison cap when
     * one exists. Example: an original 20.0 allows ceil(19 / 2) = 10 hearts, and the tenth gives
     * max(1, 20 − 20) = 1.0, so an eleventh call returns false.
     */
    public boolean applyHealthPenalty(ServerPlayer player) {
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) return false;
        HealthPenalty penalty = healthPenalties.get(player.getUUID());
        if (penalty == null) {
            PrisonHealthCap prisonCap = prisonHealthCaps.get(player.getUUID());
            penalty = new HealthPenalty(player.getUUID(), 0, prisonCap != null ? prisonCap.maximumHealth() : maxHealth.getBaseValue());
        }
        int maxHearts = (int) Math.ceil(Math.max(0.0, penalty.originalMaxHealth() - 1.0) / 2.0);
        int hearts = Math.min(maxHearts, penalty.hearts() + 1);
        if (hearts != penalty.hearts()) {
            penalty = new HealthPenalty(player.getUUID(), hearts, penalty.originalMaxHealth());
            healthPenalties.put(player.getUUID(), penalty);
            setDirty();
            applyHealthPenalty(player, penalty);
            // Runs after the penalty so a jailed or still-capped player cannot gain health from
            // the recalculated maximum.
            enforceHealthCaps(player);
            return true;
        } else {
            applyHealthPenalty(player, penalty);
            enforceHealthCaps(player);
            return false;
        }
    }

    /**
     * Reapplies stored limits without changing them: the post-prison cap if the player has one,
     * otherwise any debt penalty; nothing is added.
     */
    public void restoreHealthPenalty(ServerPlayer player) {
        if (halfHeartCaps.contains(player.getUUID())) {
            enforceRestoredPrisonHealthCap(player);
            return;
        }
        HealthPenalty penalty = healthPenalties.get(player.getUUID());
        if (penalty != null) applyHealthPenalty(player, penalty);
    }

    /**
     * Same as the cap branch of restoreHealthPenalty, but skipped for prisoners, whose limit
     * enforcePrison handles.
     */
    public void enforcePermanentHalfHeartCap(ServerPlayer player) {
        if (halfHeartCaps.contains(player.getUUID()) && !prisoners.containsKey(player.getUUID())) {
            enforceRestoredPrisonHealthCap(player);
        }
    }

    /**
     * Prisoners are held at 1.0, released players still on the cap get the restored cap, and all
     * others are left unchanged.
     */
    private void enforceHealthCaps(ServerPlayer player) {
        UUID playerId = player.getUUID();
        if (prisoners.containsKey(playerId)) {
            enforceHalfHeartCap(player);
        } else if (halfHeartCaps.contains(playerId)) {
            enforceRestoredPrisonHealthCap(player);
        }
    }

    /**
     * Sets maximum health to the cap's current value, lowered further by any debt penalty. With no
     * cap record, it creates and saves one at 1.0 rising to 20.0. Example: a cap of 5.0 and a
     * one-heart penalty on 20.0 give min(5.0, 18.0) = 5.0.
     */
    private void enforceRestoredPrisonHealthCap(ServerPlayer player) {
        UUID playerId = player.getUUID();
        PrisonHealthCap prisonCap = prisonHealthCaps.get(playerId);
        if (prisonCap == null) {
            prisonCap = new PrisonHealthCap(1.0D, 20.0D);
            prisonHealthCaps.put(playerId, prisonCap);
            setDirty();
        }
        double maximum = prisonCap.currentHealth();
        HealthPenalty penalty = healthPenalties.get(playerId);
        if (penalty != null) {
            maximum = Math.min(maximum, Math.max(1.0D, penalty.originalMaxHealth() - penalty.hearts() * 2.0D));
        }
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null && maxHealth.getBaseValue() != maximum) maxHealth.setBaseValue(maximum);
        if (player.getHealth() > maximum) player.setHealth((float) maximum);
    }

    /**
     * Sets base max health to the original maximum minus 2.0 per heart, never below 1.0, then
     * trims current health to the new maximum. Example: an original 20.0 with 3 hearts gives 14.0.
     */
    private static void applyHealthPenalty(ServerPlayer player, HealthPenalty penalty) {
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) return;
        double reducedMaxHealth = Math.max(1.0D, penalty.originalMaxHealth() - penalty.hearts() * 2.0D);
        maxHealth.setBaseValue(reducedMaxHealth);
        player.setHealth(Math.min(player.getHealth(), player.getMaxHealth()));
    }

    /**
     * One jailed player's sentence end day, cell origin X and Z (the floor is always at Y 121),
     * and whether the fittings have been placed.
     */
    private record PrisonRecord(long releaseDay, int x, int z, boolean furnished) {
        private CompoundTag save(UUID player) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Player", player);
            tag.putLong("ReleaseDay", releaseDay);
            tag.putInt("X", x);
            tag.putInt("Z", z);
            tag.putBoolean("Furnished", furnished);
            return tag;
        }
    }

    /**
     * Post-prison health cap: the limit now in force and the maximum it climbs back to, at which
     * point the cap is dropped.
     */
    private record PrisonHealthCap(double currentHealth, double maximumHealth) {
        private CompoundTag save(UUID player) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Player", player);
            tag.putDouble("CurrentHealth", currentHealth);
            tag.putDouble("MaximumHealth", maximumHealth);
            return tag;
        }
    }

    /**
     * Debt penalty in hearts, each taking 2.0 health off the maximum the player had before the
     * first heart.
     */
    private record HealthPenalty(UUID player, int hearts, double originalMaxHealth) {
        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Player", player);
            tag.putInt("Hearts", hearts);
            tag.putDouble("OriginalMaxHealth", originalMaxHealth);
            return tag;
        }
    }

    /**
     * A pending loan request; paymentAccount defaults to the borrower both in the shorter
     * constructor and in load when the tag lacks that key.
     */
    public record LoanRequest(UUID borrower, UUID lender, long amount, int termDays, int paymentCount, long requestedDay, UUID paymentAccount) {
        public LoanRequest(UUID borrower, UUID lender, long amount, int termDays, int paymentCount, long requestedDay) {
            this(borrower, lender, amount, termDays, paymentCount, requestedDay, borrower);
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Borrower", borrower); tag.putUUID("Lender", lender);
            tag.putLong("Amount", amount); tag.putInt("TermDays", termDays);
            tag.putInt("PaymentCount", paymentCount); tag.putLong("RequestedDay", requestedDay);
            tag.putUUID("PaymentAccount", paymentAccount);
            return tag;
        }

        private static LoanRequest load(CompoundTag tag) {
            return new LoanRequest(tag.getUUID("Borrower"), tag.getUUID("Lender"), tag.getLong("Amount"),
                    tag.getInt("TermDays"), tag.getInt("PaymentCount"), tag.getLong("RequestedDay"),
                    tag.hasUUID("PaymentAccount") ? tag.getUUID("PaymentAccount") : tag.getUUID("Borrower"));
        }
    }
}
