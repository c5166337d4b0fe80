// Stand-in for net.minecraft.server.commands.SummonCommand: /summon <entity> [pos]: makes the entity there, a mob finishing its spawn as a command spawn.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;

public class SummonCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Minecraft's /summon also takes an NBT argument and rejects positions outside the world;
		// this stub has neither.
		dispatcher.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
				.then(Commands.m_82129_("entity", ResourceLocationArgument.id())
						.executes(c -> spawn(c.getSource(), ResourceLocationArgument.getId(c, "entity"), c.getSource().m_81371_()))
						.then(Commands.m_82129_("pos", Vec3Argument.vec3())
								.executes(c -> spawn(c.getSource(), ResourceLocationArgument.getId(c, "entity"), Vec3Argument.getVec3(c, "pos"))))));
	}

	private static int spawn(CommandSourceStack source, ResourceLocation id, Vec3 pos) throws CommandSyntaxException {
		if (!BuiltInRegistries.f_256780_.m_7804_(id)) throw new CommandSyntaxException("Unknown entity type '" + id + "'");
		ServerLevel level = source.m_81372_();
		Entity e = BuiltInRegistries.f_256780_.m_7745_(id).m_20615_(level);
		if (e == null) throw new CommandSyntaxException("Unable to summon entity");
		e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, e.m_146908_(), e.m_146909_());
		if (e instanceof Mob mob) mob.m_6518_(level, level.m_6436_(BlockPos.m_274446_(pos)), MobSpawnType.COMMAND, null, null);
		level.m_47205_(e);
		source.m_288197_(() -> Component.m_237113_("Summoned new " + e.m_7755_().getString() + " (" + e.m_19879_() + ")"), true);
		return 1;
	}
}
