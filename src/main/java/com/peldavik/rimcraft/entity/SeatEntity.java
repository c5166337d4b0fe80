package com.peldavik.rimcraft.entity;

import com.peldavik.rimcraft.registry.RimEntities;
import com.peldavik.rimcraft.work.Furniture;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Invisible single-occupant seat placed in a chair's block space. Players and
 * colonists ride it while sitting; it removes itself once it is empty or the
 * chair is gone.
 */
public class SeatEntity extends Entity {

    public SeatEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Seats {@code pawn} at {@code chair}. Returns false if it isn't a free chair. */
    public static boolean sit(LivingEntity pawn, BlockPos chair) {
        Level level = pawn.m_9236_();
        // Checked before spawning, so no seat is created for a non-chair or a taken chair.
        if (!Furniture.isChair(level.m_8055_(chair)) || occupied(level, chair)) return false;
        SeatEntity seat = new SeatEntity(RimEntities.SEAT.get(), level);
        // Centred horizontally in the chair block, at the block's base height.
        seat.m_6034_(chair.m_123341_() + 0.5, chair.m_123342_(), chair.m_123343_() + 0.5);
        level.m_7967_(seat);
        // If mounting fails, the freshly spawned seat is discarded at once instead of lingering
        // until its next tick.
        if (!pawn.m_7998_(seat, true)) {
            seat.m_146870_();
            return false;
        }
        // Turn the pawn to the chair's facing.
        Direction facing = Furniture.chairFacing(level.m_8055_(chair));
        // Chairs without a facing leave the pawn's rotation unchanged.
        if (facing != null) {
            float y = facing.m_122435_();
            pawn.m_146922_(y);
            pawn.m_5616_(y);
            pawn.f_20883_ = y;
        }
        return true;
    }

    /** Stands a pawn up out of its seat (no-op when it isn't seated). */
    public static void stand(ColonistEntity pawn) {
        // Only leaves seats, so a pawn riding anything else stays mounted.
        if (pawn.m_20202_() instanceof SeatEntity) pawn.m_8127_();
    }

    public static boolean occupied(Level level, BlockPos chair) {
        // Any seat entity within the chair's block box counts as occupying it.
        return !level.m_45976_(SeatEntity.class, new AABB(chair)).isEmpty();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Remove the seat once it is empty or the chair is gone.
        if (!m_9236_().f_46443_ && (m_20197_().isEmpty()
                || !Furniture.isChair(m_9236_().m_8055_(m_20183_())))) {
            m_20153_();
            m_146870_();
        }
    }

    /** Rider height offset: higher for players than for colonists. */
    @Override
    public double m_6048_() {
        return this.m_146895_() instanceof Player ? 0.12D : -0.25D;
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    @Nullable
    public BlockPos chair() {
        // The seat's own block, which is the chair block because sit() places it there.
        return m_20183_();
    }
}
