// Stand-in for net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity: input, fuel and result slots; burns fuel and cooks by its recipe type.
package net.minecraft.world.level.block.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;

/**
 * Keeps no record of the recipes it has used, so cooking gives no experience, unlike the game's
 * furnaces.
 */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
	private final RecipeType<? extends AbstractCookingRecipe> recipeType;
	private final int speed;
	private NonNullList<ItemStack> items = NonNullList.m_122780_(3, ItemStack.f_41583_);
	private int litTime, litDuration, cookingProgress, cookingTotalTime;

	protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, RecipeType<? extends AbstractCookingRecipe> recipeType, int speed) {
		super(type, pos, state);
		this.recipeType = recipeType;
		this.speed = speed;
	}

	/** serverTick: burn, cook one item at a time, light or douse the block. */
	public static void m_155013_(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity be) {
		boolean wasLit = be.litTime > 0;
		boolean changed = false;
		if (be.litTime > 0) be.litTime--;
		ItemStack input = be.items.get(0), fuel = be.items.get(1);
		Optional<? extends AbstractCookingRecipe> recipe = input.m_41619_() ? Optional.empty()
				: level.m_7465_().m_44015_(be.recipeType, be, level);
		ItemStack result = recipe.map(r -> r.m_5874_(be, level.m_9598_())).orElse(ItemStack.f_41583_);
		ItemStack out = be.items.get(2);
		boolean canCook = !result.m_41619_() && (out.m_41619_()
				|| ItemStack.m_150942_(out, result) && out.m_41613_() + result.m_41613_() <= out.m_41741_());
		if (be.litTime <= 0 && canCook && !fuel.m_41619_()) {
			int burn = ForgeHooks.getBurnTime(fuel, be.recipeType);
			if (burn > 0) {
				be.litTime = be.litDuration = burn / be.speed;
				// Fuel only shrinks by one here; the game's furnace leaves the fuel's crafting
				// remainder in the slot, such as the empty bucket from a lava bucket.
				fuel.m_41774_(1);
				changed = true;
			}
		}
		if (be.litTime > 0 && canCook) {
			be.cookingTotalTime = Math.max(1, recipe.get().m_43753_());
			if (++be.cookingProgress >= be.cookingTotalTime) {
				be.cookingProgress = 0;
				if (out.m_41619_()) be.items.set(2, result.m_41777_());
				else out.m_41769_(result.m_41613_());
				input.m_41774_(1);
			}
			changed = true;
		} else if (be.cookingProgress > 0) {
			be.cookingProgress = Math.max(0, be.cookingProgress - 2);
		}
		boolean lit = be.litTime > 0;
		if (lit != wasLit && state.m_61138_(AbstractFurnaceBlock.f_48684_)) {
			level.m_7731_(pos, state.m_61124_(AbstractFurnaceBlock.f_48684_, lit), 3);
			changed = true;
		}
		if (changed) be.m_6596_();
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		items = NonNullList.m_122780_(3, ItemStack.f_41583_);
		ContainerHelper.m_18980_(tag, items);
		litTime = tag.m_128451_("BurnTime");
		cookingProgress = tag.m_128451_("CookTime");
		cookingTotalTime = tag.m_128451_("CookTimeTotal");
		litDuration = tag.m_128451_("BurnDuration");
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		tag.m_128405_("BurnTime", litTime);
		tag.m_128405_("CookTime", cookingProgress);
		tag.m_128405_("CookTimeTotal", cookingTotalTime);
		tag.m_128405_("BurnDuration", litDuration);
		ContainerHelper.m_18973_(tag, items);
	}

	@Override
	public int m_6643_() {
		return 3;
	}

	@Override
	public boolean m_7983_() {
		for (ItemStack s : items) if (!s.m_41619_()) return false;
		return true;
	}

	@Override
	public ItemStack m_8020_(int slot) {
		return items.get(slot);
	}

	@Override
	public ItemStack m_7407_(int slot, int count) {
		return ContainerHelper.m_18969_(items, slot, count);
	}

	@Override
	public ItemStack m_8016_(int slot) {
		return ContainerHelper.m_18966_(items, slot);
	}

	@Override
	public void m_6836_(int slot, ItemStack stack) {
		items.set(slot, stack);
		// Every write to the input slot resets progress here, even with the same item; the game's
		// furnace resets only for a different item.
		if (slot == 0) cookingProgress = 0;
		m_6596_();
	}

	@Override
	public boolean m_6542_(Player player) {
		return net.minecraft.world.Container.m_272074_(this, player);
	}

	@Override
	public void m_6211_() {
		items.clear();
	}

	@Override
	protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
		// Returns null here, so no furnace screen opens; the game builds its furnace menu.
		return null;
	}
}
