// Stand-in for net.minecraft.server.commands.TeleportCommand: /tp <location>, /tp <destination entity>, /tp <targets> <location|destination>.
package net.minecraft.server.commands;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class TeleportCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Minecraft's /tp also takes rotation and facing arguments and can move entities to
		// another dimension; this stub has none of these.
		dispatcher.register(Commands.m_82127_("tp").requires(s -> s.m_6761_(2))
				.then(Commands.m_82129_("location", Vec3Argument.vec3())
						.executes(c -> tp(c.getSource(), self(c.getSource()), Vec3Argument.getVec3(c, "location"))))
				.then(Commands.m_82129_("destination", EntityArgument.entity())
						.executes(c -> tp(c.getSource(), self(c.getSource()), EntityArgument.getEntity(c, "destination").m_20182_())))
				.then(Commands.m_82129_("targets", EntityArgument.entities())
						.then(Commands.m_82129_("location", Vec3Argument.vec3())
								.executes(c -> tp(c.getSource(), EntityArgument.getEntities(c, "targets"), Vec3Argument.getVec3(c, "location"))))
						.then(Commands.m_82129_("destination", EntityArgument.entity())
								.executes(c -> tp(c.getSource(), EntityArgument.getEntities(c, "targets"), EntityArgument.getEntity(c, "destination").m_20182_())))));
	}

	private static List<Entity> self(CommandSourceStack source) throws CommandSyntaxException {
		if (source.m_81373_() == null) throw new CommandSyntaxException("An entity is required to run this command here");
		return List.of(source.m_81373_());
	}

	private static int tp(CommandSourceStack source, List<? extends Entity> targets, Vec3 to) {
		for (Entity e : targets) {
			e.m_8127_();
			e.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
		}
		String who = targets.size() == 1 ? targets.get(0).m_7755_().getString() : targets.size() + " entities";
		source.m_288197_(() -> Component.m_237113_(String.format("Teleported %s to %.2f, %.2f, %.2f", who, to.f_82479_, to.f_82480_, to.f_82481_)), true);
		return targets.size();
	}
}
