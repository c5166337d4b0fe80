package com.peldavik.rimcraft.ai.job;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * A concrete job: def + its parameters. JobGivers create these, the tracker
 * runs them.
 */
public class Job {

    /**
     * Shared, stateless definition; the tracker compares it by identity against JobDefs constants,
     * so it must be one of the registered instances.
     */
    public final JobDef def;

    @Nullable
    public BlockPos targetPos;

    @Nullable
    public UUID targetEntity;

    /** Inventory slot; -1 when unused. */
    public int slot = -1;

    public boolean fromInventory;
    public ItemStack item = ItemStack.f_41583_;

    /** Joy kind for joy jobs; empty otherwise. */
    public String joyKind = "";

    /** Gear kind for gear jobs, or "". */
    public String gearKind = "";

    /** Ticks until the job ends on its own; -1 = no expiry. */
    public int expiryTicks = -1;

    /** Forced jobs skip the loop guard and overrides. */
    public boolean forced;

    /** Driver payload without every driver needing a subtype. */
    @Nullable
    public Object data;

    public Job(JobDef def) {
        this.def = def;
    }

    /**
     * Null clears any earlier target.
     */
    public Job at(@Nullable BlockPos pos) {
        this.targetPos = pos == null ? null : pos.m_7949_();
        return this;
    }

    /**
     * Only values above 0 make the job end on its own, so 0 behaves like -1. For example, 200 ends
     * the job on its 201st driver tick as SUCCEEDED.
     */
    public Job expiry(int ticks) {
        this.expiryTicks = ticks;
        return this;
    }

    @Override
    public String toString() {
        return def.id() + (targetPos != null ? "@" + targetPos.m_123344_() : "");
    }
}
