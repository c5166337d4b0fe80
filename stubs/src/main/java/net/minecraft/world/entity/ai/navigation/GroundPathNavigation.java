// Stand-in for net.minecraft.world.entity.ai.navigation.GroundPathNavigation: navigation for walking mobs, with doors and floating.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the game, there is no avoid-sun option, so paths are never cut short before sunlit
 * blocks.
 */
public class GroundPathNavigation extends PathNavigation {
	public GroundPathNavigation(Mob mob, Level level) {
		super(mob, level);
	}

	@Override
	protected PathFinder m_5532_(int maxVisitedNodes) {
		this.f_26508_ = new WalkNodeEvaluator();
		this.f_26508_.m_77351_(true);
		return new PathFinder(this.f_26508_, maxVisitedNodes);
	}

	@Override
	protected boolean m_7632_() {
		return f_26494_.m_20096_() || f_26494_.m_20069_() || f_26494_.m_20077_() || f_26494_.m_20159_();
	}

	@Override
	protected Vec3 m_7475_() {
		return new Vec3(f_26494_.m_20185_(), surfaceY(), f_26494_.m_20189_());
	}

	private int surfaceY() {
		if (!f_26494_.m_20069_() || !m_26576_()) return (int) Math.floor(f_26494_.m_20186_() + 0.5);
		int y = f_26494_.m_146904_();
		for (int i = 0; i < 16 && f_26495_.m_6425_(new BlockPos(f_26494_.m_146903_(), y, f_26494_.m_146907_())).m_205070_(FluidTags.f_13131_); i++) y++;
		return y;
	}

	/** createPath(pos): aims at the ground below an air target, or the air above a solid one. */
	@Override
	@Nullable
	public Path m_7864_(BlockPos pos, int accuracy) {
		if (f_26495_.m_8055_(pos).m_60795_()) {
			BlockPos p = pos.m_7495_();
			while (p.m_123342_() > f_26495_.m_141937_() && f_26495_.m_8055_(p).m_60795_()) p = p.m_7495_();
			if (p.m_123342_() > f_26495_.m_141937_()) return super.m_7864_(p.m_7494_(), accuracy);
			while (p.m_123342_() < f_26495_.m_151558_() && f_26495_.m_8055_(p).m_60795_()) p = p.m_7494_();
			pos = p;
		}
		if (!solid(pos)) return super.m_7864_(pos, accuracy);
		BlockPos p = pos.m_7494_();
		while (p.m_123342_() < f_26495_.m_151558_() && solid(p)) p = p.m_7494_();
		return super.m_7864_(p, accuracy);
	}

	private boolean solid(BlockPos p) {
		return !f_26495_.m_8055_(p).m_60812_(f_26495_, p).m_83281_();
	}

	@Override
	@Nullable
	public Path m_6570_(Entity entity, int accuracy) {
		return m_7864_(entity.m_20183_(), accuracy);
	}

	/** setCanOpenDoors */
	public void m_26477_(boolean can) { f_26508_.m_77355_(can); }

	/** setCanPassDoors */
	public void m_148214_(boolean can) { f_26508_.m_77351_(can); }
}
