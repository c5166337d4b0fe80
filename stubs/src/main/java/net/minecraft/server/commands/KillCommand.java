// Stand-in for net.minecraft.server.commands.KillCommand: /kill [targets]: kills them (a living one dies as from any deadly harm).
package net.minecraft.server.commands;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class KillCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2))
				.executes(c -> kill(c.getSource(), List.of(c.getSource().m_81373_())))
				.then(Commands.m_82129_("targets", EntityArgument.entities()).executes(c -> kill(c.getSource(), EntityArgument.getEntities(c, "targets")))));
	}

	private static int kill(CommandSourceStack source, List<? extends Entity> targets) {
		for (Entity e : targets) e.m_6074_();
		// Builds a plain English text from the target's name, where vanilla sends a translated
		// message that holds the target's display name.
		String who = targets.size() == 1 ? targets.get(0).m_7755_().getString() : targets.size() + " entities";
		source.m_288197_(() -> Component.m_237113_("Killed " + who), true);
		return targets.size();
	}
}
