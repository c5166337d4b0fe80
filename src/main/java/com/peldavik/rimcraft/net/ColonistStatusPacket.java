/*
 * Builds a snapshot of one colonist on the server for a given viewer and sends it to the client,
 * where `ClientPackets.status` shows it. `of` gathers needs, thoughts, social ties, interaction
 * log, skills and many single values into plain strings, numbers and components. `write` sends
 * every component in record order, and `read` must consume the identical sequence. Thoughts are
 * capped at 14 and social entries at 16, with the strongest opinions kept. Adding a field means
 * changing the record, `of`, `write` and `read` at the same position.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.client.ClientPackets;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.combat.HostilityResponse;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.entity.Trait;
import com.peldavik.rimcraft.health.Conditions;
import com.peldavik.rimcraft.mind.mental.MentalBreak;
import com.peldavik.rimcraft.mind.needs.Need;
import com.peldavik.rimcraft.mind.needs.NeedMood;
import com.peldavik.rimcraft.mind.thoughts.ThoughtHandler;
import com.peldavik.rimcraft.social.InteractionTracker;
import com.peldavik.rimcraft.social.Nicknames;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Server -> client snapshot of one colonist's state. Plain data only. */
public record ColonistStatusPacket(
        int entityId, String name, int age,
        float mood, Component moodLabel,
        String activity,
        float health, float maxHealth,
        boolean drafted, String draftMode, HostilityResponse hostility,
        boolean armed, int opinion,
        List<NeedLine> needs,
        List<ThoughtLine> thoughts,
        float strength, float speed, float sight,
        int bagSlots,
        boolean chop, boolean haul,
        int shelters,
        List<String> conditions,
        float toughness,
        List<String> traits,
        int favoriteColor,
        String favoriteFood,
        float weariness,
        boolean onBreak,
        String schedule,
        String bed,
        String nickname,
        String buildKey,
        List<SocialLine> social,
        boolean doctor,
        boolean bedroom,
        List<String> likes,
        String dislike,
        List<LogLine> log,
        List<SkillLine> skills,
        String moodBand,
        String mental,
        float breakThreshold,
        String inspiration,
        String childhood,
        String adulthood) {

    /** One social-bank entry: named opinion plus the last recorded exchange. */
    public record SocialLine(String name, String calledAs, int opinionOf, int opinionFrom, String relationKey, String lastType,
                             String lastTopic, List<String> theirLikes, List<ThoughtHandler.Reason> reasons) {}

    /**
     * `passion` carries the ordinal of the skill's passion value, and `available` comes from the
     * skill itself, not from this colonist.
     */
    public record SkillLine(String key, int level, int passion, float progress, boolean available) {}

    /**
     * The viewer is used only to read this colonist's opinion of that player; everything else
     * comes from the colonist and, for social entries, from other loaded colonists in the same
     * server level.
     */
    public static ColonistStatusPacket of(ColonistEntity c, Player viewer) {
        // Mood may be null; the constructor call below then falls back to a level of 0.5 and an
        // empty label.
        NeedMood mood = c.needs.mood();
        List<NeedLine> needs = new ArrayList<>();
        for (Need n : c.needs.all()) {
            if (n instanceof NeedMood) continue; // mood is sent in its own fields
            needs.add(new NeedLine(n.def.labelKey, n.percent(), n.stateLabel()));
        }

        List<ThoughtLine> thoughts = new ArrayList<>();
        for (ThoughtHandler.Entry e : c.thoughts.moodEntries()) {
            // Only the first 14 entries, in the order `moodEntries` returns them, are sent; later
            // ones are dropped.
            if (thoughts.size() >= 14) break;
            // Each label is built from the label key of the entry's current stage; when another
            // colonist is named, their name is appended, for example "label (Ann)".
            MutableComponent label = Component.m_237115_(e.def().stage(e.stage()).labelKey());
            if (e.otherName() != null) label.m_130946_(" (" + e.otherName() + ")");
            thoughts.add(new ThoughtLine(label, Math.round(e.mood()), e.count()));
        }

        List<String> conditions = Conditions.lines(c);

        // Sent as an empty string when not drafted, otherwise as the lower-case name of the combat
        // mode.
        String mode = !c.combat.isDrafted() ? "" : c.combat.mode.name().toLowerCase();

        List<String> traits = new ArrayList<>();
        for (Trait t : c.personality.traits) traits.add(t.langKey());

        // Social bank — opinions resolved to whatever name we'd use addressing them, with the last recorded exchange
        List<SocialLine> social = new ArrayList<>();
        // Iterates every colonist this one knows, keyed by UUID with the stored name as the value.
        for (Map.Entry<UUID, String> e : c.thoughts.knownOthers().entrySet()) {
            int of = c.thoughts.opinionOf(e.getKey());
            int from = Integer.MIN_VALUE; // unknown unless that colonist is loaded
            String called = e.getValue();
            List<String> likes = List.of();
            // Only when the other UUID resolves to a `ColonistEntity` in this server level are
            // their opinion back, the name this colonist uses for them and their liked topics
            // filled in. Otherwise the stored name, the `MIN_VALUE` marker and an empty list
            // remain.
            if (c.m_9236_() instanceof ServerLevel sl && sl.m_8791_(e.getKey()) instanceof ColonistEntity o) {
                from = o.thoughts.opinionOf(c.m_20148_());
                called = c.addressName(o);
                likes = new ArrayList<>(o.personality.likedTopics); // what they like
            }
            // A missing last exchange becomes empty type and topic strings rather than null, since
            // strings are written directly.
            InteractionTracker.LogEntry last = c.interactions.lastWith(e.getKey());
            // The relation key is derived from this colonist's own opinion, not the other's.
            social.add(new SocialLine(e.getValue(), called, of, from,
                    Nicknames.relationKey(of),
                    last == null ? "" : last.type(), last == null ? "" : last.topic(), likes,
                    c.thoughts.opinionReasons(e.getKey())));
        }
        social.sort((a, b) -> Integer.compare(b.opinionOf, a.opinionOf)); // favourites first
        // After sorting, only the 16 highest opinions are kept; with 20 known colonists the four
        // lowest are dropped. The sublist is copied into a new `ArrayList` so the packet holds its
        // own list rather than a view.
        if (social.size() > 16) social = new ArrayList<>(social.subList(0, 16));

        List<LogLine> log = new ArrayList<>();
        for (InteractionTracker.LogEntry l : c.interactions.recentLog())
            log.add(new LogLine(l.type(), l.otherName(), l.topic()));

        // The registry key can be null, in which case an empty string is sent as the favourite
        // food.
        ResourceLocation food = ForgeRegistries.ITEMS.getKey(c.personality.favoriteFood);
        // No owned bed is sent as an empty string, otherwise as the position rendered to a string.
        String bed = c.ownedBed == null ? "" : c.ownedBed.m_123344_();

        // One line per skill value, in declaration order, whether or not the skill is available.
        List<SkillLine> skills = new ArrayList<>();
        for (Skills.Skill s : Skills.Skill.values())
            skills.add(new SkillLine(s.langKey(), c.skills.level(s), c.skills.passion(s).ordinal(),
                    c.skills.progress(s), s.available()));

        // No active mental state becomes an empty string in the mental field below.
        MentalBreak mental = c.mental.state();
        // Arguments must follow the record's component order exactly, since `write` and `read`
        // also depend on that order.
        return new ColonistStatusPacket(
                c.m_19879_(), c.identity.fullName(), c.identity.age,
                mood == null ? 0.5f : mood.level(), mood == null ? Component.m_237119_() : mood.stateLabel(),
                c.getActivity(),
                c.m_21223_(), c.m_21233_(),
                c.combat.isDrafted(), mode, c.combat.response,
                Gear.carriesWeapon(c), c.thoughts.opinionOf(viewer.m_20148_()),
                needs, thoughts,
                c.stats.strength, c.stats.speed, c.stats.sightRange(),
                c.inventory.m_6643_(),
                c.work.chop, c.work.haul,
                c.roomMemory.rooms().size(),
                conditions, c.stats.toughness, traits,
                c.personality.favoriteColor.m_41060_(), food == null ? "" : food.toString(),
                c.work.weariness, c.work.onBreak, c.schedule.save(), bed,
                c.identity.nickname, c.stats.buildKey(), social, c.work.doctor,
                c.ownsBedroom(),
                new ArrayList<>(c.personality.likedTopics), c.personality.dislikedTopic,
                log, skills,
                c.mental.band().langKey(), mental == null ? "" : mental.langKey(),
                c.mental.threshold(), c.mental.inspiration() == null ? "" : c.mental.inspiration().langKey(),
                c.identity.childhood, c.identity.adulthood);
    }

    /**
     * `percent` and the state component come straight from the need; mood never appears here.
     */
    public record NeedLine(String labelKey, float percent, Component state) {}

    /**
     * `value` is the entry's mood rounded to an int, and `count` is the entry's count.
     */
    public record ThoughtLine(Component label, int value, int count) {}

    /**
     * `name` is the other party's name as recorded in the interaction log.
     */
    public record LogLine(String type, String name, String topic) {}

    /**
     * Writes the components in record order; each list goes out through the buffer's collection
     * helper with a per-element lambda, and `read` uses the matching helper at the same point.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130070_(name);
        buf.m_130130_(age);
        buf.writeFloat(mood);
        buf.m_130083_(moodLabel);
        buf.m_130070_(activity);
        buf.writeFloat(health);
        buf.writeFloat(maxHealth);
        buf.writeBoolean(drafted);
        buf.m_130070_(draftMode);
        buf.m_130068_(hostility);
        buf.writeBoolean(armed);
        // The opinion is written as a plain int and read back with `readInt` at the matching
        // position in `read`.
        buf.writeInt(opinion);
        buf.m_236828_(needs, (b, n) -> {
            b.m_130070_(n.labelKey); b.writeFloat(n.percent); b.m_130083_(n.state);
        });
        buf.m_236828_(thoughts, (b, t) -> {
            b.m_130083_(t.label); b.writeInt(t.value); b.m_130130_(t.count);
        });
        buf.writeFloat(strength);
        buf.writeFloat(speed);
        buf.writeFloat(sight);
        buf.m_130130_(bagSlots);
        buf.writeBoolean(chop);
        buf.writeBoolean(haul);
        buf.m_130130_(shelters);
        buf.m_236828_(conditions, FriendlyByteBuf::m_130070_);
        buf.writeFloat(toughness);
        buf.m_236828_(traits, FriendlyByteBuf::m_130070_);
        buf.m_130130_(favoriteColor);
        buf.m_130070_(favoriteFood);
        buf.writeFloat(weariness);
        buf.writeBoolean(onBreak);
        buf.m_130070_(schedule);
        buf.m_130070_(bed);
        buf.m_130070_(nickname);
        buf.m_130070_(buildKey);
        buf.m_236828_(social, (b, s) -> {
            // `opinionFrom` may be `Integer.MIN_VALUE` when the other colonist was not loaded, and
            // it is written as a plain int so the client receives that value unchanged.
            b.m_130070_(s.name); b.m_130070_(s.calledAs); b.writeInt(s.opinionOf); b.writeInt(s.opinionFrom);
            b.m_130070_(s.relationKey); b.m_130070_(s.lastType); b.m_130070_(s.lastTopic);
            b.m_236828_(s.theirLikes, FriendlyByteBuf::m_130070_);
            // Each reason is sent as its label key followed by its int value, and rebuilt as a
            // `ThoughtHandler.Reason` on read.
            b.m_236828_(s.reasons, (rb, r) -> { rb.m_130070_(r.labelKey()); rb.writeInt(r.value()); });
        });
        buf.writeBoolean(doctor);
        buf.writeBoolean(bedroom);
        buf.m_236828_(likes, FriendlyByteBuf::m_130070_);
        buf.m_130070_(dislike);
        buf.m_236828_(log, (b, l) -> { b.m_130070_(l.type); b.m_130070_(l.name); b.m_130070_(l.topic); });
        buf.m_236828_(skills, (b, s) -> {
            b.m_130070_(s.key); b.m_130130_(s.level); b.m_130130_(s.passion);
            b.writeFloat(s.progress); b.writeBoolean(s.available);
        });
        buf.m_130070_(moodBand);
        buf.m_130070_(mental);
        buf.writeFloat(breakThreshold);
        buf.m_130070_(inspiration);
        buf.m_130070_(childhood);
        buf.m_130070_(adulthood);
    }

    /**
     * Consumes fields in exactly the sequence `write` produced; any mismatch in order or type
     * shifts every later field and corrupts the rest of the packet.
     */
    public static ColonistStatusPacket read(FriendlyByteBuf buf) {
        return new ColonistStatusPacket(
                buf.m_130242_(), buf.m_130277_(), buf.m_130242_(),
                buf.readFloat(), buf.m_130238_(),
                buf.m_130277_(),
                buf.readFloat(), buf.readFloat(),
                buf.readBoolean(), buf.m_130277_(), buf.m_130066_(HostilityResponse.class),
                buf.readBoolean(), buf.readInt(),
                buf.m_236845_(b -> new NeedLine(b.m_130277_(), b.readFloat(), b.m_130238_())),
                buf.m_236845_(b -> new ThoughtLine(b.m_130238_(), b.readInt(), b.m_130242_())),
                buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.m_130242_(),
                buf.readBoolean(), buf.readBoolean(),
                buf.m_130242_(),
                buf.m_236845_(FriendlyByteBuf::m_130277_),
                buf.readFloat(),
                buf.m_236845_(FriendlyByteBuf::m_130277_),
                buf.m_130242_(), buf.m_130277_(),
                buf.readFloat(), buf.readBoolean(), buf.m_130277_(), buf.m_130277_(),
                buf.m_130277_(), buf.m_130277_(),
                buf.m_236845_(b -> new SocialLine(b.m_130277_(), b.m_130277_(), b.readInt(), b.readInt(),
                        b.m_130277_(), b.m_130277_(), b.m_130277_(),
                        b.m_236845_(FriendlyByteBuf::m_130277_),
                        b.m_236845_(rb -> new ThoughtHandler.Reason(rb.m_130277_(), rb.readInt())))),
                buf.readBoolean(),
                buf.readBoolean(), buf.m_236845_(FriendlyByteBuf::m_130277_), buf.m_130277_(),
                buf.m_236845_(b -> new LogLine(b.m_130277_(), b.m_130277_(), b.m_130277_())),
                buf.m_236845_(b -> new SkillLine(b.m_130277_(), b.m_130242_(), b.m_130242_(), b.readFloat(), b.readBoolean())),
                buf.m_130277_(), buf.m_130277_(), buf.readFloat(), buf.m_130277_(),
                buf.m_130277_(), buf.m_130277_());
    }

    /**
     * Passed to the client-side status handler; on the server this does nothing.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPackets.status(this));
    }
}
