/*
 * Builds, encodes and delivers the colony tablet's row list from server to client. build first
 * walks the colonists from ColonyTabletItem.colonistsNear and then the dead colonists stored for
 * the player's level, turning each one into an Entry. write and read then move the open flag and
 * the entries field by field. handle passes the decoded packet to ClientPackets.colonyList on the
 * client. write and read must list the same fields in the same order with the same types, because
 * nothing in the stream names a field.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.client.ClientPackets;
import com.peldavik.rimcraft.colony.DeadColonists;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.combat.HostilityResponse;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.item.ColonyTabletItem;
import com.peldavik.rimcraft.mind.mental.MentalBreak;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The colonist list for the colony tablet: id, name, mood, activity, vitality
 * of the colonists near the player, plus a row for each unburied dead colonist.
 */
public record ColonyListPacket(List<Entry> entries, boolean open) {

    /**
     * One tablet row, the same shape for living and dead colonists; dead rows fill the fields they
     * have no data for with zero, false, empty strings, IGNORE and all-zero skill arrays. read
     * depends on this component order, since it calls the constructor directly.
     */
    public record Entry(int entityId, String name, int mood, String activity,
                        float health, boolean drafted, HostilityResponse hostility,
                        boolean armed, boolean selected, int distance,
                        boolean chop, boolean haul, float weariness, boolean onBreak,
                        String schedule, boolean doctor,
                        byte[] skills, byte[] passions, String mental,
                        boolean fish, boolean cook, boolean mine, boolean farm,
                        boolean build, boolean soldier, byte dead, long pos,
                        boolean firefight, boolean bedRest, java.util.UUID who,
                        boolean craft) {
        /** 0 alive, 1 dead-unburied, 2 buried. */
        public boolean isDead() { return dead != 0; }
    }

    /**
     * The selection set comes from the tablet stack, so a colonist is marked selected only when
     * its m_20148_() value is in that set; living rows are added first and dead rows after them.
     */
    public static ColonyListPacket build(ServerPlayer player, ItemStack tablet, boolean open) {
        Set<java.util.UUID> selected = ColonyTabletItem.selected(tablet);
        List<Entry> list = new ArrayList<>();
        for (ColonistEntity c : ColonyTabletItem.colonistsNear(player)) {
            var skillList = Skills.Skill.values();
            // Both arrays are indexed by Skill ordinal and sized to the enum, so adding a skill
            // grows them; each level and each passion's ordinal is narrowed to a byte.
            byte[] levels = new byte[skillList.length];
            byte[] passions = new byte[skillList.length];
            for (var s : skillList) {
                levels[s.ordinal()] = (byte) c.skills.level(s);
                passions[s.ordinal()] = (byte) c.skills.passion(s).ordinal();
            }
            // With no current mental break, mb is null and the row carries an empty mental string
            // instead of a key.
            MentalBreak mb = c.mental.state();
            // health is the quotient of m_21223_() and m_21233_(), so 15 over 20 gives 0.75; the
            // distance value goes through Math.round to a whole int, and dead is 0 for every
            // living row.
            list.add(new Entry(c.m_19879_(), c.m_7755_().getString(),
                c.getSyncedMood(), c.getActivity(), c.m_21223_() / c.m_21233_(),
                c.combat.isDrafted(), c.combat.response, Gear.carriesWeapon(c),
                selected.contains(c.m_20148_()),
                Math.round(c.m_20270_(player)), c.work.chop, c.work.haul,
                c.work.weariness, c.work.onBreak, c.schedule.save(), c.work.doctor,
                levels, passions, mb == null ? "" : mb.langKey(),
                c.work.fish, c.work.cook, c.work.mine, c.work.farm, c.work.build, c.work.soldier,
                (byte) 0, c.m_20183_().m_121878_(), c.work.firefight,
                c.work.bedRest, c.m_20148_(), c.work.craft));
        }
        // Unburied dead colonists get a row too, pointing at their body while it is loaded.
        int skillN = Skills.Skill.values().length;
        // Records come from the DeadColonists store of the player's level.
        for (var d : DeadColonists.get(player.m_284548_()).all()) {
            if (d.buried) continue; // they're in the tomb now - off the dashboard
            // With no body UUID, or no entity found for it, the row falls back to the stored d.pos
            // and sends -1 as entityId.
            Entity body = d.body == null ? null : player.m_284548_().m_8791_(d.body);
            BlockPos at = body != null ? body.m_20183_() : d.pos;
            // Distance is the rounded square root of at.m_123331_ of the player's position, so 30
            // becomes about 5.48 and then 5; buried records were skipped above, so the dead byte
            // here comes out as 1.
            list.add(new Entry(body != null ? body.m_19879_() : -1, d.name, 0, "",
                0, false, HostilityResponse.IGNORE, false, false,
                (int) Math.round(Math.sqrt(at.m_123331_(player.m_20183_()))),
                false, false, 0, false, "", false,
                new byte[skillN], new byte[skillN], "",
                false, false, false, false, false, false, (byte) (d.buried ? 2 : 1), at.m_121878_(), false, false, d.who, false));
        }
        // open travels with the list unchanged, so the client gets back whatever flag the caller
        // passed.
        return new ColonyListPacket(list, open);
    }

    /**
     * open is written first and the entries follow as a collection; each call in the lambda must
     * match the read at the same position in read.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(open);
        buf.m_236828_(entries, (b, e) -> {
            b.m_130130_(e.entityId); b.m_130070_(e.name); b.m_130130_(e.mood);
            b.m_130070_(e.activity); b.writeFloat(e.health); b.writeBoolean(e.drafted);
            b.m_130068_(e.hostility); b.writeBoolean(e.armed); b.writeBoolean(e.selected);
            b.m_130130_(e.distance); b.writeBoolean(e.chop); b.writeBoolean(e.haul);
            b.writeFloat(e.weariness); b.writeBoolean(e.onBreak); b.m_130070_(e.schedule);
            b.writeBoolean(e.doctor);
            b.m_130087_(e.skills); b.m_130087_(e.passions);
            b.m_130070_(e.mental);
            b.writeBoolean(e.fish);
            b.writeBoolean(e.cook);
            b.writeBoolean(e.mine);
            b.writeBoolean(e.farm);
            b.writeBoolean(e.build);
            b.writeBoolean(e.soldier);
            b.writeByte(e.dead);
            b.writeLong(e.pos);
            b.writeBoolean(e.firefight); b.writeBoolean(e.bedRest);
            b.m_130077_(e.who);
            b.writeBoolean(e.craft);
        });
    }

    /**
     * Java evaluates constructor arguments left to right, so this one expression consumes fields
     * in exactly the sequence write emits them; adding a field means inserting its read at the
     * matching argument position.
     */
    public static ColonyListPacket read(FriendlyByteBuf buf) {
        boolean open = buf.readBoolean();
        List<Entry> list = buf.m_236845_(b -> new Entry(b.m_130242_(), b.m_130277_(),
            b.m_130242_(), b.m_130277_(), b.readFloat(), b.readBoolean(),
            b.m_130066_(HostilityResponse.class), b.readBoolean(), b.readBoolean(),
            b.m_130242_(), b.readBoolean(), b.readBoolean(), b.readFloat(),
            b.readBoolean(), b.m_130277_(), b.readBoolean(), b.m_130052_(), b.m_130052_(),
            b.m_130277_(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean(),
            b.readBoolean(), b.readBoolean(), b.readByte(), b.readLong(), b.readBoolean(), b.readBoolean(), b.m_130259_(), b.readBoolean()));
        return new ColonyListPacket(list, open);
    }

    /**
     * The lambda runs only when the current dist is CLIENT, and ctx is not consulted.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPackets.colonyList(this));
    }
}
