// Stand-in for net.minecraft.server.commands.SetBlockCommand: /setblock <pos> <block>: sets the block (a container there is emptied first, so nothing drops).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.state.BlockState;

public class SetBlockCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Only plain replacement exists here; Minecraft's /setblock also takes destroy and keep
		// modes.
		dispatcher.register(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2))
				.then(Commands.m_82129_("pos", BlockPosArgument.blockPos()).then(Commands.m_82129_("block", BlockStateArgument.block())
						.executes(c -> set(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "pos"), BlockStateArgument.getBlock(c, "block"))))));
	}

	private static int set(CommandSourceStack source, BlockPos pos, BlockState state) {
		ServerLevel level = source.m_81372_();
		if (level.m_7702_(pos) instanceof Container c) c.m_6211_();
		if (!level.m_7731_(pos, state, 2)) {
			source.m_81352_(Component.m_237113_("Could not set the block"));
			return 0;
		}
		level.m_6289_(pos, state.m_60734_());
		source.m_288197_(() -> Component.m_237113_("Changed the block at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()), true);
		return 1;
	}
}
