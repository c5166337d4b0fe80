// Stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation: finds paths for a mob and walks it along one node after the other.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
	/** mob */
	protected final Mob f_26494_;
	/** level */
	protected final Level f_26495_;
	/** path */
	@Nullable
	protected Path f_26496_;
	/** speedModifier */
	protected double f_26497_;
	/** tick */
	protected int f_26498_;
	/** maxDistanceToWaypoint */
	protected float f_26505_ = 0.5F;
	/** nodeEvaluator */
	protected NodeEvaluator f_26508_;
	private final PathFinder pathFinder;
	private int lastStuckCheck;
	private Vec3 lastStuckCheckPos = Vec3.f_82478_;
	@Nullable private BlockPos targetPos;

	public PathNavigation(Mob mob, Level level) {
		this.f_26494_ = mob;
		this.f_26495_ = level;
		int maxVisited = (int) Math.floor(mob.m_21172_(Attributes.f_22277_) * 16.0);
		this.pathFinder = m_5532_(maxVisited);
	}

	/** createPathFinder */
	protected abstract PathFinder m_5532_(int maxVisitedNodes);

	/** canUpdatePath: whether the mob can follow a path right now. */
	protected abstract boolean m_7632_();

	/** getTempMobPos: where the mob stands for path following. */
	protected abstract Vec3 m_7475_();

	/** setCanFloat */
	public void m_7008_(boolean canFloat) { f_26508_.m_77358_(canFloat); }

	/** canFloat */
	public boolean m_26576_() { return f_26508_.m_77362_(); }

	/** createPath(x, y, z, accuracy) */
	@Nullable
	public final Path m_26524_(double x, double y, double z, int accuracy) {
		return m_7864_(BlockPos.m_274561_(x, y, z), accuracy);
	}

	/** createPath(targets, accuracy) */
	@Nullable
	public Path m_26548_(Set<BlockPos> targets, int accuracy) {
		return createPath(targets, accuracy);
	}

	/** createPath(pos, accuracy) */
	@Nullable
	public Path m_7864_(BlockPos pos, int accuracy) {
		return createPath(Set.of(pos), accuracy);
	}

	/** createPath(entity, accuracy) */
	@Nullable
	public Path m_6570_(Entity entity, int accuracy) {
		return createPath(Set.of(entity.m_20183_()), accuracy);
	}

	@Nullable
	protected Path createPath(Set<BlockPos> targets, int accuracy) {
		if (targets.isEmpty() || f_26494_.m_20186_() < f_26495_.m_141937_() || !m_7632_()) return null;
		if (f_26496_ != null && !f_26496_.m_77392_() && targets.contains(targetPos)) return f_26496_;
		float range = (float) f_26494_.m_21133_(Attributes.f_22277_);
		Path path = pathFinder.m_77427_(f_26495_, f_26494_, targets, range, accuracy, 1.0F);
		if (path != null) {
			targetPos = path.m_77406_();
		}
		return path;
	}

	/** moveTo(x, y, z, speed): onto that block, or as near as the way allows. */
	public boolean m_26519_(double x, double y, double z, double speed) {
		return m_26536_(m_26524_(x, y, z, 0), speed);
	}

	/** moveTo(entity, speed) */
	public boolean m_5624_(Entity entity, double speed) {
		Path path = m_6570_(entity, 1);
		return path != null && m_26536_(path, speed);
	}

	/** moveTo(path, speed): follows the path from now on. */
	public boolean m_26536_(@Nullable Path path, double speed) {
		if (path == null) {
			f_26496_ = null;
			return false;
		}
		if (!path.m_77385_(f_26496_)) f_26496_ = path;
		if (m_26571_()) return false;
		if (f_26496_.m_77398_() <= 0) return false;
		f_26497_ = speed;
		lastStuckCheckPos = m_7475_();
		lastStuckCheck = f_26498_;
		return true;
	}

	/** getPath */
	@Nullable
	public Path m_26570_() { return f_26496_; }

	/** isDone */
	public boolean m_26571_() { return f_26496_ == null || f_26496_.m_77392_(); }

	/** stop */
	public void m_26573_() { f_26496_ = null; }

	/** tick: advances along the path and points the move control at the next node. */
	public void m_7638_() {
		f_26498_++;
		if (m_26571_()) return;
		if (m_7632_()) {
			m_7636_();
		} else if (f_26496_ != null && !f_26496_.m_77392_()) {
			Vec3 here = m_7475_();
			Vec3 next = f_26496_.m_77382_(f_26494_);
			if (here.f_82480_ > next.f_82480_ && !f_26494_.m_20096_() && Math.floor(here.f_82479_) == Math.floor(next.f_82479_)
					&& Math.floor(here.f_82481_) == Math.floor(next.f_82481_)) f_26496_.m_77374_();
		}
		if (m_26571_()) return;
		Vec3 target = f_26496_.m_77382_(f_26494_);
		f_26494_.m_21566_().m_6849_(target.f_82479_, target.f_82480_, target.f_82481_, f_26497_);
	}

	/** followThePath: moves on to the next node once close to the current one. */
	protected void m_7636_() {
		Vec3 here = m_7475_();
		float w = f_26494_.m_20205_();
		f_26505_ = w > 0.75F ? w / 2.0F : 0.75F - w / 2.0F;
		BlockPos next = f_26496_.m_77400_();
		double dx = Math.abs(f_26494_.m_20185_() - (next.m_123341_() + 0.5));
		double dy = Math.abs(f_26494_.m_20186_() - next.m_123342_());
		double dz = Math.abs(f_26494_.m_20189_() - (next.m_123343_() + 0.5));
		if (dx < f_26505_ && dz < f_26505_ && dy < 1.0) f_26496_.m_77374_();
		doStuckDetection(here);
	}

	private void doStuckDetection(Vec3 here) {
		if (f_26498_ - lastStuckCheck > 100) {
			float speed = f_26494_.m_6113_() >= 1.0F ? f_26494_.m_6113_() : f_26494_.m_6113_() * f_26494_.m_6113_();
			float minMove = speed * 100.0F * 0.25F;
			if (here.m_82557_(lastStuckCheckPos) < minMove * minMove) m_26573_();
			lastStuckCheck = f_26498_;
			lastStuckCheckPos = here;
		}
	}
}
