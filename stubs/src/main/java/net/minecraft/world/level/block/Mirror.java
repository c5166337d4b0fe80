// Stand-in for net.minecraft.world.level.block.Mirror: a mirroring across the X or Z axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
	NONE, LEFT_RIGHT, FRONT_BACK;

	/** getRotation: the turn that mirrors a facing. */
	public Rotation m_54846_(Direction d) {
		Direction.Axis axis = d.m_122434_();
		if (this == LEFT_RIGHT && axis == Direction.Axis.Z || this == FRONT_BACK && axis == Direction.Axis.X) return Rotation.CLOCKWISE_180;
		return Rotation.NONE;
	}
}
