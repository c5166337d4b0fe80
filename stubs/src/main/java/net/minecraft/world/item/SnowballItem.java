// Stand-in for net.minecraft.world.item.SnowballItem: thrown as a snowball entity carrying the item.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SnowballItem extends Item {
	public SnowballItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// No throw sound or use statistic, unlike vanilla.
		if (!level.f_46443_) {
			Snowball ball = new Snowball(level, player);
			ball.m_37446_(stack);
			Vec3 look = player.m_20154_();
			// Vanilla also adds the thrower's motion.
			ball.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 1.5F, 1.0F);
			level.m_7967_(ball);
		}
		if (!player.m_150110_().f_35937_) stack.m_41774_(1);
		return InteractionResultHolder.m_19092_(stack, level.f_46443_);
	}
}
