// Stand-in for net.minecraft.world.level.block.entity.BlockEntity: data kept with a block at one position, saved as NBT.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public abstract class BlockEntity {
	private final BlockEntityType<?> type;
	/** level */
	@Nullable
	protected Level f_58857_;
	/** worldPosition */
	protected final BlockPos f_58858_;
	/** remove */
	protected boolean f_58859_;
	private BlockState blockState;

	public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		this.type = type;
		this.f_58858_ = pos.m_7949_();
		this.blockState = state;
	}

	/** getType */
	public BlockEntityType<?> m_58903_() {
		return type;
	}

	/** getLevel */
	@Nullable
	public Level m_58904_() {
		return f_58857_;
	}

	/** setLevel */
	public void m_142339_(Level level) {
		this.f_58857_ = level;
	}

	/** getBlockPos */
	public BlockPos m_58899_() {
		return f_58858_;
	}

	/** getBlockState */
	public BlockState m_58900_() {
		return blockState;
	}

	/** setBlockState: the level changed the state at this position. */
	public void m_155250_(BlockState state) {
		this.blockState = state;
	}

	/** load */
	public void m_142466_(CompoundTag tag) {
	}

	/** saveAdditional */
	protected void m_183515_(CompoundTag tag) {
	}

	/** saveWithFullMetadata: id, position and data. */
	public final CompoundTag m_187480_() {
		CompoundTag tag = m_187481_();
		tag.m_128405_("x", f_58858_.m_123341_());
		tag.m_128405_("y", f_58858_.m_123342_());
		tag.m_128405_("z", f_58858_.m_123343_());
		return tag;
	}

	/** saveWithId */
	public final CompoundTag m_187481_() {
		CompoundTag tag = m_187482_();
		ResourceLocation id = BlockEntityType.m_58954_(type);
		if (id == null) throw new IllegalStateException(getClass() + " is missing a mapping");
		tag.m_128359_("id", id.toString());
		return tag;
	}

	/** saveWithoutMetadata */
	public final CompoundTag m_187482_() {
		CompoundTag tag = new CompoundTag();
		m_183515_(tag);
		return tag;
	}

	/** saveToItem: keeps the data on the stack (as its BlockEntityTag). */
	public void m_187476_(ItemStack stack) {
		CompoundTag data = m_187481_();
		stack.m_41698_("BlockEntityTag").m_128391_(data);
	}

	/** loadStatic: a block entity of the saved id, loaded; null when the id is unknown. */
	@Nullable
	public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
		BlockEntityType<?> type = BuiltInRegistries.f_257049_.m_7745_(ResourceLocation.m_135820_(tag.m_128461_("id")));
		if (type == null) return null;
		BlockEntity be = type.m_155264_(pos, state);
		if (be != null) be.m_142466_(tag);
		return be;
	}

	/** setChanged: the data changed and must be saved. */
	public void m_6596_() {
		if (f_58857_ != null) blockState = f_58857_.m_8055_(f_58858_);
	}

	public void setChanged() {
		m_6596_();
	}

	/** isRemoved */
	public boolean m_58901_() {
		return f_58859_;
	}

	/** setRemoved */
	public void m_7651_() {
		f_58859_ = true;
		invalidateCaps();
	}

	/** clearRemoved */
	public void m_6339_() {
		f_58859_ = false;
	}

	/** getUpdateTag: what the client gets on a chunk load. */
	public CompoundTag m_5995_() {
		return new CompoundTag();
	}

	/** getUpdatePacket */
	@Nullable
	public Packet<ClientGamePacketListener> m_58483_() {
		return getUpdatePacket();
	}

	@Nullable
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return null;
	}

	public void onLoad() {
	}

	public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
		CompoundTag tag = pkt.m_131708_();
		if (tag != null) m_142466_(tag);
	}

	public void handleUpdateTag(CompoundTag tag) {
		m_142466_(tag);
	}

	public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
		return LazyOptional.empty();
	}

	public void invalidateCaps() {
	}

	public void requestModelDataUpdate() {
	}

	public ModelData getModelData() {
		return ModelData.EMPTY;
	}
}
