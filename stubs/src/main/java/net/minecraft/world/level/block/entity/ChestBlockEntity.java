// Stand-in for net.minecraft.world.level.block.entity.ChestBlockEntity: a chest's 27 slots.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.wrapper.CombinedInvWrapper;
import net.minecraftforge.items.wrapper.InvWrapper;

public class ChestBlockEntity extends SlotsBlockEntity {
	public ChestBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.CHEST, pos, state, 27, "container.chest");
	}

	/** Forge's item handler: a double chest's two halves as one, the left half first. */
	@Override
	public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
		BlockState st = m_58900_();
		// Forge's chest caches one LazyOptional and invalidates it on removal; this stub builds a
		// new one on every call and checks no removed flag.
		if (cap != ForgeCapabilities.ITEM_HANDLER || f_58857_ == null || !(st.m_60734_() instanceof ChestBlock)
				|| st.m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE
				|| !(f_58857_.m_7702_(f_58858_.m_121945_(ChestBlock.m_51584_(st))) instanceof ChestBlockEntity other)) return super.getCapability(cap, side);
		boolean left = st.m_61143_(ChestBlock.f_51479_) == ChestType.LEFT;
		return LazyOptional.of(() -> new CombinedInvWrapper(new InvWrapper(left ? this : other), new InvWrapper(left ? other : this))).cast();
	}

	@Override
	protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
		return ChestMenu.m_39237_(id, inv, this);
	}
}
