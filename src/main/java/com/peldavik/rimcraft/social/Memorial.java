/*
 * Builds a funeral speech in two stages. bio takes a snapshot of a dying colonist as a compound
 * tag: identity, backstories, traits, best skill, a liked topic, up to two friends, a rival, the
 * death cause and killer, and notable history events. lines later turns such a tag into
 * translatable lines, with variant keys chosen by pick from VARIANTS. The same tag and seed always
 * give the same speech. save and load turn the finished lines into a list of serialized strings
 * and back.
 */
package com.peldavik.rimcraft.social;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.entity.Trait;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Discurso del funeral a partir de una BIOGRAFÍA CAPTURADA + frases con piezas: a la muerte
 * se fotografía la vida (nombre, historia, rasgos, habilidad, círculo, momentos del /history)
 * y al ensamblar el discurso las líneas se montan con esos datos reales. Cada pieza tiene
 * varias variantes para no repetirse.
 */
public final class Memorial {

    private Memorial() {}

    /** Número de variantes de cada pieza del discurso. */
    private static final Map<String, Integer> VARIANTS = new HashMap<>();
    static {
        VARIANTS.put("open", 6);
        VARIANTS.put("open_plain", 3);          // sin biografía capturada
        VARIANTS.put("past", 4);                // infancia → madurez
        VARIANTS.put("past_child", 3);          // solo infancia
        VARIANTS.put("skill_high", 4);
        VARIANTS.put("skill", 3);
        VARIANTS.put("friends", 4);             // habla de dos por el nombre
        VARIANTS.put("friend", 4);
        VARIANTS.put("no_friends", 2);
        VARIANTS.put("rival", 3);
        VARIANTS.put("ev_rescued", 2);
        VARIANTS.put("ev_rescued_by", 2);
        VARIANTS.put("ev_tended", 2);
        VARIANTS.put("ev_long_talk", 2);
        VARIANTS.put("ev_fight", 2);
        VARIANTS.put("ev_comfort", 2);
        VARIANTS.put("ev_gifts", 2);
        VARIANTS.put("ev_topic", 3);
        VARIANTS.put("death_killed", 4);
        VARIANTS.put("death_hunger", 2);
        VARIANTS.put("death_fall", 2);
        VARIANTS.put("death_fire", 2);
        VARIANTS.put("death_drown", 2);
        VARIANTS.put("death", 3);
        VARIANTS.put("close", 6);
    }

    /** Claves .lang de todas las variantes. */
    public static List<String> keys() {
        // Expands each part into its numbered keys, e.g. "close" with 6 becomes
        // rimcraft.memorial.close.0 through .5. It then adds one lowercase key per Trait constant,
        // the same form bio stores in traits and lines reads back. HashMap iteration means the
        // list order is not fixed.
        List<String> out = new ArrayList<>();
        VARIANTS.forEach((part, n) -> {
            for (int i = 0; i < n; i++) out.add("rimcraft.memorial." + part + "." + i);
        });
        for (Trait t : Trait.values()) {
            out.add("rimcraft.memorial.trait." + t.name().toLowerCase());
        }
        return out;
    }

    // ---- Captura (al morir) ----------------------------------------------------------------

    /** Biografía capturada en vivo: identidad, historia, rasgos, habilidad líder, tema
     *  favorito, círculo y un puñado de eventos del /history que marcaron su vida. */
    public static CompoundTag bio(ColonistEntity c, DamageSource source) {
        CompoundTag b = new CompoundTag();
        b.m_128359_("name", c.identity.fullName());
        b.m_128359_("first", c.identity.firstName);
        b.m_128359_("nick", c.identity.nickname);
        b.m_128405_("age", c.identity.age);
        b.m_128359_("childhood", c.identity.childhood);
        b.m_128359_("adulthood", c.identity.adulthood);
        ListTag traits = new ListTag();
        for (Trait t : c.personality.traits) traits.add(StringTag.m_129297_(t.name().toLowerCase()));
        b.m_128365_("traits", traits);
        // Keeps the available skill with the highest level. The strict comparison keeps the
        // earliest skill on ties. If no skill is available, skill and skill_lv are not written and
        // lines adds no skill line.
        Skills.Skill best = null;
        for (Skills.Skill s : Skills.Skill.values()) {
            if (!s.available()) continue;
            if (best == null || c.skills.level(s) > c.skills.level(best)) best = s;
        }
        if (best != null) {
            b.m_128359_("skill", best.name().toLowerCase());
            b.m_128405_("skill_lv", c.skills.level(best));
        }
        // Only the first topic the iterator yields is recorded.
        if (!c.personality.likedTopics.isEmpty()) {
            b.m_128359_("topic", c.personality.likedTopics.iterator().next());
        }
        // Amigos (por nombre, los dos mejor queridos) y el odiado del difunto.
        List<Map.Entry<UUID, String>> known = new ArrayList<>(c.thoughts.knownOthers().entrySet());
        // Sorts by the deceased's opinion, highest first, so friends come from the front of the
        // list and the rival from its end.
        known.sort((x, y) -> Integer.compare(
                c.thoughts.opinionOf(y.getKey()), c.thoughts.opinionOf(x.getKey())));
        ListTag friends = new ListTag();
        // Up to two names with opinion 20 or more become friends. Opinions 50, 30 and 25 give the
        // first two; the loop keeps scanning but adds nothing more.
        for (Map.Entry<UUID, String> e : known) {
            if (friends.size() < 2 && c.thoughts.opinionOf(e.getKey()) >= 20) {
                friends.add(StringTag.m_129297_(e.getValue()));
            }
        }
        b.m_128365_("friends", friends);
        // The rival is the least liked known colonist, kept only at -20 or below, so it can never
        // also be one of the friends.
        if (!known.isEmpty()) {
            Map.Entry<UUID, String> worst = known.get(known.size() - 1);
            if (c.thoughts.opinionOf(worst.getKey()) <= -20) {
                b.m_128359_("rival", worst.getValue());
            }
        }
        // Cómo murió (causa mecánica + nombre del responsable si lo hay).
        b.m_128359_("cause", source.m_19385_());
        // The killer's name is stored in the Serializer's string form so lines can rebuild the
        // component. This happens only when the source names an entity other than the colonist
        // itself.
        if (source.m_7639_() != null && source.m_7639_() != c) {
            b.m_128359_("killer", Component.Serializer.m_130703_(source.m_7639_().m_7755_()));
        }
        // Eventos grandes de su /history, con el nombre del otro colono.
        CompoundTag ev = new CompoundTag();
        int gifts = 0;
        // Scans EVENT entries whose text is translatable with a rimcraft.social.log. key, and uses
        // the rest of the key as the event kind. A later entry of the same kind overwrites an
        // earlier one. fight_given and fight_got share the single fight slot.
        for (History.Entry e : c.history.all()) {
            if (e.kind() != History.Kind.EVENT) continue;
            if (!(e.text().m_214077_() instanceof TranslatableContents tc)) continue;
            if (!tc.m_237508_().startsWith("rimcraft.social.log.")) continue;
            String k = tc.m_237508_().substring("rimcraft.social.log.".length());
            String other = e.other();
            switch (k) {
                case "rescued", "rescued_by", "tended", "comfort_given" -> ev.m_128359_(k, other);
                case "fight_given", "fight_got" -> ev.m_128359_("fight", other);
                // A long talk counts only when its second argument reads "3", the value
                // LongTalk.stage gives for a score of 8 or more. A Component argument is read
                // through its text and anything else through String.valueOf. Fewer than two
                // arguments give an empty string, which never matches.
                case "long_talk" -> {
                    Object[] args = tc.m_237523_();
                    String stage = args.length > 1
                            ? String.valueOf(args[1] instanceof Component fc ? fc.getString() : args[1]) : "";
                    if (stage.equals("3")) ev.m_128359_("long_talk", other);
                }
                case "share_given" -> gifts++;
                default -> {}
            }
        }
        // Gifts are saved only from two on, so a single share leaves no gifts moment.
        if (gifts >= 2) ev.m_128405_("gifts", gifts);
        b.m_128365_("events", ev);
        return b;
    }

    // ---- Ensamblado (al funeral) -----------------------------------------------------------

    /** Líneas del discurso a partir de la biografía capturada. */
    public static List<Component> lines(CompoundTag b, String fallbackName, long seed) {
        // Every shuffle and variant choice below draws from this one seeded generator in a fixed
        // order. Adding, removing or reordering a draw changes the speech produced for an already
        // stored seed.
        Random rnd = new Random(seed);
        List<Component> out = new ArrayList<>();
        // This branch uses open_plain, the part meant for a missing biography. It gives only an
        // opening and a closing, both naming fallbackName.
        if (b.m_128456_()) {
            out.add(pick(rnd, "open_plain", fallbackName));
            out.add(pick(rnd, "close", fallbackName));
            return out;
        }
        String name = b.m_128461_("name");
        String nick = b.m_128461_("nick");
        // A nickname is appended in guillemets after the full name, e.g. name «nick»; without one
        // the plain name is shown.
        Component shown = nick.isEmpty() ? Component.m_237113_(name)
                : Component.m_237113_(name + " «" + nick + "»");
        out.add(pick(rnd, "open", shown, b.m_128451_("age")));

        String child = b.m_128461_("childhood");
        String adult = b.m_128461_("adulthood");
        // past needs both backstories and childhood alone uses past_child. An adulthood alone adds
        // no line.
        if (!adult.isEmpty() && !child.isEmpty()) {
            out.add(pick(rnd, "past", Component.m_237115_("rimcraft.backstory." + child),
                    Component.m_237115_("rimcraft.backstory." + adult)));
        } else if (!child.isEmpty()) {
            out.add(pick(rnd, "past_child", Component.m_237115_("rimcraft.backstory." + child)));
        }
        List<String> traits = new ArrayList<>();
        for (Tag t : b.m_128437_("traits", 8)) traits.add(t.m_7916_());
        Collections.shuffle(traits, rnd);
        // After shuffling, one or two traits (the draw 1 + nextInt(2)) each become their own line,
        // capped by how many traits exist. No traits means no trait line.
        for (int i = 0; i < Math.min(traits.size(), 1 + rnd.nextInt(2)); i++) {
            out.add(Component.m_237115_("rimcraft.memorial.trait." + traits.get(i)));
        }
        String sk = b.m_128461_("skill");
        int lv = b.m_128451_("skill_lv");
        // Level 8 or more uses skill_high, 4 to 7 uses skill, and below 4 adds nothing.
        if (!sk.isEmpty() && lv >= 8) {
            out.add(pick(rnd, "skill_high", Component.m_237115_("rimcraft.skill." + sk)));
        } else if (!sk.isEmpty() && lv >= 4) {
            out.add(pick(rnd, "skill", Component.m_237115_("rimcraft.skill." + sk)));
        }
        ListTag friends = b.m_128437_("friends", 8);
        // Two friends are named together and one is named alone. With none, a no_friends line
        // appears only when the coin flip comes up true, and that flip is drawn only in this case.
        if (friends.size() >= 2) {
            out.add(pick(rnd, "friends", friends.m_128778_(0), friends.m_128778_(1)));
        } else if (friends.size() == 1) {
            out.add(pick(rnd, "friend", friends.m_128778_(0)));
        } else if (rnd.nextBoolean()) {
            out.add(pick(rnd, "no_friends"));
        }
        // A recorded rival is mentioned with probability 0.6.
        if (b.m_128441_("rival") && rnd.nextFloat() < 0.6F) {
            out.add(pick(rnd, "rival", b.m_128461_("rival")));
        }
        CompoundTag ev = b.m_128469_("events");
        List<Component> moments = new ArrayList<>();
        // Each recorded event becomes a candidate moment, with comfort_given mapped to the
        // ev_comfort part. Gifts and the topic join afterwards. pick draws a variant even for
        // candidates later dropped, and at most two survive the shuffle.
        for (String k : new String[] { "rescued", "rescued_by", "tended", "long_talk", "fight", "comfort_given" }) {
            if (ev.m_128441_(k)) moments.add(pick(rnd, "ev_" + (k.equals("comfort_given") ? "comfort" : k),
                    ev.m_128461_(k)));
        }
        if (ev.m_128441_("gifts")) moments.add(pick(rnd, "ev_gifts", ev.m_128451_("gifts")));
        if (b.m_128441_("topic")) moments.add(pick(rnd, "ev_topic",
                Component.m_237115_("rimcraft.topic." + b.m_128461_("topic"))));
        Collections.shuffle(moments, rnd);
        for (int i = 0; i < Math.min(moments.size(), 2); i++) out.add(moments.get(i));

        String cause = b.m_128461_("cause");
        // A killer takes precedence over the cause, and a literal "?" is used when the stored text
        // parses to null. The causes starve, fall, inFire, onFire, lava and drown select their own
        // parts; any other cause gets the generic death line.
        if (b.m_128441_("killer")) {
            Component killer = Component.Serializer.m_130701_(b.m_128461_("killer"));
            out.add(pick(rnd, "death_killed", killer == null ? Component.m_237113_("?") : killer));
        } else if (cause.equals("starve")) {
            out.add(pick(rnd, "death_hunger"));
        } else if (cause.equals("fall")) {
            out.add(pick(rnd, "death_fall"));
        } else if (cause.equals("inFire") || cause.equals("onFire") || cause.equals("lava")) {
            out.add(pick(rnd, "death_fire"));
        } else if (cause.equals("drown")) {
            out.add(pick(rnd, "death_drown"));
        } else {
            out.add(pick(rnd, "death"));
        }
        // The closing uses the first name only.
        out.add(pick(rnd, "close", b.m_128461_("first")));
        return out;
    }

    private static Component pick(Random rnd, String part, Object... args) {
        // A part missing from VARIANTS counts as one variant, so its key always ends in .0.
        int n = VARIANTS.getOrDefault(part, 1);
        return Component.m_237110_("rimcraft.memorial." + part + "." + rnd.nextInt(n), args);
    }

    // ---- Persistencia ----------------------------------------------------------------------

    public static ListTag save(List<Component> lines) {
        // Stores each line as its serialized string, the form load parses back.
        ListTag l = new ListTag();
        for (Component c : lines) l.add(StringTag.m_129297_(Component.Serializer.m_130703_(c)));
        return l;
    }

    public static List<Component> load(ListTag l) {
        List<Component> out = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) {
            // An entry that throws or parses to null is skipped, so one damaged entry drops a
            // single line instead of the whole speech.
            try {
                Component c = Component.Serializer.m_130701_(l.m_128778_(i));
                if (c != null) out.add(c);
            } catch (RuntimeException ignored) {}
        }
        return out;
    }
}
