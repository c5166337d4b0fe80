package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.client.BedTags;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client list of bed tags (position + owner name). */
public record BedTagsPacket(List<Tag> tags) {

    /** One tag: bed position, owner's name, and whether the bed counts as part of a room. */
    public record Tag(BlockPos bed, String owner, boolean room) {}

    /**
     * Field order here must match read() exactly: position, owner, then the room flag. A change to
     * one method needs the same change in the other.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_236828_(tags, (b, t) -> {
            b.m_130064_(t.bed());
            b.m_130070_(t.owner());
            b.writeBoolean(t.room());
        });
    }

    public static BedTagsPacket read(FriendlyByteBuf buf) {
        return new BedTagsPacket(buf.m_236845_(b -> new Tag(b.m_130135_(), b.m_130277_(), b.readBoolean())));
    }

    /**
     * This only runs on the client, so BedTags is never touched on a dedicated server.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BedTags.update(tags));
    }
}
