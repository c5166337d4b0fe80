// Stand-in for net.minecraft.world.entity.ai.goal.OpenDoorGoal: opens a wooden door on the mob's path and closes it after passing.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public class OpenDoorGoal extends Goal {
	private final Mob mob;
	private final boolean closeDoor;
	private BlockPos doorPos = BlockPos.f_121853_;
	private boolean passed;
	private float doorOpenDirX, doorOpenDirZ;
	private int forgetTime;

	public OpenDoorGoal(Mob mob, boolean closeDoor) {
		this.mob = mob;
		this.closeDoor = closeDoor;
	}

	@Override
	public boolean m_8036_() {
		// The game's goal only runs for ground navigation after the mob bumps into something
		// horizontally, and it also checks the block above the mob; this stub skips all of that.
		Path path = mob.m_21573_().m_26570_();
		if (path == null || path.m_77392_()) return false;
		int end = Math.min(path.m_77399_() + 2, path.m_77398_());
		for (int i = Math.max(0, path.m_77399_() - 1); i < end; i++) {
			Node n = path.m_77375_(i);
			for (int dy = 0; dy <= 1; dy++) {
				BlockPos p = new BlockPos(n.f_77271_, n.f_77272_ + dy, n.f_77273_);
				if (mob.m_20275_(p.m_123341_() + 0.5, mob.m_20186_(), p.m_123343_() + 0.5) > 2.25) continue;
				if (woodenDoor(p)) {
					doorPos = lowerHalf(p);
					return true;
				}
			}
		}
		return false;
	}

	private boolean woodenDoor(BlockPos p) {
		BlockState st = mob.m_9236_().m_8055_(p);
		return st.m_60734_() instanceof DoorBlock && DoorBlock.m_52817_(st);
	}

	private BlockPos lowerHalf(BlockPos p) {
		BlockPos below = p.m_7495_();
		return woodenDoor(below) ? below : p;
	}

	@Override
	public boolean m_8045_() {
		return closeDoor && forgetTime > 0 && !passed;
	}

	@Override
	public void m_8056_() {
		passed = false;
		forgetTime = 20;
		doorOpenDirX = (float) (doorPos.m_123341_() + 0.5 - mob.m_20185_());
		doorOpenDirZ = (float) (doorPos.m_123343_() + 0.5 - mob.m_20189_());
		setOpen(true);
	}

	@Override
	public void m_8041_() {
		if (closeDoor) setOpen(false);
	}

	@Override
	public boolean m_183429_() { return true; }

	@Override
	public void m_8037_() {
		forgetTime--;
		float dx = (float) (doorPos.m_123341_() + 0.5 - mob.m_20185_());
		float dz = (float) (doorPos.m_123343_() + 0.5 - mob.m_20189_());
		if (doorOpenDirX * dx + doorOpenDirZ * dz < 0.0F) passed = true;
	}

	private void setOpen(boolean open) {
		BlockState st = mob.m_9236_().m_8055_(doorPos);
		if (st.m_60734_() instanceof DoorBlock door && DoorBlock.m_52817_(st) && st.m_61143_(DoorBlock.f_52727_) != open) {
			door.m_153165_(mob, mob.m_9236_(), st, doorPos, open);
		}
	}
}
