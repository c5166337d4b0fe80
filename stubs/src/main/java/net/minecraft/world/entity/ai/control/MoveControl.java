// Stand-in for net.minecraft.world.entity.ai.control.MoveControl: turns and walks the mob toward a wanted position at a speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MoveControl {
	/** mob */
	protected final Mob f_24974_;
	/** wantedX, wantedY, wantedZ */
	protected double f_24975_, f_24976_, f_24977_;
	/** speedModifier */
	protected double f_24978_;
	/** operation */
	protected Operation f_24981_ = Operation.WAIT;

	public MoveControl(Mob mob) {
		this.f_24974_ = mob;
	}

	/** setWantedPosition */
	public void m_6849_(double x, double y, double z, double speed) {
		this.f_24975_ = x;
		this.f_24976_ = y;
		this.f_24977_ = z;
		this.f_24978_ = speed;
		if (f_24981_ != Operation.JUMPING) f_24981_ = Operation.MOVE_TO;
	}

	/** tick: one step toward the wanted position; jumps onto a higher block in the way. */
	public void m_8126_() {
		Mob mob = f_24974_;
		if (f_24981_ == Operation.MOVE_TO) {
			f_24981_ = Operation.WAIT;
			double dx = f_24975_ - mob.m_20185_(), dy = f_24976_ - mob.m_20186_(), dz = f_24977_ - mob.m_20189_();
			if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
				mob.m_21564_(0.0F);
				return;
			}
			float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
			mob.m_146922_(m_24991_(mob.m_146908_(), yaw, 90.0F));
			mob.m_7910_((float) (f_24978_ * mob.m_21133_(Attributes.f_22279_)));
			BlockPos pos = mob.m_20183_();
			BlockState st = mob.m_9236_().m_8055_(pos);
			VoxelShape shape = st.m_60812_(mob.m_9236_(), pos);
			if (dy > mob.m_274421_() && dx * dx + dz * dz < Math.max(1.0F, mob.m_20205_())
					|| !shape.m_83281_() && mob.m_20186_() < shape.m_83297_(Direction.Axis.Y) + pos.m_123342_()
					&& !(st.m_60734_() instanceof DoorBlock) && !(st.m_60734_() instanceof FenceBlock) && !mob.m_6147_()) {
				mob.m_21569_().m_24901_();
				f_24981_ = Operation.JUMPING;
			}
		} else if (f_24981_ == Operation.JUMPING) {
			mob.m_7910_((float) (f_24978_ * mob.m_21133_(Attributes.f_22279_)));
			if (mob.m_20096_()) f_24981_ = Operation.WAIT;
		} else {
			mob.m_21564_(0.0F);
		}
	}

	/** rotlerp: turns from one angle toward another by at most max degrees. */
	protected float m_24991_(float from, float to, float max) {
		float d = (to - from) % 360.0F;
		if (d >= 180.0F) d -= 360.0F;
		if (d < -180.0F) d += 360.0F;
		d = Math.max(-max, Math.min(max, d));
		float r = from + d;
		if (r < 0.0F) r += 360.0F;
		else if (r > 360.0F) r -= 360.0F;
		return r;
	}

	/** What the control is doing. */
	public enum Operation {
		WAIT, MOVE_TO, STRAFE, JUMPING
	}
}
