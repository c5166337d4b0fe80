// Stand-in for net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket: a block entity's update tag for the client.
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
	@Nullable
	private final CompoundTag tag;

	private ClientboundBlockEntityDataPacket(@Nullable CompoundTag tag) {
		this.tag = tag;
	}

	/** create: from the block entity's update tag. */
	public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) {
		CompoundTag tag = be.m_5995_();
		return new ClientboundBlockEntityDataPacket(tag.m_128456_() ? null : tag);
	}

	/** getTag */
	@Nullable
	public CompoundTag m_131708_() {
		return tag;
	}
}
