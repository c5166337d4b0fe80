// Stand-in for net.minecraft.world.level.material.MapColor: a block's colour on maps (inert here).
package net.minecraft.world.level.material;

public class MapColor {
	public static final MapColor NONE = new MapColor();
	/** STONE */
	public static final MapColor f_283947_ = new MapColor();
	/** WOOD */
	public static final MapColor f_283825_ = new MapColor();
	/** WOOL */
	public static final MapColor f_283930_ = new MapColor();
	/** METAL */
	public static final MapColor f_283906_ = new MapColor();

	private MapColor() {}
}
