package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.item.FurnitureItem;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.work.FurnitureMaterials;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

/**
 * Holds what a piece of furniture is <em>made of</em> and the colour of its
 * wool, which the blockstate can't: the property enum is baked at
 * registration, this is data. Both are saved and synced to the client.
 */
public class FurnitureBlockEntity extends BlockEntity implements FurnitureLook {

    /** Model data key for the material. */
    public static final ModelProperty<ResourceLocation> MATERIAL = new ModelProperty<>();

    /** Model data key for the wool colour. */
    public static final ModelProperty<DyeColor> WOOL = new ModelProperty<>();

    /** What an uncustomised piece is wrapped in. */
    public static final DyeColor DEFAULT_WOOL = DyeColor.RED;

    /** This piece's material, or null if it hasn't been told one yet
     *  (worldgen, `/setblock`); {@link #material()} then falls back to
     *  the blockstate's wood property. */
    @Nullable
    private ResourceLocation material;

    /** This piece's wool colour, or null for the default. */
    @Nullable
    private DyeColor wool;

    @Override
    public DyeColor wool() {
        // A null wool reads as RED and is not written on save, so an uncustomised piece stores no
        // wool key.
        return wool == null ? DEFAULT_WOOL : wool;
    }

    /** Everything that decides how this piece looks, off the item it
     *  became. */
    @Override
    public void setFrom(ItemStack stack) {
        // Wool is assigned before setMaterial, so whatever setMaterial marks or sends already
        // carries the new wool.
        material = FurnitureItem.materialOf(stack);
        wool = FurnitureItem.woolOf(stack);
        setMaterial(material);
    }

    public FurnitureBlockEntity(BlockPos pos, BlockState state) {
        this(RimBlocks.FURNITURE_BE.get(), pos, state);
    }

    protected FurnitureBlockEntity(BlockEntityType<?> type,
                                   BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Borrow another piece's look. */
    public void copyLook(FurnitureLook from) {
        // from.material() and from.wool() may return fallbacks. Copying turns those into explicit
        // values that are then saved.
        material = from.material();
        wool = from.wool();
        setMaterial(material);
    }

    @Override
    public ResourceLocation material() {
        if (material != null) return material;
        BlockState state = m_58900_();
        return FurnitureMaterials.of(state.m_61138_(FurnitureBlock.WOOD)
                ? state.m_61143_(FurnitureBlock.WOOD) : FurnitureBlock.Wood.OAK);
    }

    public void setMaterial(@Nullable ResourceLocation newMaterial) {
        material = newMaterial;
        m_6596_();
        // The block update is only sent when a level is attached and its flag is false.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag nbt) {
        super.m_183515_(nbt);
        // A missing key loads back as null, which restores the fallback.
        if (material != null) nbt.m_128359_("material", material.toString());
        if (wool != null) nbt.m_128359_("wool", wool.m_41065_());
    }

    @Override
    public void m_142466_(CompoundTag nbt) {
        super.m_142466_(nbt);
        // Fields without a key are cleared, so a tag lacking "material" or "wool" resets that
        // field rather than keeping the old one.
        material = nbt.m_128441_("material") ? ResourceLocation.m_135820_(nbt.m_128461_("material")) : null;
        wool = nbt.m_128441_("wool")
                ? DyeColor.m_41057_(nbt.m_128461_("wool"), null) : null;
        if (f_58857_ != null && f_58857_.f_46443_) {
            requestModelDataUpdate();
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 8);
        }
    }

    @Override
    public CompoundTag m_5995_() { return m_187482_(); }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection,
                             ClientboundBlockEntityDataPacket pkt) {
        if (pkt.m_131708_() != null) m_142466_(pkt.m_131708_());
    }

    @Override
    public ModelData getModelData() {
        // Once either field is set, both keys are filled, the unset one with its fallback.
        if (material == null && wool == null) return ModelData.EMPTY;
        return ModelData.builder()
                .with(MATERIAL, material()).with(WOOL, wool()).build();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }
}
