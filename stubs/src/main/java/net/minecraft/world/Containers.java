// Stand-in for net.minecraft.world.Containers: drops a container's contents as item entities.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
	private Containers() {}

	/** dropContents: every stack at the block's position. */
	public static void m_19002_(Level level, BlockPos pos, Container container) {
		for (int i = 0; i < container.m_6643_(); i++) {
			m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), container.m_8020_(i));
		}
	}

	/** dropItemStack: spawns the stack in pieces near the point and empties it. */
	public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
		var random = level.f_46441_;
		while (!stack.m_41619_()) {
			ItemStack part = stack.m_41620_(random.m_188503_(21) + 10);
			ItemEntity e = new ItemEntity(level, x + 0.25 + random.m_188500_() * 0.5, y + 0.25 + random.m_188500_() * 0.5,
					z + 0.25 + random.m_188500_() * 0.5, part);
			e.m_20334_((random.m_188500_() - 0.5) * 0.1, 0.2, (random.m_188500_() - 0.5) * 0.1);
			level.m_7967_(e);
		}
	}
}
