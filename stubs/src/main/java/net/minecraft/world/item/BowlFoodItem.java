// Stand-in for net.minecraft.world.item.BowlFoodItem: a stew or soup that leaves its bowl when eaten.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BowlFoodItem extends Item {
	public BowlFoodItem(Properties properties) {
		super(properties);
	}

	/** finishUsingItem: eaten, it gives back a bowl (a creative player keeps the stew). */
	@Override
	public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
		ItemStack rest = super.m_5922_(stack, level, entity);
		return entity instanceof Player p && p.m_150110_().f_35937_ ? rest : new ItemStack(Items.BOWL);
	}
}
