/*
 * Carries the player's own sheet from server to client and answers the request for it. The nested
 * Request record is handled on the server: it builds a sheet for its sender with of and sends it
 * back through RimNetwork.toPlayer. The outer record is then decoded on the client and given to
 * ClientPackets.playerInfo. Skill lines reuse ColonistStatusPacket.SkillLine, one for each
 * Skills.Skill constant in enum order.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.client.ClientPackets;
import com.peldavik.rimcraft.entity.PlayerSkills;
import com.peldavik.rimcraft.entity.Profession;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.entity.Trait;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: the player's own sheet: profession, traits and skills (lang keys). */
public record PlayerInfoPacket(String profession, List<String> traits,
                               List<ColonistStatusPacket.SkillLine> skills) {

    public static PlayerInfoPacket of(ServerPlayer player) {
        Profession prof = PlayerSkills.profession(player);
        List<String> traits = new ArrayList<>();
        for (Trait t : PlayerSkills.traits(player)) traits.add(t.langKey());
        List<ColonistStatusPacket.SkillLine> skills = new ArrayList<>();
        for (Skills.Skill s : Skills.Skill.values()) {
            // Passion goes over as its ordinal, so the client has to map it back with the same
            // enum order.
            skills.add(new ColonistStatusPacket.SkillLine(s.langKey(), PlayerSkills.level(player, s),
                    PlayerSkills.passion(player, s).ordinal(), PlayerSkills.progress(player, s), s.available()));
        }
        // A null profession is sent as the empty string, so the client sees "" while no profession
        // is chosen.
        return new PlayerInfoPacket(prof == null ? "" : prof.langKey(), traits, skills);
    }

    /**
     * The field order here must match read exactly: profession, the trait keys, then for each
     * skill its key, level, passion, progress and available.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(profession);
        buf.m_236828_(traits, FriendlyByteBuf::m_130070_);
        buf.m_236828_(skills, (b, s) -> {
            b.m_130070_(s.key()); b.m_130130_(s.level()); b.m_130130_(s.passion());
            b.writeFloat(s.progress()); b.writeBoolean(s.available());
        });
    }

    public static PlayerInfoPacket read(FriendlyByteBuf buf) {
        return new PlayerInfoPacket(buf.m_130277_(), buf.m_236845_(FriendlyByteBuf::m_130277_),
                buf.m_236845_(b -> new ColonistStatusPacket.SkillLine(b.m_130277_(), b.m_130242_(),
                        b.m_130242_(), b.readFloat(), b.readBoolean())));
    }

    /**
     * DistExecutor runs the body only on the client dist, which keeps the ClientPackets call out
     * of server runs.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPackets.playerInfo(this));
    }

    /** Client -> server: "send me my sheet". */
    public record Request() {
        public void write(FriendlyByteBuf buf) {}
        public static Request read(FriendlyByteBuf buf) { return new Request(); }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // With a null sender the handler ends without a reply.
            ServerPlayer sp = ctx.get().getSender();
            if (sp != null) RimNetwork.toPlayer(sp, PlayerInfoPacket.of(sp));
        }
    }
}
