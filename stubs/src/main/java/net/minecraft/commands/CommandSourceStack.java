// Stand-in for net.minecraft.commands.CommandSourceStack: who runs a command, where, with which permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
	private final CommandSource source;
	private final Vec3 position;
	private final Vec2 rotation;
	private final ServerLevel level;
	private final int permission;
	@Nullable
	private final Entity entity;

	public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permission,
			String textName, @Nullable Entity entity) {
		this.source = source;
		this.position = position;
		this.rotation = rotation;
		this.level = level;
		this.permission = permission;
		this.entity = entity;
	}

	/** hasPermission */
	public boolean m_6761_(int level) {
		return permission >= level;
	}

	/** getEntity */
	@Nullable
	public Entity m_81373_() {
		return entity;
	}

	/** getPosition */
	public Vec3 m_81371_() {
		return position;
	}

	/** getRotation: x pitch, y yaw. */
	public Vec2 m_81376_() {
		return rotation;
	}

	/** getLevel */
	public ServerLevel m_81372_() {
		return level;
	}

	/** sendSuccess: delivers the message to the source (the ops broadcast does not apply to one player). */
	public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
		source.m_213846_(message.get());
	}

	/** sendFailure */
	public void m_81352_(Component message) {
		source.m_213846_(message);
	}
}
