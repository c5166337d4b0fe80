/*
 * Keeps, for each cell of big furniture, the material that picks the model, and on the origin cell
 * the shared inventory sized by the kind. The material is set from the placing item, saved
 * alongside the inventory, sent to clients in the update tag and packet, and turned into model
 * data there; a null material means oak. Non-origin cells hold a zero-size list, which is why the
 * block routes menus and comparator reads to the origin.
 */
package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.item.FurnitureItem;
import com.peldavik.rimcraft.menu.StorageMenu;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.work.FurnitureMaterials;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

/** Block entity of a big furniture cell: only the origin cell has inventory slots; every cell keeps the material (like {@link FurnitureBlockEntity}). */
public class BigFurnitureBlockEntity extends RandomizableContainerBlockEntity implements FurnitureLook {
    private NonNullList<ItemStack> items;
    /** Null means the oak default that {@link #material()} resolves. */
    @Nullable private ResourceLocation material;

    public BigFurnitureBlockEntity(BlockPos pos, BlockState state) {
        super(RimBlocks.BIG_FURNITURE_BE.get(), pos, state);
        // Sized from the state at creation: the kind's slot count on cell 0, zero on any other
        // cell.
        this.items = NonNullList.m_122780_(slots(state), ItemStack.f_41583_);
    }

    /** The kind's slot count on the origin cell, 0 on every other cell. */
    private static int slots(BlockState st) {
        return st.m_60734_() instanceof BigFurnitureBlock b && st.m_61143_(BigFurnitureBlock.CELL) == 0 ? b.kind.slots : 0;
    }

    public FurnitureBlock.Kind kind() {
        // Falls back to DRESSER when the state's block is not big furniture, so titles and menus
        // always get a kind.
        return m_58900_().m_60734_() instanceof BigFurnitureBlock b ? b.kind : FurnitureBlock.Kind.DRESSER;
    }

    @Override
    public ResourceLocation material() {
        return material != null ? material : FurnitureMaterials.of(FurnitureBlock.Wood.OAK);
    }

    /** Big furniture always uses the default wool color. */
    @Override
    public DyeColor wool() {
        return FurnitureBlockEntity.DEFAULT_WOOL;
    }

    @Override
    public void setFrom(ItemStack stack) {
        setMaterial(FurnitureItem.materialOf(stack));
    }

    public void setMaterial(@Nullable ResourceLocation newMaterial) {
        material = newMaterial;
        // Marks the entity for saving; the block update below then carries the new material to
        // clients.
        m_6596_();
        // Push the change to clients so the model updates.
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    public ModelData getModelData() {
        // A null material gives empty model data, leaving the model's own default.
        return material == null ? ModelData.EMPTY
                : ModelData.builder().with(FurnitureBlockEntity.MATERIAL, material).build();
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // Only the material is added; a null one is left out and reads back as null.
        if (material != null) tag.m_128359_("material", material.toString());
        return tag;
    }

    @Nullable @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag == null) return;
        // A tag without "material" resets it to null, meaning oak, so clearing the material also
        // reaches clients.
        material = tag.m_128441_("material") ? ResourceLocation.m_135820_(tag.m_128461_("material")) : null;
        // When the level flag holds, model data is refreshed and a block update issued so the new
        // material shows.
        if (f_58857_ != null && f_58857_.f_46443_) {
            requestModelDataUpdate();
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 8);
        }
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Reads only the material from this tag, nothing from the inventory.
        material = tag.m_128441_("material") ? ResourceLocation.m_135820_(tag.m_128461_("material")) : null;
        requestModelDataUpdate();
    }

    @Override protected NonNullList<ItemStack> m_7086_() { return items; }
    @Override protected void m_6520_(NonNullList<ItemStack> list) { items = list; }
    /**
     * Zero on every cell but the origin.
     */
    @Override public int m_6643_() { return items.size(); }

    @Override protected Component m_6820_() {
        return Component.m_237115_("block.rimcraft." + kind().id());
    }

    @Override protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
        return new StorageMenu(id, inv, this, kind());
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!m_59634_(tag)) ContainerHelper.m_18973_(tag, items);
        if (material != null) tag.m_128359_("material", material.toString());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The list is rebuilt from the current state before reading, so its size follows the cell
        // and kind rather than whatever list the constructor or an earlier load made.
        this.items = NonNullList.m_122780_(slots(m_58900_()), ItemStack.f_41583_);
        if (!m_59631_(tag)) ContainerHelper.m_18980_(tag, items);
        // Read after the items; a missing key resets the material to null.
        material = tag.m_128441_("material") ? ResourceLocation.m_135820_(tag.m_128461_("material")) : null;
    }

    // Raw-typed vanilla entry point; delegates to the typed packet above.
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable @Override
    public Packet m_58483_() {
        return (Packet) getUpdatePacket();
    }
}
