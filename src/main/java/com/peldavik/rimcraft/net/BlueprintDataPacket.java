/*
 * Carries one custom blueprint from server to client. `write` puts the data's id, name, three
 * dimensions and a flat state array into the buffer, and `read` rebuilds a `Data` from the same
 * fields in the same order. `handle` then passes the data to `PlanRender` on the client side only.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.client.PlanRender;
import com.peldavik.rimcraft.colony.CustomBlueprints;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client delivery of one custom blueprint; empty cells are sent as -1. */
public record BlueprintDataPacket(CustomBlueprints.Data data) {

    public void write(FriendlyByteBuf buf) {
        CustomBlueprints.Data d = data;
        buf.m_130070_(d.id);
        buf.m_130070_(d.name);
        buf.m_130130_(d.w);
        buf.m_130130_(d.h);
        buf.m_130130_(d.l);
        int[] ids = new int[d.states.length];
        // Each cell becomes its numeric block-state id, and a null cell becomes -1, so a two-cell
        // array of stone then empty goes out as the stone id followed by -1.
        for (int i = 0; i < ids.length; i++) ids[i] = d.states[i] == null ? -1 : Block.m_49956_(d.states[i]);
        buf.m_130089_(ids);
    }

    public static BlueprintDataPacket read(FriendlyByteBuf buf) {
        String id = buf.m_130277_();
        String name = buf.m_130277_();
        int w = buf.m_130242_(), h = buf.m_130242_(), l = buf.m_130242_();
        // The 32768 argument caps how many ids `read` will accept for one blueprint.
        int[] ids = buf.m_130116_(32768);
        BlockState[] states = new BlockState[ids.length];
        // Negative ids turn back into null cells, which mirrors the -1 written for empty cells in
        // `write`.
        for (int i = 0; i < ids.length; i++) states[i] = ids[i] < 0 ? null : Block.m_49803_(ids[i]);
        return new BlueprintDataPacket(new CustomBlueprints.Data(id, name, w, h, l, states));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PlanRender.receiveBlueprint(data));
    }
}
