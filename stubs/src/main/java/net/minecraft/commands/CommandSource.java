// Stand-in for net.minecraft.commands.CommandSource: where a command's output messages go.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
	/** sendSystemMessage */
	void m_213846_(Component message);
}
