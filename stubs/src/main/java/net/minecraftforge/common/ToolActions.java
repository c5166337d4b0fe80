// Stand-in for net.minecraftforge.common.ToolActions: the digging actions of pickaxes, axes, shovels, hoes and shears.
package net.minecraftforge.common;

public final class ToolActions {
	private ToolActions() {}

	public static final ToolAction PICKAXE_DIG = ToolAction.get("pickaxe_dig");
	public static final ToolAction AXE_DIG = ToolAction.get("axe_dig");
	public static final ToolAction SHOVEL_DIG = ToolAction.get("shovel_dig");
	public static final ToolAction HOE_DIG = ToolAction.get("hoe_dig");
	public static final ToolAction SHEARS_DIG = ToolAction.get("shears_dig");
}
