// Stand-in for net.minecraft.world.item.BlockItem: places its block (state from getStateForPlacement, NBT from BlockStateTag/BlockEntityTag, then setPlacedBy).
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Places its block much as Minecraft does, but without the check for entities in the way, the
 * place sound, the game event or the placed-block advancement.
 */
public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Properties properties) {
		super(properties);
		this.block = block;
	}

	/** getBlock */
	public Block m_40614_() {
		return block;
	}

	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		return m_40576_(new BlockPlaceContext(context));
	}

	/** place */
	public InteractionResult m_40576_(BlockPlaceContext context) {
		if (!context.m_7059_()) return InteractionResult.FAIL;
		Level level = context.m_43725_();
		BlockPos pos = context.m_8083_();
		BlockState state = block.m_5573_(context);
		if (state == null || !state.m_60710_(level, pos) || !level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
		ItemStack stack = context.m_43722_();
		Player player = context.m_43723_();
		BlockState placed = level.m_8055_(pos);
		if (placed.m_60713_(block)) {
			placed = applyBlockStateTag(level, pos, placed, stack);
			m_40582_(level, player, pos, stack);
			block.m_6402_(level, pos, placed, player, stack);
		}
		if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
		return InteractionResult.m_19078_(level.f_46443_);
	}

	private static BlockState applyBlockStateTag(Level level, BlockPos pos, BlockState state, ItemStack stack) {
		CompoundTag tag = stack.m_41737_("BlockStateTag");
		if (tag == null) return state;
		BlockState out = state;
		for (String key : tag.m_128431_()) {
			Property<?> property = state.m_60734_().m_49965_().m_61081_(key);
			if (property != null) out = withValue(out, property, tag.m_128461_(key));
		}
		if (out != state) level.m_7731_(pos, out, 2);
		return out;
	}

	private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
		return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(state);
	}

	/** updateCustomBlockEntityTag: merges the stack's BlockEntityTag into the placed block entity. */
	public static boolean m_40582_(Level level, @Nullable Player player, BlockPos pos, ItemStack stack) {
		CompoundTag tag = stack.m_41737_("BlockEntityTag");
		BlockEntity be = tag == null ? null : level.m_7702_(pos);
		// Minecraft also refuses on the server when the block entity takes NBT only from operators
		// and the player is not one, while this stub has no such check.
		if (be == null) return false;
		CompoundTag data = be.m_187482_();
		CompoundTag before = data.m_6426_();
		data.m_128391_(tag);
		if (data.equals(before)) return false;
		be.m_142466_(data);
		be.m_6596_();
		return true;
	}

	@Override
	public String m_5524_() {
		ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
		return id == null ? super.m_5524_() : "block." + id.m_135827_() + "." + id.m_135815_();
	}
}
