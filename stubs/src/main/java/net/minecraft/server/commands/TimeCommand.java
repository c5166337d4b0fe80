// Stand-in for net.minecraft.server.commands.TimeCommand: /time set day|noon|night|midnight|<ticks>.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class TimeCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Only set exists here; Minecraft also has /time add and /time query, and its amount
		// accepts d, s and t units.
		dispatcher.register(Commands.m_82127_("time").requires(s -> s.m_6761_(2)).then(Commands.m_82127_("set")
				.then(Commands.m_82127_("day").executes(c -> set(c.getSource(), 1000)))
				.then(Commands.m_82127_("noon").executes(c -> set(c.getSource(), 6000)))
				.then(Commands.m_82127_("night").executes(c -> set(c.getSource(), 13000)))
				.then(Commands.m_82127_("midnight").executes(c -> set(c.getSource(), 18000)))
				.then(Commands.m_82129_("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE)).executes(c -> set(c.getSource(), IntegerArgumentType.getInteger(c, "time"))))));
	}

	private static int set(CommandSourceStack source, int time) {
		source.m_81372_().m_8615_(time);
		source.m_288197_(() -> Component.m_237113_("Set the time to " + time), true);
		return time;
	}
}
