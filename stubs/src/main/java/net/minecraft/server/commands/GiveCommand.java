// Stand-in for net.minecraft.server.commands.GiveCommand: /give [targets] <item> [count]: fills the inventory, dropping what does not fit at the player's feet.
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GiveCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Minecraft has no /give form without targets, and it refuses counts above 100 stacks of
		// the item; this stub adds the self form and has no such cap.
		dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
				.then(Commands.m_82129_("targets", EntityArgument.players()).then(Commands.m_82129_("item", ItemArgument.item())
						.executes(c -> give(c.getSource(), ItemArgument.getItem(c, "item"), EntityArgument.getPlayers(c, "targets"), 1))
						.then(Commands.m_82129_("count", IntegerArgumentType.integer(1, Integer.MAX_VALUE))
								.executes(c -> give(c.getSource(), ItemArgument.getItem(c, "item"), EntityArgument.getPlayers(c, "targets"), IntegerArgumentType.getInteger(c, "count"))))))
				.then(Commands.m_82129_("item", ItemArgument.item())
						.executes(c -> give(c.getSource(), ItemArgument.getItem(c, "item"), self(c.getSource()), 1))
						.then(Commands.m_82129_("count", IntegerArgumentType.integer(1, Integer.MAX_VALUE))
								.executes(c -> give(c.getSource(), ItemArgument.getItem(c, "item"), self(c.getSource()), IntegerArgumentType.getInteger(c, "count"))))));
	}

	private static List<ServerPlayer> self(CommandSourceStack source) throws CommandSyntaxException {
		if (source.m_81373_() instanceof ServerPlayer p) return List.of(p);
		throw new CommandSyntaxException("A player is required to run this command here");
	}

	private static int give(CommandSourceStack source, Item item, Collection<ServerPlayer> targets, int count) {
		for (ServerPlayer p : targets) {
			for (int left = count; left > 0; ) {
				ItemStack stack = new ItemStack(item, Math.min(left, item.m_41459_()));
				left -= stack.m_41613_();
				p.m_150109_().m_36054_(stack);
				if (!stack.m_41619_()) p.m_36176_(stack, false);
			}
		}
		String what = count + " " + new ItemStack(item).m_41786_().getString();
		source.m_288197_(() -> Component.m_237113_("Gave " + what + " to " + (targets.size() == 1 ? targets.iterator().next().m_7755_().getString() : targets.size() + " players")), true);
		return targets.size();
	}
}
