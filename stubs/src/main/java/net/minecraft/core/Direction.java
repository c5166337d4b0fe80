// Stand-in for net.minecraft.core.Direction: the six block faces, their axes and the horizontal plane.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Stream;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
	DOWN(0, -1, 0, -1, Axis.Y),
	UP(0, 1, 0, -1, Axis.Y),
	NORTH(0, 0, -1, 2, Axis.Z),
	SOUTH(0, 0, 1, 0, Axis.Z),
	WEST(-1, 0, 0, 1, Axis.X),
	EAST(1, 0, 0, 3, Axis.X);

	private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
	private final int stepX;
	private final int stepY;
	private final int stepZ;
	private final int data2d;
	private final Axis axis;

	Direction(int stepX, int stepY, int stepZ, int data2d, Axis axis) {
		this.stepX = stepX;
		this.stepY = stepY;
		this.stepZ = stepZ;
		this.data2d = data2d;
		this.axis = axis;
	}

	/** from2DDataValue: SOUTH, WEST, NORTH, EAST for 0..3. */
	public static Direction m_122407_(int i) {
		// Negative values wrap with floorMod here, so -1 gives EAST, whereas the real method takes
		// the absolute remainder, so -1 gives WEST.
		return BY_2D[Math.floorMod(i, 4)];
	}

	public static Direction from2DDataValue(int i) {
		return m_122407_(i);
	}

	/** fromYRot: the horizontal direction a yaw in degrees faces. */
	public static Direction m_122364_(double yaw) {
		return m_122407_((int) Math.floor(yaw / 90.0 + 0.5));
	}

	/** getNearest: the direction closest to the vector. */
	public static Direction m_122366_(double x, double y, double z) {
		Direction best = NORTH;
		// Starting from negative infinity makes a zero vector give DOWN; the real method starts
		// just above zero, so a zero vector gives NORTH.
		double most = Double.NEGATIVE_INFINITY;
		for (Direction d : values()) {
			double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
			if (dot > most) {
				most = dot;
				best = d;
			}
		}
		return best;
	}

	/** get2DDataValue */
	public int m_122416_() {
		return data2d;
	}

	/** getOpposite */
	public Direction m_122424_() {
		return switch (this) {
			case DOWN -> UP;
			case UP -> DOWN;
			case NORTH -> SOUTH;
			case SOUTH -> NORTH;
			case WEST -> EAST;
			case EAST -> WEST;
		};
	}

	/** getClockWise: turned right, seen from above. */
	public Direction m_122427_() {
		if (axis == Axis.Y) throw new IllegalStateException("No clockwise direction for " + this);
		return m_122407_(data2d + 1);
	}

	/** getCounterClockWise */
	public Direction m_122428_() {
		if (axis == Axis.Y) throw new IllegalStateException("No counter-clockwise direction for " + this);
		return m_122407_(data2d + 3);
	}

	/** getStepX */
	public int m_122429_() {
		return stepX;
	}

	/** getStepY */
	public int m_122430_() {
		return stepY;
	}

	/** getStepZ */
	public int m_122431_() {
		return stepZ;
	}

	/** getAxisDirection */
	public AxisDirection m_122421_() {
		return stepX + stepY + stepZ > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
	}

	/** getAxis */
	public Axis m_122434_() {
		return axis;
	}

	/** toYRot: the yaw in degrees of a horizontal direction. */
	public float m_122435_() {
		return (data2d & 3) * 90.0F;
	}

	/** getSerializedName */
	@Override
	public String m_7912_() {
		return name().toLowerCase(java.util.Locale.ROOT);
	}

	public enum Axis implements StringRepresentable {
		X, Y, Z;

		/** isVertical */
		public boolean m_122478_() {
			return this == Y;
		}

		/** isHorizontal */
		public boolean m_122479_() {
			return this != Y;
		}

		/** getSerializedName */
		@Override
		public String m_7912_() {
			return name().toLowerCase(java.util.Locale.ROOT);
		}
	}

	public enum AxisDirection {
		POSITIVE, NEGATIVE
	}

	public enum Plane implements Iterable<Direction> {
		HORIZONTAL(NORTH, EAST, SOUTH, WEST),
		VERTICAL(UP, DOWN);

		private final Direction[] faces;

		Plane(Direction... faces) {
			this.faces = faces;
		}

		/** stream */
		public Stream<Direction> m_122557_() {
			return Arrays.stream(faces);
		}

		@Override
		public Iterator<Direction> iterator() {
			return Arrays.asList(faces).iterator();
		}
	}
}
