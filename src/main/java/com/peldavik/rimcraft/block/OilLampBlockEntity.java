/*
 * Block entity holding one metal item id string that starts as "minecraft:iron_ingot". It writes
 * the id under "metal" in both the saved tag and the update tag, and sends it to clients in a
 * packet built from this entity.
 */
package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.registry.RimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Holds the lamp's metal item id and syncs it to clients. */
public class OilLampBlockEntity extends BlockEntity {

    private String metal = "minecraft:iron_ingot";

    public OilLampBlockEntity(BlockPos pos, BlockState state) {
        super(RimBlocks.OIL_LAMP_BE.get(), pos, state);
    }

    public String metal() {
        return metal;
    }

    public void setMetal(String id) {
        // A missing or blank id falls back to iron.
        this.metal = (id == null || id.isEmpty()) ? "minecraft:iron_ingot" : id;
        m_6596_();
        // The m_7260_ call with flag 3 needs a level, so a setMetal before one is attached only
        // stores the value.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    // --- sync (game tag + client packet) -------------------------------------

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("metal", metal);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without "metal" leaves the current value, which is iron for a fresh entity.
        if (tag.m_128441_("metal")) metal = tag.m_128461_("metal");
        // Only a client-side level gets the m_7260_ call with flag 8 after loading.
        if (f_58857_ != null && f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 8);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128359_("metal", metal);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
