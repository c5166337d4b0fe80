/*
 * Carries a storage block's rules (position, mode, item limits and an open flag) from server to
 * client, where `ClientPackets` shows them. Changes go the other way as `Edit` packets. On the
 * server, `Edit.handle` checks the sender and the block, applies one change to the rule from
 * `ChestRules`, clears `LinkedStorage` caches, and answers with a fresh snapshot built by `of`.
 * That round trip keeps the editing player's view in step after every accepted change.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.client.ClientPackets;
import com.peldavik.rimcraft.work.ChestRules;
import com.peldavik.rimcraft.work.LinkedStorage;
import com.peldavik.rimcraft.work.Storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Stockpile rules in both directions. Server -> client is a one-way snapshot.
 * Client -> server is an {@link Edit}: a single validated change, applied only
 * when the sender is within reach of a storage block at that position.
 */
public record ChestRulesPacket(BlockPos pos, ChestRules.Mode mode, Map<String, Integer> items, boolean open) {

    /**
     * The item map is copied into a new `LinkedHashMap`, so the packet keeps the contents and
     * order the rule had at this moment.
     */
    public static ChestRulesPacket of(ServerLevel level, BlockPos pos, boolean open) {
        ChestRules.Rule r = ChestRules.get(level).view(level, pos);
        return new ChestRulesPacket(pos, r.mode, new LinkedHashMap<>(r.items), open);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130068_(mode);
        // Item limits go out as string keys with int values; `read` collects them into a
        // `LinkedHashMap`, so the client sees them in the order they were sent.
        buf.m_236831_(items, FriendlyByteBuf::m_130070_, FriendlyByteBuf::m_130130_);
        buf.writeBoolean(open);
    }

    /**
     * Reads fields in exactly the order `write` puts them: position, mode, item map, open flag.
     */
    public static ChestRulesPacket read(FriendlyByteBuf buf) {
        return new ChestRulesPacket(buf.m_130135_(), buf.m_130066_(ChestRules.Mode.class),
                buf.m_236841_(LinkedHashMap::new, FriendlyByteBuf::m_130277_, FriendlyByteBuf::m_130242_),
                buf.readBoolean());
    }

    /**
     * Applied only on the client; a server receiving this record does nothing with it.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPackets.chestRules(this));
    }

    /** One validated rule change from the management GUI. */
    public record Edit(BlockPos pos, Action action, String item, int value) {
        /**
         * `MODE` uses `value` as a mode index, `ADD` and `REMOVE` use `item`, and `MAX` uses both
         * `item` and `value`.
         */
        public enum Action { MODE, ADD, REMOVE, MAX }

        public void write(FriendlyByteBuf buf) {
            buf.m_130064_(pos);
            buf.m_130068_(action);
            buf.m_130070_(item);
            buf.m_130130_(value);
        }

        public static Edit read(FriendlyByteBuf buf) {
            return new Edit(buf.m_130135_(), buf.m_130066_(Action.class), buf.m_130277_(), buf.m_130242_());
        }

        /**
         * The change is applied only after every check has passed, so an out-of-reach sender or a
         * position no longer holding storage never reaches `ChestRules.edit`.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sp = ctx.get().getSender();
            // With no sending player or a non-server level there is nothing to validate against,
            // so the packet is dropped.
            if (sp == null || !(sp.m_9236_() instanceof ServerLevel sl)) return;
            // reach check (12-block radius)
            if (sp.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > 144) return;
            // the position must still hold a storage block
            if (!Storage.isBox(sl.m_7702_(pos))) return;

            ChestRules.Rule r = ChestRules.get(sl).edit(sl, pos);
            switch (action) {
                // The index is clamped into the mode array, so a value of -3 picks the first mode
                // and 99 picks the last.
                case MODE -> r.mode = ChestRules.Mode.values()[Math.max(0,
                        Math.min(ChestRules.Mode.values().length - 1, value))];
                case ADD -> {
                    // Only ids present in the item registry are added; `putIfAbsent` starts them
                    // at 0 and leaves any existing limit unchanged.
                    if (ForgeRegistries.ITEMS.containsKey(ResourceLocation.m_135820_(item)))
                        r.items.putIfAbsent(item, 0);
                }
                // Removing an item with no rule is a no-op.
                case REMOVE -> r.items.remove(item);
                case MAX -> {
                    // Limits are set only for items already listed and are clamped to 0..100000,
                    // so 250000 is stored as 100000 and -5 as 0.
                    if (r.items.containsKey(item))
                        r.items.put(item, Math.max(0, Math.min(100_000, value)));
                }
            }
            LinkedStorage.clearAll(); // rules changed; drop cached storage links
            // send the updated rules back to the editing player
            RimNetwork.toPlayer(sp, ChestRulesPacket.of(sl, pos, false));
        }
    }
}
