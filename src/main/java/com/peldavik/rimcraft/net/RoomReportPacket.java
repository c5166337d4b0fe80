/*
 * Wraps a RoomReport for sending from server to client. RoomReport.write and RoomReport.read do
 * all the encoding, and the client passes the decoded report to ClientPackets.roomReport.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.client.ClientPackets;
import com.peldavik.rimcraft.rooms.RoomReport;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: the report of a scanned room, shown in its panel. */
public record RoomReportPacket(RoomReport report) {

    /**
     * This has to stay the exact mirror of RoomReport.read.
     */
    public void write(FriendlyByteBuf buf) {
        report.write(buf);
    }

    public static RoomReportPacket read(FriendlyByteBuf buf) {
        return new RoomReportPacket(RoomReport.read(buf));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPackets.roomReport(report));
    }
}
