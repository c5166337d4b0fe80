// Stand-in for net.minecraft.commands.arguments.coordinates.BlockPosArgument: a block position argument ("x y z", ~ relative).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<WorldCoordinates> {
	public static BlockPosArgument blockPos() {
		return new BlockPosArgument();
	}

	/** getLoadedBlockPos: the position, inside the build height. */
	public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		BlockPos pos = context.getArgument(name, WorldCoordinates.class).getBlockPos(context.getSource());
		// Only the build height is checked; unlike the real method, an unloaded position is not
		// rejected.
		if (context.getSource().m_81372_().m_151562_(pos.m_123342_())) throw new CommandSyntaxException("That position is out of this world!");
		return pos;
	}

	@Override
	public WorldCoordinates parse(StringReader reader) throws CommandSyntaxException {
		return WorldCoordinates.parse(reader, false);
	}
}
