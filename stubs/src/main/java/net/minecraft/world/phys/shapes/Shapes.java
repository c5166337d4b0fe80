// Stand-in for net.minecraft.world.phys.shapes.Shapes: makers and unions of block shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
	private static final VoxelShape EMPTY = new VoxelShape(List.of());
	private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

	private Shapes() {}

	/** block: the full cube. */
	public static VoxelShape m_83144_() {
		return BLOCK;
	}

	/** empty */
	public static VoxelShape m_83040_() {
		return EMPTY;
	}

	/** box: a shape of one box in block units (0..1); empty when it has no volume. */
	public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
		return m_83064_(new AABB(x1, y1, z1, x2, y2, z2));
	}

	/** create */
	public static VoxelShape m_83064_(AABB box) {
		boolean flat = box.m_82362_() <= 0 || box.m_82376_() <= 0 || box.m_82385_() <= 0;
		return flat ? EMPTY : new VoxelShape(List.of(box));
	}

	/** or: the union of two shapes. */
	public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
		return m_83124_(a, b);
	}

	/** or: the union of several shapes. */
	public static VoxelShape m_83124_(VoxelShape first, VoxelShape... more) {
		List<AABB> all = new ArrayList<>(first.m_83299_());
		for (VoxelShape s : more) all.addAll(s.m_83299_());
		return new VoxelShape(all);
	}
}
