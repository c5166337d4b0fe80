// Stand-in for net.minecraft.world.level.block.state.BlockState: one immutable state of a block (the block plus its property values).
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
	private final Block owner;
	private final StateDefinition<Block, BlockState> definition;
	private final int index;

	public BlockState(Block owner, StateDefinition<Block, BlockState> definition, int index) {
		this.owner = owner;
		this.definition = definition;
		this.index = index;
	}

	/** getBlock */
	public Block m_60734_() {
		return owner;
	}

	public Block getBlock() {
		return owner;
	}

	/** is (this block) */
	public boolean m_60713_(Block block) {
		return owner == block;
	}

	public boolean is(Block block) {
		return owner == block;
	}

	/** is (in the block tag) */
	public boolean m_204336_(TagKey<Block> tag) {
		return TagManager.contains(tag, owner);
	}

	/** getProperties */
	public Collection<Property<?>> m_61147_() {
		return definition.m_61092_();
	}

	/** hasProperty */
	public boolean m_61138_(Property<?> property) {
		return definition.indexOf(property) >= 0;
	}

	/** getValue */
	@SuppressWarnings("unchecked")
	public <T extends Comparable<T>> T m_61143_(Property<T> property) {
		int p = definition.indexOf(property);
		if (p < 0) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
		return (T) definition.value(index, p);
	}

	public <T extends Comparable<T>> T getValue(Property<T> property) {
		return m_61143_(property);
	}

	/** setValue */
	public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
		int p = definition.indexOf(property);
		if (p < 0) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
		return definition.with(index, p, value);
	}

	/** getValues, in property order */
	public Map<Property<?>, Comparable<?>> m_61148_() {
		// A new mutable map is built on each call, where the game returns an immutable one; edits
		// to it leave the state unchanged.
		Map<Property<?>, Comparable<?>> out = new LinkedHashMap<>();
		int i = 0;
		for (Property<?> p : definition.m_61092_()) out.put(p, definition.value(index, i++));
		return out;
	}

	/** isAir */
	public boolean m_60795_() {
		return owner.f_60439_.isAir;
	}

	/** canBeReplaced (by any placement) */
	public boolean m_247087_() {
		return owner.f_60439_.replaceable;
	}

	/** canBeReplaced (by this placement) */
	public boolean m_60629_(BlockPlaceContext ctx) {
		return owner.m_6864_(this, ctx);
	}

	/** hasBlockEntity */
	public boolean m_155947_() {
		return owner instanceof EntityBlock;
	}

	public boolean hasBlockEntity() {
		return m_155947_();
	}

	/** getFluidState */
	public FluidState m_60819_() {
		return owner.m_5888_(this);
	}

	/** getShape */
	public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
		return owner.m_5940_(this, level, pos, CollisionContext.m_82749_());
	}

	/** getShape (for an entity) */
	public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return owner.m_5940_(this, level, pos, ctx);
	}

	/** getCollisionShape */
	public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
		return owner.m_5939_(this, level, pos, CollisionContext.m_82749_());
	}

	/** getCollisionShape (for an entity) */
	public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return owner.m_5939_(this, level, pos, ctx);
	}

	/** isCollisionShapeFullBlock */
	public boolean m_60838_(BlockGetter level, BlockPos pos) {
		// True only when a single box spans the whole unit cube. The game tests the merged shape,
		// so several boxes that fill the cube together give true there but false here.
		// isSuffocating and isRedstoneConductor share this test.
		return fullCube(m_60812_(level, pos));
	}

	/** isSuffocating */
	public boolean m_60828_(BlockGetter level, BlockPos pos) {
		return fullCube(m_60812_(level, pos));
	}

	/** isRedstoneConductor */
	public boolean m_60796_(BlockGetter level, BlockPos pos) {
		return fullCube(m_60812_(level, pos));
	}

	/** canOcclude */
	public boolean m_60815_() {
		return owner.f_60439_.canOcclude;
	}

	/** isFaceSturdy: the block's shape covers the whole face on that side. */
	public boolean m_60783_(BlockGetter level, BlockPos pos, Direction side) {
		// Each box is tested alone, so a face covered by two half boxes is not sturdy here. The
		// game checks the shape's whole outline on that face and counts such a face as sturdy.
		for (AABB b : m_60808_(level, pos).m_83299_()) {
			if (covers(b, side)) return true;
		}
		return false;
	}

	private static boolean covers(AABB b, Direction side) {
		Direction.Axis axis = side.m_122434_();
		boolean reaches = side.m_122421_() == Direction.AxisDirection.POSITIVE ? b.m_82374_(axis) >= 1 : b.m_82340_(axis) <= 0;
		if (!reaches) return false;
		for (Direction.Axis a : Direction.Axis.values()) {
			if (a != axis && (b.m_82340_(a) > 0 || b.m_82374_(a) < 1)) return false;
		}
		return true;
	}

	private static boolean fullCube(VoxelShape shape) {
		for (AABB b : shape.m_83299_()) {
			if (b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1) return true;
		}
		return false;
	}

	/** getDestroySpeed (hardness; negative for unbreakable) */
	public float m_60800_(BlockGetter level, BlockPos pos) {
		return owner.f_60439_.destroyTime;
	}

	/** requiresCorrectToolForDrops */
	public boolean m_60834_() {
		return owner.f_60439_.requiresCorrectTool;
	}

	/** getLightEmission */
	public int m_60791_() {
		return owner.f_60439_.lightEmission.applyAsInt(this);
	}

	public int getLightEmission(BlockGetter level, BlockPos pos) {
		return m_60791_();
	}

	public SoundType getSoundType(LevelReader level, BlockPos pos, @Nullable Entity entity) {
		return owner.m_49962_(this);
	}

	/** canSurvive */
	public boolean m_60710_(LevelReader level, BlockPos pos) {
		return owner.m_7898_(this, level, pos);
	}

	/** getRenderShape */
	public RenderShape m_60799_() {
		return owner.m_7514_(this);
	}

	/** rotate */
	public BlockState m_60717_(Rotation rotation) {
		return owner.m_6843_(this, rotation);
	}

	/** getMenuProvider */
	@Nullable
	public MenuProvider m_60750_(Level level, BlockPos pos) {
		return owner.m_7246_(this, level, pos);
	}

	/** use */
	public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
		return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
	}

	/** updateShape */
	public BlockState m_60728_(Direction side, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		return owner.m_7417_(this, side, neighbor, level, pos, neighborPos);
	}

	/** neighborChanged */
	public void m_60690_(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
		owner.m_6861_(this, level, pos, from, fromPos, moving);
	}

	/** onPlace */
	public void m_60696_(Level level, BlockPos pos, BlockState old, boolean moving) {
		owner.m_6807_(this, level, pos, old, moving);
	}

	/** onRemove */
	public void m_60753_(Level level, BlockPos pos, BlockState next, boolean moving) {
		owner.m_6810_(this, level, pos, next, moving);
	}

	/** isRandomlyTicking */
	public boolean m_60823_() {
		return owner.m_6724_(this);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(owner.toString());
		Map<Property<?>, Comparable<?>> values = m_61148_();
		if (!values.isEmpty()) {
			sb.append('[');
			boolean first = true;
			for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
				if (!first) sb.append(',');
				first = false;
				sb.append(e.getKey().m_61708_()).append('=').append(name(e.getKey(), e.getValue()));
			}
			sb.append(']');
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) {
		return p.m_6940_((T) v);
	}
}
