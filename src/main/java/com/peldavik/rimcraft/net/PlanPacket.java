package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.colony.Blueprints;
import com.peldavik.rimcraft.colony.BuildPalette;
import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.colony.Constructions;
import com.peldavik.rimcraft.colony.CustomBlueprints;
import com.peldavik.rimcraft.item.ColonyTabletItem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Client→server actions of the Colony Tablet. All are handled on the server; most are limited to a
 *  {@code RANGE} radius around the player, and saving/deleting blueprints needs op level. */
public record PlanPacket(Action action, BlockPos from, BlockPos to, int[] args, String text) {

    /**
     * The wire format sends the ordinal of each constant, so client and server must share this
     * exact order. Add new actions only at the end.
     */
    public enum Action {
        /** Ask for a fresh {@link PlanSyncPacket} (tablet equipped). */
        SYNC,
        /** Create a zone from two corners. */
        ZONE_ADD,
        /** Remove a zone by id. */
        ZONE_REMOVE,
        /** Set the crop for a zone. */
        ZONE_CROP,
        /** Resize a zone by id to two corners. */
        ZONE_RESIZE,
        /** Add a span to the home area from two corners. */
        HOME_ADD,
        /** Remove a home-area span, or a building on a single click. */
        HOME_REMOVE,
        /** Build a blueprint, furniture piece or saved blueprint at the first corner. */
        BUILD,
        /** Enqueue a mine shaft along a facing. */
        MINE,
        /** Remove the site at the first corner. */
        CANCEL,
        /** Save the area between the two corners as a blueprint (op). */
        SAVE_BLUEPRINT,
        /** Delete a saved blueprint (op). */
        DELETE_BLUEPRINT,
        /** Ask the server to send back a saved blueprint's data. */
        GET_BLUEPRINT,
        /** Add the span between two corners as a zone of the given type. */
        ZONE_ADD_TO,
        /** Remove the span between two corners from zones of the given type. */
        ZONE_REMOVE_FROM,
        /** Clear the home area. */
        HOME_CLEAR,
        /** Grow a zone from two corners (add the span's cells). */
        ZONE_GROW,
        /** Erase from a zone with two corners. */
        ZONE_SHRINK,
        /** Set the trees to plant in a chop zone (stored in {@code text}). */
        ZONE_SAPLING
    }

    /** Text prefix of a BUILD whose remainder carries extra spec data. */
    public static final String SPEC = "spec:";

    /** Optional packet field: a 0/1 int in {@code args[7]} asking for the whole blueprint to be
     *  built instantly (needs op, or a creative player). */
    public static final int NOW_ARG = 7;

    /** Radius in blocks around the player within which plan actions are accepted. */
    public static final double RANGE = 160.0;

    /**
     * A sync sends no args, so every arg() reads as 0. SYNC skips the range check, so the zero
     * corners are never measured against the player.
     */
    public static PlanPacket sync() {
        return new PlanPacket(Action.SYNC, BlockPos.ZERO, BlockPos.ZERO, new int[0], "");
    }

    /**
     * The field order must match read(). writeUtf rejects text longer than 256 characters, and
     * read() accepts at most 16 ints in args.
     */
    public void write(FriendlyByteBuf b) {
        b.writeEnum(action);
        b.writeBlockPos(from);
        b.writeBlockPos(to);
        b.writeVarIntArray(args);
        b.writeUtf(text, 256);
    }

    /**
     * A packet with more than 16 args or text over 256 characters fails here before handle() runs.
     */
    public static PlanPacket read(FriendlyByteBuf b) {
        return new PlanPacket(
            b.readEnum(Action.class),
            b.readBlockPos(),
            b.readBlockPos(),
            b.readVarIntArray(16),
            b.readUtf(256));
    }

    /** Safe access to an encoded parameter (0 if the filler didn't send that many). */
    private int arg(int i) {
        // Args the client left off read as 0. A short array therefore means "not instant" for
        // NOW_ARG and default values for the rest.
        return i < args.length ? args[i] : 0;
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer p = ctx.get().getSender();
        // There is no sender when the packet did not come from a player connection.
        if (p == null) return;
        // The server only acts if the player is carrying the tablet (anti-spoof).
        if (ColonyTabletItem.held(p).isEmpty()) return;
        ServerLevel level = p.serverLevel();

        // SYNC, blueprint lookups, edits of existing zones by id and clearing the home area
        // skip the range check on the first corner; the rest are limited to RANGE around the player.
        boolean remote = this.action == Action.SYNC
            || this.action == Action.DELETE_BLUEPRINT
            || this.action == Action.GET_BLUEPRINT
            || this.action == Action.ZONE_REMOVE
            || this.action == Action.ZONE_CROP
            || this.action == Action.HOME_CLEAR
            || this.action == Action.ZONE_SAPLING;
        // This compares squared distances, so the limit is 160 * 160 = 25600. Only the first
        // corner is measured.
        if (!remote && this.from.distSqr(p.blockPosition()) > RANGE * RANGE) {
            p.displayClientMessage(Component.translatable("rimcraft.plan.too_far")
                .withStyle(ChatFormatting.RED), true);
            return;
        }

        // Save/delete is limited to the singleplayer owner or an op (not any
        // player with the tablet).
        if ((this.action == Action.SAVE_BLUEPRINT || this.action == Action.DELETE_BLUEPRINT)
            && !(p.getServer().isSingleplayerOwner(p.getGameProfile()) || p.hasPermissions(2))) {
            p.displayClientMessage(Component.translatable("rimcraft.plan.no_permission")
                .withStyle(ChatFormatting.RED), true);
            return;
        }

        ColonyZones zones = ColonyZones.get(level);
        Constructions cons = Constructions.get(level);

        // Editing an existing zone by id (remove/crop/sapling/grow/shrink) is limited to RANGE
        // around the center of that zone: you can orbit the colony from the
        // tablet but not edit zones on the other side of the map by remote control.
        if (this.action == Action.ZONE_REMOVE || this.action == Action.ZONE_CROP
            || this.action == Action.ZONE_SAPLING
            || this.action == Action.ZONE_GROW || this.action == Action.ZONE_SHRINK) {
            // An unknown id ends handling silently with no re-sync. ZONE_GROW and ZONE_SHRINK are
            // not "remote", so they must pass both this check and the first-corner check.
            ColonyZones.Zone z = zones.byId(arg(0));
            if (z == null || z.center().distSqr(p.blockPosition()) > RANGE * RANGE) return;
        }

        // 1 = build the blueprint NOW (instant). Only accepted from a creative player or an op,
        // since that skips materials. Anyone else's "now" flag falls back to the normal progressive build.
        boolean now = arg(NOW_ARG) == 1 && (p.isCreative() || p.hasPermissions(2));

        switch (this.action) {
            case SYNC -> { }
            // ZONE_ADD and ZONE_ADD_TO are handled the same way.
            case ZONE_ADD, ZONE_ADD_TO -> {
                // floorMod turns any int, even a negative one, into a valid ordinal. With n types,
                // -1 becomes n-1 and n becomes 0.
                ColonyZones.Type type = ColonyZones.Type.values()[
                    Math.floorMod(arg(0), ColonyZones.Type.values().length)];

                // A chop zone takes its sapling from the text; its crop is just WHEAT.
                boolean chop = type == ColonyZones.Type.CHOP;
                ColonyZones.Crop crop = chop ? ColonyZones.Crop.WHEAT : ColonyZones.Crop.byId(this.text);
                String sapling = chop ? this.text : "";
                // A null result is reported as "zone taken".
                ColonyZones.Zone created = zones.create(type, this.from, this.to, crop, sapling);
                if (created != null) {
                    say(p, Component.translatable("rimcraft.plan.zone_added", Component.translatable(type.langKey())));
                } else {
                    p.displayClientMessage(Component.translatable("rimcraft.plan.zone_taken")
                        .withStyle(ChatFormatting.RED), true);
                }
            }
            case ZONE_GROW -> {
                ColonyZones.Zone grown = zones.grow(arg(0), this.from, this.to);
                if (grown != null) {
                    say(p, Component.translatable("rimcraft.plan.zone_grown",
                        Component.translatable(grown.type.langKey())));
                } else {
                    p.displayClientMessage(Component.translatable("rimcraft.plan.zone_taken")
                        .withStyle(ChatFormatting.RED), true);
                }
            }
            case ZONE_SHRINK -> {
                ColonyZones.Zone src = zones.byId(arg(0));
                // The zone is looked up before shrinking so its type is at hand for the message
                // once shrink() has run.
                if (src != null && zones.shrink(arg(0), this.from, this.to)) {
                    say(p, Component.translatable("rimcraft.plan.zone_shrunk",
                        Component.translatable(src.type.langKey())));
                }
            }
            case ZONE_SAPLING -> {
                ColonyZones.Zone changed = zones.setSapling(arg(0), this.text);
                if (changed != null) {
                    // A zone whose sapling is still empty after the call gets the "same" message
                    // instead of a tree name.
                    say(p, changed.sapling.isEmpty()
                        ? Component.translatable("rimcraft.plan.sapling_same")
                        : Component.translatable("rimcraft.plan.sapling_set", saplingName(changed.sapling)));
                }
            }
            case ZONE_REMOVE_FROM -> {
                ColonyZones.Type type = ColonyZones.Type.values()[
                    Math.floorMod(arg(0), ColonyZones.Type.values().length)];
                // The message shows only if at least one zone lost cells.
                if (zones.removeFrom(type, this.from, this.to) > 0) {
                    say(p, Component.translatable("rimcraft.plan.zone_shrunk",
                        Component.translatable(type.langKey())));
                }
            }
            case ZONE_REMOVE -> {
                if (zones.remove(arg(0))) say(p, Component.translatable("rimcraft.plan.zone_removed"));
            }
            case ZONE_CROP -> {
                ColonyZones.Zone z = zones.setCrop(arg(0), ColonyZones.Crop.byId(this.text));
                if (z != null) {
                    say(p, Component.translatable("rimcraft.plan.crop_set", z.crop.displayName()));
                }
            }
            case ZONE_RESIZE -> {
                ColonyZones.Zone z = zones.resize(arg(0), this.from, this.to);
                if (z != null) {
                    // Sizes are inclusive, so min x 10 and max x 14 report a width of 5.
                    say(p, Component.translatable("rimcraft.plan.zone_resized",
                        z.max.getX() - z.min.getX() + 1,
                        z.max.getZ() - z.min.getZ() + 1));
                }
            }
            case HOME_ADD -> {
                // The home span's height is one block above the higher of the two corners.
                zones.addHome(this.from, this.to, Math.max(this.from.getY(), this.to.getY()) + 1);
                say(p, Component.translatable("rimcraft.plan.zone_added",
                    Component.translatable(ColonyZones.Type.HOME.langKey())));
            }
            case HOME_REMOVE -> {
                // A single click (from == to) removes the building near that spot;
                // otherwise the home-area span is removed.
                boolean removedBuilding = this.from.equals(this.to)
                    && ColonyBase.get(level).removeNear(this.from.above());
                if (removedBuilding) {
                    say(p, Component.translatable("rimcraft.colony.building_removed"));
                } else if (zones.removeHome(this.from, this.to)) {
                    say(p, Component.translatable("rimcraft.plan.home_removed"));
                }
            }
            case HOME_CLEAR -> {
                if (zones.clearHome()) {
                    say(p, Component.translatable("rimcraft.plan.home_cleared"));
                }
            }
            case SAVE_BLUEPRINT -> {
                int saved = CustomBlueprints.save(level, from, to, text);
                // A negative count means the save failed. A non-negative count is shown as the
                // number saved.
                if (saved < 0) {
                    p.displayClientMessage(Component.translatable("rimcraft.plan.save_failed",
                        32).withStyle(ChatFormatting.RED), true);
                } else {
                    say(p, Component.translatable("rimcraft.plan.saved",
                        CustomBlueprints.cleanName(text), saved));
                }
            }
            case DELETE_BLUEPRINT -> {
                if (CustomBlueprints.delete(text)) {
                    say(p, Component.translatable("rimcraft.plan.deleted"));
                }
            }
            case GET_BLUEPRINT -> {
                // Sends the saved blueprint's data back to the tablet.
                CustomBlueprints.Data d = CustomBlueprints.load(level, text);
                if (d != null) RimNetwork.toPlayer(p, new BlueprintDataPacket(d));
                // This returns instead of breaking, so the full PlanSyncPacket at the end is not
                // sent for a lookup.
                return; // no re-sync
            }
            case BUILD -> {
                // The furniture prefix must be tested before the saved-blueprint branch. Otherwise
                // "furniture:..." would be taken as a blueprint name.
                if (text.startsWith("furniture:")) {
                    // Single furniture piece: "furniture:<Furniture>|<roles>"; the roles
                    // adjust the material palette.
                    String body = text.substring("furniture:".length());
                    int bar = body.indexOf('|');
                    // Without a '|' the whole body is the furniture name and the roles are empty.
                    String name = bar < 0 ? body : body.substring(0, bar);
                    String roles = bar < 0 ? "" : body.substring(bar + 1);
                    Blueprints.Furniture f;
                    try {
                        f = Blueprints.Furniture.byName(name);
                    } catch (IllegalArgumentException e) {
                        // Returning here also skips the closing re-sync.
                        return; // malformed packet: ignore
                    }
                    Blueprints.Material mat = Blueprints.Material.values()[
                        Math.floorMod(arg(5), Blueprints.Material.values().length)];
                    BuildPalette pal =
                        Blueprints.withRoles(BuildPalette.of(mat), roles);
                    Constructions.Site fsite = cons.addBuilding(level, f.siteName(),
                        Blueprints.furniture(f, from.above(), arg(1), pal), 0);
                    if (now) cons.buildNow(level, fsite);
                    say(p, Component.translatable(now ? "rimcraft.plan.built_now" : "rimcraft.plan.build_added",
                        Component.translatable(f.langKey())));
                    break;
                }
                if (!text.isEmpty() && !text.startsWith("spec:")) {
                    // Any other non-spec text names a saved blueprint to place here.
                    CustomBlueprints.Data d = CustomBlueprints.load(level, text);
                    // An unknown blueprint name ends handling without a message or a re-sync.
                    if (d == null) return;
                    Constructions.Site cs = cons.addBuilding(level, "custom/" + d.name,
                        CustomBlueprints.place(d, from, arg(1)), 3);
                    if (now) cons.buildNow(level, cs);
                    say(p, Component.translatable(now ? "rimcraft.plan.built_now" : "rimcraft.plan.build_added",
                        Component.literal(d.name)));
                    break;
                }

                // Arg layout for a generated build: 0 kind, 1 passed to generate(), 2 to 4 passed
                // to Spec.decode(), 5 material, 7 instant flag.
                Blueprints.Kind kind = Blueprints.Kind.values()[
                    Math.floorMod(arg(0), Blueprints.Kind.values().length)];
                Blueprints.Material mat = Blueprints.Material.values()[
                    Math.floorMod(arg(5), Blueprints.Material.values().length)];
                // Text after "spec:" carries extra spec data; otherwise there is none.
                String preset = text.startsWith("spec:") ? text.substring("spec:".length()) : "";
                Blueprints.Spec sp = Blueprints.Spec.decode(kind, arg(2), arg(3), arg(4), mat, preset);
                List<Blueprints.Placed> blocks = Blueprints.generate(sp, from, arg(1));
                Constructions.Site site = cons.addBuilding(level, kind.name().toLowerCase(), blocks, 3);
                if (now) cons.buildNow(level, site);
                say(p, Component.translatable(now ? "rimcraft.plan.built_now" : "rimcraft.plan.build_added",
                    Component.translatable(kind.langKey())));
            }
            case MINE -> {
                Blueprints.MineShape shape = Blueprints.MineShape.values()[
                    Math.floorMod(arg(0), Blueprints.MineShape.values().length)];
                // floorMod keeps the value in 0..3, the range from2DDataValue takes.
                Direction dir = Direction.from2DDataValue(Math.floorMod(arg(1), 4));
                // The length is clamped to 2..128 blocks. A missing arg gives 2.
                int length = Math.max(2, Math.min(128, arg(2)));
                // Shaft depth in 8-block levels: arg(3) asks for a count, capped at 8 and at
                // however many fit between the start height and the world's floor.
                int room = (from.getY() - level.getMinBuildHeight() - 6) / 8;
                // At least one level is always queued, even when room is 0 or negative or arg(3)
                // is 0.
                int levels = Math.max(1, Math.min(Math.min(8, room), arg(3)));
                // 0 means the default mouth width of 3.
                int width = arg(4) == 0 ? 3 : arg(4);
                Constructions.Site site = cons.add(Constructions.Kind.MINE, shape.name().toLowerCase(),
                    Blueprints.mine(shape, from, dir, length, levels, width));
                if (now) cons.buildNow(level, site); // instant shaft, already mined
                say(p, Component.translatable("rimcraft.plan.mine_added",
                    Component.translatable(shape.langKey()), length));
            }
            case CANCEL -> {
                if (cons.removeAt(this.from)) say(p, Component.translatable("rimcraft.plan.cancelled"));
            }
        }

        // Every branch that ends with break reaches this line, so the tablet gets fresh state
        // after each action. Early returns skip it.
        RimNetwork.toPlayer(p, PlanSyncPacket.build(p));
    }

    /** Friendly name of a placeable sapling given its item registry ID. */
    private static Component saplingName(String id) {
        // tryParse gives null for a malformed id. An unknown id falls back to showing the raw
        // text.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Item it = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
        return it == null ? Component.literal(id) : new ItemStack(it).getHoverName();
    }

    private static void say(ServerPlayer p, Component msg) {
        // The style goes onto a copy, so the caller's component is not restyled. The "true"
        // argument sends the message to the action bar rather than to chat.
        p.displayClientMessage(msg.copy().withStyle(ChatFormatting.YELLOW), true);
        p.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.PLAYERS, 0.4F, 1.2F);
    }
}
