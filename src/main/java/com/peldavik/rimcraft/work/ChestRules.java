package com.peldavik.rimcraft.work;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

/** Per-chest storage rules, saved with the level. Both halves of a double chest share one rule. */
public class ChestRules extends SavedData {

    /**
     * A rule in NONE mode counts as no rule, so its list and limits have no effect until the mode
     * changes.
     */
    public enum Mode { NONE, WHITE, BLACK }

    /** One chest's rule. WHITE accepts only the listed ids; BLACK refuses them. */
    public static final class Rule {
        public Mode mode = Mode.NONE;
        /** id -> most allowed in the chest. 0 or less means no limit. */
        public final Map<String, Integer> items = new LinkedHashMap<>();

        /**
         * A NONE rule that still lists items is not empty, so its list is saved for when the mode
         * is set again.
         */
        public boolean empty() {
            return mode == Mode.NONE && items.isEmpty();
        }

        public boolean lists(ItemStack stack) {
            return items.containsKey(idOf(stack));
        }
    }

    private static final String NAME = "rimcraft_chest_rules";
    /** Packed chest position -> rule. Double chests use the half with the lower packed position. */
    private final Map<Long, Rule> rules = new HashMap<>();

    public static ChestRules get(ServerLevel level) {
        return level.m_8895_().m_164861_(ChestRules::load, ChestRules::new, NAME);
    }

    public static String idOf(ItemStack stack) {
        // String.valueOf turns an unregistered item into "null" instead of throwing.
        return String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    /** Double chests resolve to the half with the lower packed position, so both sides mean the same rule. */
    public static BlockPos key(Level level, BlockPos pos) {
        BlockState st = level.m_8055_(pos);
        if (st.m_60734_() instanceof ChestBlock && st.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
            BlockPos mate = pos.m_121945_(ChestBlock.m_51584_(st));
            // The partner is used only if it is the same chest block and packs lower. A half whose
            // partner is gone keys on its own position.
            if (level.m_8055_(mate).m_60713_(st.m_60734_()) && mate.m_121878_() < pos.m_121878_()) return mate.m_7949_();
        }
        return pos.m_7949_();
    }

    @Nullable
    public Rule rule(Level level, BlockPos pos) {
        Rule r = rules.get(key(level, pos).m_121878_());
        return r == null || r.mode == Mode.NONE ? null : r;
    }

    /** The rule to change, created if missing; marks the data dirty. */
    public Rule edit(Level level, BlockPos pos) {
        // The data is marked dirty before the caller changes the returned rule, so those changes
        // are saved with it.
        m_77762_();
        return rules.computeIfAbsent(key(level, pos).m_121878_(), k -> new Rule());
    }

    public Rule view(Level level, BlockPos pos) {
        Rule r = rules.get(key(level, pos).m_121878_());
        // The new Rule is not stored, so changes made to it are lost. Use edit() to keep a change.
        return r == null ? new Rule() : r;
    }

    /** Drops the chest's rule. */
    public void forget(Level level, BlockPos pos) {
        // The data is marked dirty only when a rule was actually removed.
        if (rules.remove(key(level, pos).m_121878_()) != null) m_77762_();
    }

    public boolean wants(Level level, BlockPos pos, ItemStack stack) { // a WHITE chest lists this id
        Rule r = rule(level, pos);
        return r != null && r.mode == Mode.WHITE && r.lists(stack);
    }

    /** How many of `stack` this chest accepts. */
    public int allowed(Level level, BlockPos pos, @Nullable IItemHandler h, ItemStack stack) {
        Rule r = rule(level, pos);
        // With no rule, or for an empty stack, the whole stack is allowed.
        if (r == null || stack.m_41619_()) return stack.m_41613_();
        boolean listed = r.lists(stack);
        if (r.mode == Mode.BLACK) return listed ? 0 : stack.m_41613_();
        if (!listed) return 0;          // WHITE: only listed ids get in
        int allow = r.items.getOrDefault(idOf(stack), 0);
        if (allow <= 0) return stack.m_41613_();  // no limit set
        int have = 0;
        if (h != null) {
            for (int i = 0; i < h.getSlots(); i++) {
                if (h.getStackInSlot(i).m_150930_(stack.m_41720_())) have += h.getStackInSlot(i).m_41613_();
            }
        }
        // For example, with a limit of 64 and 50 already in the chest, a stack of 32 gets 14 in. A
        // null handler counts as an empty chest.
        return Math.max(0, Math.min(stack.m_41613_(), allow - have));
    }

    public static int allowedIn(Level level, BlockPos pos, @Nullable IItemHandler h, ItemStack stack) {
        // On a client level no rules apply, so everything is allowed.
        return level instanceof ServerLevel sl ? get(sl).allowed(level, pos, h, stack) : stack.m_41613_();
    }

    public static boolean wantedIn(Level level, BlockPos pos, ItemStack stack) {
        return level instanceof ServerLevel sl && get(sl).wants(level, pos, stack);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        rules.forEach((pos, rule) -> {
            // Empty rules are not written, so they disappear on the next load.
            if (rule.empty()) return; // empty rules aren't saved
            CompoundTag t = new CompoundTag();
            t.m_128356_("pos", pos);
            t.m_128359_("mode", rule.mode.name());
            CompoundTag cs = new CompoundTag();
            rule.items.forEach(cs::m_128405_);
            t.m_128365_("items", cs);
            list.add(t);
        });
        tag.m_128365_("rules", list);
        return tag;
    }

    private static ChestRules load(CompoundTag tag) {
        ChestRules cr = new ChestRules();
        // Type 10 is the NBT compound tag.
        for (Tag t : tag.m_128437_("rules", 10)) {
            CompoundTag c = (CompoundTag) t;
            Rule rule = new Rule();
            try {
                // An unknown mode name loads as NONE but keeps its item list.
                rule.mode = Mode.valueOf(c.m_128461_("mode"));
            } catch (IllegalArgumentException e) {
                rule.mode = Mode.NONE;
            }
            CompoundTag cs = c.m_128469_("items");
            for (String k : cs.m_128431_()) rule.items.put(k, cs.m_128451_(k));
            // If two entries share a position, the later one wins.
            cr.rules.put(c.m_128454_("pos"), rule);
        }
        return cr;
    }
}
