// Stand-in for net.minecraft.world.level.block.entity.CampfireBlockEntity: four spits that cook food while the fire is lit and drop it when done.
package net.minecraft.world.level.block.entity;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class CampfireBlockEntity extends BlockEntity {
	private final NonNullList<ItemStack> items = NonNullList.m_122780_(4, ItemStack.f_41583_);
	private final int[] cookingProgress = new int[4];
	private final int[] cookingTime = new int[4];

	public CampfireBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.CAMPFIRE, pos, state);
	}

	/** cookTick: advances each spit; finished food drops beside the fire. */
	public static void m_155306_(Level level, BlockPos pos, BlockState state, CampfireBlockEntity be) {
		boolean changed = false;
		for (int i = 0; i < 4; i++) {
			ItemStack s = be.items.get(i);
			if (s.m_41619_()) continue;
			changed = true;
			// Unlike the game, which also sends a block update and a block-change game event when
			// food drops, this only marks the entity changed.
			if (++be.cookingProgress[i] < be.cookingTime[i]) continue;
			SimpleContainer one = new SimpleContainer(s);
			ItemStack result = level.m_7465_().m_44015_(RecipeType.f_44111_, one, level)
					.map(r -> r.m_5874_(one, level.m_9598_())).orElse(s);
			Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), result);
			be.items.set(i, ItemStack.f_41583_);
		}
		if (changed) be.m_6596_();
	}

	/** cooldownTick: an unlit fire slowly loses cooking progress. */
	public static void m_155313_(Level level, BlockPos pos, BlockState state, CampfireBlockEntity be) {
		// The game marks the entity changed when cooling lowers any progress; this loop never
		// calls setChanged.
		for (int i = 0; i < 4; i++) {
			if (be.cookingProgress[i] > 0) be.cookingProgress[i] = Math.max(0, be.cookingProgress[i] - 2);
		}
	}

	/** getItems */
	public NonNullList<ItemStack> m_59065_() {
		return items;
	}

	/** getCookableRecipe */
	public Optional<CampfireCookingRecipe> m_59051_(ItemStack stack) {
		if (f_58857_ == null || items.stream().noneMatch(ItemStack::m_41619_)) return Optional.empty();
		return f_58857_.m_7465_().m_44015_(RecipeType.f_44111_, new SimpleContainer(stack), f_58857_);
	}

	/** placeFood: puts the food on a free spit; false when all four are taken. */
	public boolean m_238284_(@Nullable Entity by, ItemStack stack, int cookTime) {
		for (int i = 0; i < 4; i++) {
			if (!items.get(i).m_41619_()) continue;
			cookingTime[i] = cookTime;
			cookingProgress[i] = 0;
			items.set(i, stack.m_41620_(1));
			// The game also sends a block-change game event and a block update here; this stub
			// only marks the entity changed.
			m_6596_();
			return true;
		}
		return false;
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		items.clear();
		ContainerHelper.m_18980_(tag, items);
		copy(tag.m_128465_("CookingTimes"), cookingProgress);
		copy(tag.m_128465_("CookingTotalTimes"), cookingTime);
	}

	private static void copy(int[] from, int[] to) {
		System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		ContainerHelper.m_18973_(tag, items);
		tag.m_128385_("CookingTimes", cookingProgress);
		tag.m_128385_("CookingTotalTimes", cookingTime);
	}
}
