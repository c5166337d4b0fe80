package com.peldavik.rimcraft.entity;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

/**
 * Lets a player carry a downed colonist: pick them up, lay them in a bed, or
 * put them down in place.
 *
 * Carrying uses vanilla's passenger riding (startRiding/stopRiding), the same
 * mechanism as the corpse carry.
 */
public final class PlayerCarry {
    private PlayerCarry() {}

    @Nullable
    public static ColonistEntity carried(Player player) {
        for (Entity e : player.m_20197_()) {
            if (e instanceof ColonistEntity c) return c;
        }
        return null;
    }

    /** Puts a downed colonist on the player's back. Only when the player carries nothing. */
    public static boolean pickUp(ServerPlayer player, ColonistEntity c) {
        // Requires a downed colonist that is not riding anything, and a player with no passengers
        // at all, so a carried corpse also blocks this.
        if (!c.isDowned() || c.m_20159_() || carried(player) != null
                || !player.m_20197_().isEmpty()) return false;
        // Leaves the bed before mounting.
        if (c.m_5803_()) c.m_5796_(); // get them out of bed first
        // On failure, nothing has been changed except leaving the bed.
        if (!c.m_7998_(player, true)) return false;
        sync(player);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11678_, SoundSource.PLAYERS, 0.8f, 0.8f);
        player.m_5661_(Component.m_237110_("rimcraft.carry.picked_up", c.m_7755_())
                .m_130940_(ChatFormatting.YELLOW), true);
        com.peldavik.rimcraft.dialogue.Dialogue.say(c, "carried_by_player");
        return true;
    }

    /** Carrying a colonist + right-clicked a bed → lay them in it. */
    public static boolean putInBed(ServerPlayer player, BlockPos clicked) {
        ColonistEntity c = carried(player);
        if (c == null) return false;
        BlockState st = player.m_9236_().m_8055_(clicked);
        if (!(st.m_60734_() instanceof BedBlock)) return false;
        // A foot click steps one block along the bed's facing to reach the head. A head click is
        // used as is.
        BlockPos head = st.m_61143_(BedBlock.f_49440_) == BedPart.HEAD ? clicked
                : clicked.m_121945_(st.m_61143_(BedBlock.f_54117_));
        BlockState hs = player.m_9236_().m_8055_(head);
        // An occupied bed is accepted only when freeOrFix reports it free. A refused click is
        // still consumed.
        if (!(hs.m_60734_() instanceof BedBlock) || (hs.m_61143_(BedBlock.f_49441_)
                && !com.peldavik.rimcraft.perception.BedOwners
                        .freeOrFix(player.m_9236_(), head))) {
            player.m_5661_(Component.m_237115_("rimcraft.carry.bed_taken")
                    .m_130940_(ChatFormatting.RED), true);
            return true; // we used the click
        }
        // The colonist dismounts before sleeping.
        c.m_8127_();
        sync(player);
        c.m_5802_(head);
        // an unowned bed becomes theirs if they have none yet; done before the thanks
        if (c.ownedBed == null && com.peldavik.rimcraft.perception.BedOwners
                .ownerOf(player.m_9236_(), head) == null) {
            c.claimBed(head);
        }
        thank(player, c);
        player.m_5661_(Component.m_237110_("rimcraft.carry.in_bed", c.m_7755_())
                .m_130940_(ChatFormatting.GREEN), true);
        return true;
    }

    /** Carrying a colonist + putting down somewhere → rest them in place. */
    public static boolean putDown(ServerPlayer player, BlockPos at) {
        ColonistEntity c = carried(player);
        if (c == null) return false;
        c.m_8127_();
        sync(player);
        // Centres the colonist on the block's x and z.
        c.m_6021_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        c.pullFree();
        player.m_5661_(Component.m_237110_("rimcraft.carry.put_down", c.m_7755_())
                .m_130940_(ChatFormatting.YELLOW), true);
        return true;
    }

    /** The colonist remembers being rescued and thanks the player. */
    private static void thank(ServerPlayer player, ColonistEntity c) {
        // The memory is tied to this player's UUID and current name.
        c.thoughts.gainMemory("rimcraft:rescued_me", 0, player.m_20148_(),
                player.m_7755_().getString());
        com.peldavik.rimcraft.dialogue.Dialogue.say(c, "rescue_thanks_player");
        player.m_9236_().m_5594_(null, c.m_20183_(), SoundEvents.f_11678_, SoundSource.PLAYERS, 0.6f, 1.1f);
    }

    /** Sends the player's passenger list to their own client. */
    private static void sync(ServerPlayer player) {
        player.f_8906_.m_9829_(new ClientboundSetPassengersPacket(player));
    }
}
