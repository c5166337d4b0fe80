/*
 * Drives the profession choice with two small messages. The server sends ProfessionPacket so the
 * client opens ProfessionScreen when openIfFree allows it. The client answers with Choose, which
 * carries the ordinal of the picked Profession; the server applies it through
 * PlayerSkills.chooseProfession.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.client.ProfessionScreen;
import com.peldavik.rimcraft.entity.PlayerSkills;
import com.peldavik.rimcraft.entity.Profession;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: the player still has to pick a profession; opens the choice when free. */
public record ProfessionPacket() {

    public void write(FriendlyByteBuf buf) {}

    public static ProfessionPacket read(FriendlyByteBuf buf) {
        return new ProfessionPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ProfessionScreen.openIfFree());
    }

    /** Client -> server: the profession picked, by ordinal. */
    public record Choose(int ordinal) {
        public void write(FriendlyByteBuf buf) { buf.m_130130_(ordinal); }
        public static Choose read(FriendlyByteBuf buf) { return new Choose(buf.m_130242_()); }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sp = ctx.get().getSender();
            Profession[] all = Profession.values();
            // The ordinal is checked against Profession.values() before indexing, so a value such
            // as -1 or values().length is dropped instead of throwing.
            if (sp == null || ordinal < 0 || ordinal >= all.length) return;
            PlayerSkills.chooseProfession(sp, all[ordinal]);
        }
    }
}
