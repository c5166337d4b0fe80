/*
 * Builds the /rimcraft command tree on a Brigadier dispatcher and sends each subcommand to a
 * private handler that returns 1 (or a count) on success and 0 on failure. Most handlers act on
 * the colonist closest to the command source, which nearest looks for inside a 16-block box;
 * nearest reports the "none near" error itself, so callers only return 0 on null. The spawn
 * handlers create a colonist from the registered entity type, place it, run m_6518_ on it and then
 * add it to the level. spawnMany sets the static ColonistIdentity.nextAges before its loop and
 * clears it in a finally block, so the value stays set only while that loop runs.
 */
package com.peldavik.rimcraft.command;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.registry.RimEntities;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;

/**
 * {@code /rimcraft} — administración de la colonia: invocar (con o sin nombre o edad),
 * invocar varios de golpe, listar, forzar el nivel de una necesidad, inspirar, controlar
 * brotes y activar el monólogo de depuración de un colono.
 */
public final class RimCommands {
    /**
     * Not meant to be instantiated: every member is static.
     */
    private RimCommands() {}

    /**
     * Call once with the server's dispatcher. Every branch hangs off a single "rimcraft" literal.
     * Branches with a requires(... 2) predicate are gated by that check. answer, info and list
     * have no such check, so any source can run them.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("rimcraft")
                .then(Commands.m_82127_("spawn").requires(s -> s.m_6761_(2))
                        .executes(c -> spawn(c, null))
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .executes(c -> spawn(c, StringArgumentType.getString(c, "name")))))
                .then(Commands.m_82127_("spawnmany").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 20))
                                .executes(c -> spawnMany(c, IntegerArgumentType.getInteger(c, "count"), null))
                                .then(Commands.m_82129_("age", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            // These are completion hints only. spawnMany parses
                                            // the word itself, so unlisted aliases such as "kid"
                                            // or "anciano" are accepted too, and any other word is
                                            // rejected there.
                                            for (String s : java.util.List.of(
                                                    "child", "teen", "adult", "elder", "8", "16", "30", "65")) {
                                                b.suggest(s);
                                            }
                                            return b.buildFuture();
                                        })
                                        .executes(c -> spawnMany(c, IntegerArgumentType.getInteger(c, "count"),
                                                StringArgumentType.getString(c, "age"))))))
                .then(Commands.m_82127_("wild").requires(s -> s.m_6761_(2))
                        .executes(RimCommands::wild))
                .then(Commands.m_82127_("event").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("help")
                                .executes(c -> {
                                    // Only a player sender can ask for help. The console or a
                                    // command block gets 0 and no message.
                                    net.minecraft.world.entity.Entity sender = c.getSource().m_81373_();
                                    if (sender instanceof net.minecraft.server.level.ServerPlayer sp) {
                                        com.peldavik.rimcraft.colony.HelpEvent.ask(sp);
                                        return 1;
                                    }
                                    return 0;
                                })))
                .then(Commands.m_82127_("answer")
                        .then(Commands.m_82127_("yes").executes(c -> answer(c, true)))
                        .then(Commands.m_82127_("no").executes(c -> answer(c, false))))
                .then(Commands.m_82127_("info")
                        .executes(RimCommands::info))
                .then(Commands.m_82127_("list")
                        .executes(RimCommands::list))
                .then(Commands.m_82127_("debug").requires(s -> s.m_6761_(2))
                        // Alterna el monólogo de un colono y recuerda quién lo encendió.
                        .executes(RimCommands::debug))
                .then(Commands.m_82127_("need").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("need", StringArgumentType.word())
                                .then(Commands.m_82129_("value",
                                                FloatArgumentType.floatArg(-0.4f, 1f))
                                        .executes(c -> setNeed(c,
                                                StringArgumentType.getString(c, "need"),
                                                FloatArgumentType.getFloat(c, "value"))))))
                .then(Commands.m_82127_("break").requires(s -> s.m_6761_(2))
                        .executes(c -> breakdown(c, "random"))
                        .then(Commands.m_82129_("kind", StringArgumentType.word())
                                .suggests((c, b) -> {
                                    // Suggests the four fixed kinds and then every MentalBreak id.
                                    // If an id equals one of the fixed words, breakdown's switch
                                    // reaches the fixed case first, so that id can never be forced
                                    // by name.
                                    for (String k : java.util.List.of("minor", "major", "extreme", "stop")) {
                                        b.suggest(k);
                                    }
                                    for (com.peldavik.rimcraft.mind.mental.MentalBreak m
                                            : com.peldavik.rimcraft.mind.mental.MentalBreak.values()) {
                                        b.suggest(m.id());
                                    }
                                    return b.buildFuture();
                                })
                                .executes(c -> breakdown(c, StringArgumentType.getString(c, "kind")))))
                .then(Commands.m_82127_("inspire").requires(s -> s.m_6761_(2))
                        .executes(c -> inspire(c, null))
                        .then(Commands.m_82129_("kind", StringArgumentType.word())
                                .suggests((c, b) -> {
                                    for (com.peldavik.rimcraft.mind.mental.MentalTracker.Inspiration i
                                            : com.peldavik.rimcraft.mind.mental.MentalTracker.Inspiration.values()) {
                                        // Suggested in lower case. inspire upper-cases the typed
                                        // word before valueOf, so each suggestion maps back to its
                                        // constant.
                                        b.suggest(i.name().toLowerCase());
                                    }
                                    return b.buildFuture();
                                })
                                .executes(c -> inspire(c, StringArgumentType.getString(c, "kind")))))
        );
    }

    /** Responde al evento de ayuda con /rimcraft answer yes|no. */
    private static int answer(CommandContext<CommandSourceStack> ctx, boolean yes) {
        // A non-player source is refused silently with 0, because the answer belongs to a specific
        // player.
        if (!(ctx.getSource().m_81373_()
                instanceof net.minecraft.server.level.ServerPlayer sp)) {
            return 0;
        }
        // Brigadier's result is 1 only when HelpEvent accepted the answer.
        return com.peldavik.rimcraft.colony.HelpEvent.answer(sp, yes) ? 1 : 0;
    }

    /** Asienta un colono salvaje cerca del jugador. */
    private static int wild(CommandContext<CommandSourceStack> ctx) {
        if (!(ctx.getSource().m_81373_()
                instanceof net.minecraft.server.level.ServerPlayer player)) {
            return 0;
        }
        // The same level from the player is used both to look up the WildSettlers instance and to
        // pass to settle, together with the fixed numbers 15 and 40.
        com.peldavik.rimcraft.entity.ColonistEntity e = com.peldavik.rimcraft.social.WildSettlers
                .get(player.m_284548_())
                .settle(player.m_284548_(), player, 15, 40);
        // A null result means settle placed no one, so the player gets an error instead of
        // coordinates.
        if (e == null) {
            ctx.getSource().m_81352_(Component.m_237115_("rimcraft.cmd.wild_no_spot"));
            return 0;
        }
        // The position is read once here, so the message shows where the colonist stood right
        // after settling.
        net.minecraft.core.BlockPos where = e.m_20183_();
        ctx.getSource().m_288197_(() -> Component.m_237110_("rimcraft.cmd.wild_settled",
                e.m_7755_(), where.m_123341_(), where.m_123342_(), where.m_123343_()), false);
        return 1;
    }

    /**
     * Forces an inspiration on the nearest colonist. With no kind, null is passed to inspire
     * unchanged.
     */
    private static int inspire(CommandContext<CommandSourceStack> ctx, @Nullable String kind) {
        com.peldavik.rimcraft.entity.ColonistEntity e = nearest(ctx.getSource());
        if (e == null) {
            return 0;
        }
        com.peldavik.rimcraft.mind.mental.MentalTracker.Inspiration which = null;
        if (kind != null) {
            try {
                // The lookup is case-insensitive on input: "Foo" and "foo" both become "FOO"
                // before valueOf. A word that is not a constant throws, and that becomes the
                // no_inspiration error.
                which = com.peldavik.rimcraft.mind.mental.MentalTracker.Inspiration
                        .valueOf(kind.toUpperCase());
            } catch (IllegalArgumentException ex) {
                ctx.getSource().m_81352_(Component.m_237110_(
                        "rimcraft.cmd.no_inspiration", kind));
                return 0;
            }
        }
        return e.mental.inspire(which) ? 1 : 0;
    }

    /**
     * kind is "random" when the command has no argument. The switch checks "stop", then the three
     * intensities, then "random", and only then falls back to an exact MentalBreak id.
     */
    private static int breakdown(CommandContext<CommandSourceStack> ctx, String kind) {
        com.peldavik.rimcraft.entity.ColonistEntity e = nearest(ctx.getSource());
        if (e == null) {
            return 0;
        }
        boolean ok;
        switch (kind) {
            case "stop" -> {
                // Ending a break is always counted as success, whatever state the colonist was in.
                e.mental.recover();
                ok = true;
            }
            // Here the word is a known intensity, so valueOf on the upper-cased word cannot throw.
            case "minor", "major", "extreme" -> ok = e.mental.tryBreak(
                    com.peldavik.rimcraft.mind.mental.MentalBreak.Intensity
                            .valueOf(kind.toUpperCase()));
            case "random" -> {
                com.peldavik.rimcraft.mind.mental.MentalBreak.Intensity[] all =
                        com.peldavik.rimcraft.mind.mental.MentalBreak.Intensity.values();
                // Picks one intensity through the colonist's m_217043_ source, using an index
                // bounded by all.length. A failed attempt is reported below just like a named
                // intensity.
                ok = e.mental.tryBreak(all[e.m_217043_().m_188503_(all.length)]);
            }
            default -> {
                // Un id exacto fuerza ese brote concreto.
                com.peldavik.rimcraft.mind.mental.MentalBreak m = null;
                // The loop does not stop at the first match, so if two breaks shared an id the
                // later one would win.
                for (com.peldavik.rimcraft.mind.mental.MentalBreak b
                        : com.peldavik.rimcraft.mind.mental.MentalBreak.values()) {
                    if (b.id().equals(kind)) {
                        m = b;
                    }
                }
                if (m == null) {
                    ctx.getSource().m_81352_(Component.m_237110_(
                            "rimcraft.cmd.no_break", kind));
                    return 0;
                }
                e.mental.start(m);
                ok = true;
            }
        }
        // Only tryBreak can produce false. "stop" and an exact id always succeed, so this message
        // appears only for the intensity or random paths.
        if (!ok) {
            ctx.getSource().m_81352_(Component.m_237110_(
                    "rimcraft.cmd.break_failed", e.identity.fullName()));
        }
        return ok ? 1 : 0;
    }

    /** Colono más cercano al emisor, dentro de 16 bloques. */
    @Nullable
    private static com.peldavik.rimcraft.entity.ColonistEntity nearest(CommandSourceStack src) {
        // The search box is a cube grown by 16 on each axis around the source. A colonist in a
        // corner can therefore be up to about 27.7 blocks away in a straight line.
        net.minecraft.world.phys.Vec3 p = src.m_81371_();
        java.util.List<com.peldavik.rimcraft.entity.ColonistEntity> list =
                src.m_81372_().m_45976_(com.peldavik.rimcraft.entity.ColonistEntity.class,
                new net.minecraft.world.phys.AABB(p, p).m_82400_(16.0));
        com.peldavik.rimcraft.entity.ColonistEntity best = null;
        // Starting at MAX_VALUE lets the first candidate always replace the empty best.
        double bestDistSq = Double.MAX_VALUE;
        for (com.peldavik.rimcraft.entity.ColonistEntity candidate : list) {
            double distSq = candidate.m_20238_(p);
            // Squared distances keep the same order as real distances, so no square root is
            // needed. On an exact tie the earlier candidate in the list stays.
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = candidate;
            }
        }
        if (best == null) {
            src.m_81352_(Component.m_237115_("rimcraft.cmd.none_near"));
        }
        return best;
    }

    /**
     * Spawns one colonist at the source's exact position, taking one angle from m_81376_ and
     * passing 0 for the other.
     */
    private static int spawn(CommandContext<CommandSourceStack> ctx, @Nullable String name) {
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.m_81372_();
        ColonistEntity e = RimEntities.COLONIST.get().m_20615_(level);
        // The entity type can return null. The command then fails quietly with 0.
        if (e == null) {
            return 0;
        }
        net.minecraft.world.phys.Vec3 p = src.m_81371_();
        e.m_7678_(p.f_82479_, p.f_82480_, p.f_82481_, src.m_81376_().f_82471_, 0);
        // m_6518_ runs before the custom name is written, so the name typed in the command is
        // applied afterwards.
        e.m_6518_(level, level.m_6436_(e.m_20183_()), MobSpawnType.COMMAND, null, null);
        if (name != null) {
            // "Nombre Apellido" o solo "Nombre".
            String[] parts = name.trim().split(" ", 2);
            e.identity.firstName = parts[0];
            e.identity.lastName = parts.length > 1 ? parts[1] : "";
            e.m_6593_(Component.m_237113_(e.identity.fullName()));
        }
        // The colonist is added to the level only after naming, so it appears with its final name.
        level.m_7967_(e);
        src.m_288197_(() -> Component.m_237110_("rimcraft.cmd.spawned",
                e.identity.fullName()), true);
        return 1;
    }

    /**
     * Invoca hasta 20 de un golpe, repartidos en círculo. {@code age} acepta una
     * edad exacta o una etapa (child/teen/adult/elder).
     */
    private static int spawnMany(CommandContext<CommandSourceStack> ctx, int count,
            @Nullable String age) {
        // A null range means no age was requested, and nextAges is then set to null for the loop.
        int[] range = null;
        if (age != null) {
            range = switch (age.toLowerCase()) {
                case "child", "kid", "nino", "niño" -> new int[] {4, 12};
                case "teen", "adolescente" -> new int[] {13, 17};
                case "adult", "adulto" -> new int[] {18, 59};
                case "elder", "old", "anciano" -> new int[] {60, 80};
                default -> {
                    try {
                        // A plain number is clamped to 1..100 and used as both bounds: "200" gives
                        // {100, 100}, and "0" or "-5" give {1, 1}.
                        int one = Math.max(1, Math.min(100, Integer.parseInt(age)));
                        yield new int[] {one, one};
                    } catch (NumberFormatException e) {
                        yield null;
                    }
                }
            };
            // Only a word that is neither an alias nor an integer ends up here. The command then
            // stops before any colonist is created.
            if (range == null) {
                ctx.getSource().m_81352_(Component.m_237110_(
                        "rimcraft.cmd.bad_age", age));
                return 0;
            }
        }
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.m_81372_();
        net.minecraft.world.phys.Vec3 p = src.m_81371_();
        int made = 0;
        // This is set before any colonist is created. The finally block resets it even if a spawn
        // throws partway through.
        com.peldavik.rimcraft.entity.ColonistIdentity.nextAges = range;
        try {
            for (int i = 0; i < count; i++) {
                ColonistEntity e = RimEntities.COLONIST.get().m_20615_(level);
                // A null entity is skipped without counting, so fewer than count colonists may be
                // made.
                if (e == null) {
                    continue;
                }
                // Spreads the colonists evenly on a circle. For count 4 the angles are 0, π/2, π
                // and 3π/2, which at radius 1.5 give X/Z offsets of (1.5,0), (0,1.5), (-1.5,0) and
                // (0,-1.5). A single colonist has radius 0 and stands exactly at the source. Y is
                // never changed.
                double angle = i * Math.PI * 2 / count;
                double radius = count == 1 ? 0 : 1.5;
                e.m_7678_(p.f_82479_ + Math.cos(angle) * radius, p.f_82480_,
                        p.f_82481_ + Math.sin(angle) * radius,
                        src.m_81376_().f_82471_, 0);
                e.m_6518_(level, level.m_6436_(e.m_20183_()), MobSpawnType.COMMAND, null, null);
                level.m_7967_(e);
                made++;
                // Each loop iteration has its own final e, so every message names the colonist
                // made in that iteration.
                src.m_288197_(() -> Component.m_237110_("rimcraft.cmd.spawned_age",
                        e.identity.fullName(), e.identity.age), true);
            }
        } finally {
            com.peldavik.rimcraft.entity.ColonistIdentity.nextAges = null;
        }
        // Returns the number actually added, not the number requested.
        return made;
    }

    /** Estado del colono más cercano; solo su nombre si no lo pide un jugador. */
    private static int info(CommandContext<CommandSourceStack> ctx) {
        ColonistEntity e = nearest(ctx.getSource());
        if (e == null) {
            return 0;
        }
        // A player receives the full status through sendStatus. Any other source only sees the
        // name.
        if (ctx.getSource().m_81373_() instanceof net.minecraft.server.level.ServerPlayer player) {
            e.sendStatus(player);
        } else {
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_(e.identity.fullName()), false);
        }
        return 1;
    }

    /**
     * Lists every colonist in a cube grown by 64 around the source. It does not use nearest, so an
     * empty area just reports a count of 0 and returns 0.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        net.minecraft.world.phys.Vec3 p = src.m_81371_();
        java.util.List<ColonistEntity> list = src.m_81372_().m_45976_(
                ColonistEntity.class, new net.minecraft.world.phys.AABB(p, p).m_82400_(64.0));
        src.m_288197_(() -> Component.m_237110_("rimcraft.cmd.list", list.size()), false);
        for (ColonistEntity e : list) {
            com.peldavik.rimcraft.ai.job.Job job = e.jobs.current();
            com.peldavik.rimcraft.mind.needs.NeedMood mood = e.needs.mood();
            // Each line shows name, mood and job. A mood level of 0.734 becomes "73%", a null mood
            // shows "?", and no current job shows "-".
            String line = " - " + e.identity.fullName()
                    + "  mood " + (mood == null ? "?" : Math.round(mood.level() * 100) + "%")
                    + "  " + (job == null ? "-" : job.def.id());
            src.m_288197_(() -> Component.m_237113_(line), false);
        }
        // The result is the number listed.
        return list.size();
    }

    /**
     * value has already been bounded to -0.4..1 by the argument type. It is treated as a fraction
     * of the need's max: value 0.5 with max 2 sets the level to 1.0.
     */
    private static int setNeed(CommandContext<CommandSourceStack> ctx, String needName, float value) {
        ColonistEntity e = nearest(ctx.getSource());
        if (e == null) {
            return 0;
        }
        for (com.peldavik.rimcraft.mind.needs.Need n : e.needs.all()) {
            String id = n.def.id;
            // A name matches either the full id or its part after a colon, so "food" matches
            // "mod:food". The first match in all() order is the one changed.
            if (id.equals(needName) || id.endsWith(":" + needName)) {
                n.setLevel(value * n.max());
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                        e.identity.fullName() + ": " + id + " = " + value), false);
                return 1;
            }
        }
        // Only reached when no need matched the name.
        ctx.getSource().m_81352_(Component.m_237110_("rimcraft.cmd.no_need", needName));
        return 0;
    }

    /** Alterna el debug del colono más cercano. */
    private static int debug(CommandContext<CommandSourceStack> ctx) {
        // Switches debug mode for the nearest colonist.
        ColonistEntity e = nearest(ctx.getSource());
        if (e == null) {
            return 0;
        }
        // Toggle por persona, no global.
        boolean on = !e.debugThink;
        // && binds tighter than ?:, so the player's m_20148_ value is passed only when turning on
        // with a player sender. Turning off, or a console sender, passes null.
        e.setDebugListener(on && ctx.getSource().m_81373_()
                instanceof net.minecraft.server.level.ServerPlayer sp ? sp.m_20148_() : null);
        if (on && !e.debugThink) {
            // Si fijar el listener no lo encendió, se enciende el monólogo igualmente.
            e.debugThink = true;
        }
        // The message follows the requested state on, not a re-read of debugThink after
        // setDebugListener.
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                on ? "rimcraft.cmd.debug_on" : "rimcraft.cmd.debug_off",
                e.identity.fullName()), false);
        return 1;
    }
}
