// Stand-in for net.minecraft.world.entity.ai.util.RandomPos: shared picking of random target positions for mobs.
package net.minecraft.world.entity.ai.util;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

public class RandomPos {
	/** Ten tries; the spot the mob likes best. */
	@Nullable
	static Vec3 pick(PathfinderMob mob, Supplier<BlockPos> gen) {
		BlockPos best = null;
		float bestValue = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < 10; i++) {
			BlockPos p = gen.get();
			if (p == null) continue;
			float v = mob.m_21692_(p);
			if (v > bestValue) {
				bestValue = v;
				best = p;
			}
		}
		return best == null ? null : Vec3.m_82539_(best);
	}

	static BlockPos randomDirection(PathfinderMob mob, int h, int v) {
		RandomSource r = mob.m_217043_();
		return new BlockPos(r.m_188503_(2 * h + 1) - h, r.m_188503_(2 * v + 1) - v, r.m_188503_(2 * h + 1) - h);
	}

	/** A random offset within the angle around a direction. */
	@Nullable
	static BlockPos directionWithin(PathfinderMob mob, int h, int v, Vec3 dir, double maxAngle) {
		RandomSource r = mob.m_217043_();
		double angle = Math.atan2(dir.f_82481_, dir.f_82479_) - Math.PI / 2 + (2.0 * r.m_188501_() - 1.0) * maxAngle;
		double dist = Math.sqrt(r.m_188500_()) * Math.sqrt(2.0) * h;
		double x = -dist * Math.sin(angle), z = dist * Math.cos(angle);
		if (Math.abs(x) > h || Math.abs(z) > h) return null;
		// Casting truncates toward zero, where the game floors, so x = -1.7 gives -1 here but -2
		// in the game; the game also adds a y offset here.
		return new BlockPos((int) x, r.m_188503_(2 * v + 1) - v, (int) z);
	}

	/** The mob's position moved by the offset: any costless spot, or on land the standable ground of that column. */
	@Nullable
	static BlockPos offset(PathfinderMob mob, @Nullable BlockPos off, boolean land) {
		if (off == null) return null;
		Level level = mob.m_9236_();
		BlockPos p = mob.m_20183_().m_7918_(off.m_123341_(), off.m_123342_(), off.m_123343_());
		if (p.m_123342_() <= level.m_141937_() || p.m_123342_() >= level.m_151558_()) return null;
		if (land) {
			int limit = 16;
			while (limit-- > 0 && !level.m_8055_(p).m_60812_(level, p).m_83281_()) p = p.m_7494_();
			limit = 16;
			while (limit-- > 0 && p.m_123342_() > level.m_141937_() && level.m_8055_(p.m_7495_()).m_60812_(level, p.m_7495_()).m_83281_()) p = p.m_7495_();
			BlockPathTypes t = WalkNodeEvaluator.m_77604_(level, p.m_122032_());
			if (t != BlockPathTypes.WALKABLE || mob.m_21439_(t) != 0.0F) return null;
			return p;
		}
		if (mob.m_21573_() instanceof GroundPathNavigation && level.m_8055_(p.m_7495_()).m_60812_(level, p.m_7495_()).m_83281_()) return null;
		return mob.m_21439_(WalkNodeEvaluator.m_77604_(level, p.m_122032_())) == 0.0F ? p : null;
	}
}
