/*
 * Builds lists of placed blocks, each a world position, a block state and a build phase, for
 * colony buildings, single furniture pieces and mine tunnels. generate clamps a Spec's size and
 * builds a Shape footprint. For multi-storey plans it picks a stair run or a ladder cell. It then
 * writes the floor, walls, windows, climb, roof, door, torches and furniture into a Builder, which
 * rotates local coordinates about a corner and keeps the highest phase per cell; clearDoorways
 * finally opens the space around doors. Single pieces use the same Builder, and wholePieces adds
 * the extra cells of multi-cell blocks afterwards. Mines emit air cells and torches directly, with
 * phases taken from the dig step. Spec settings and furniture role choices travel as
 * semicolon-separated key=value strings.
 */
package com.peldavik.rimcraft.colony;

import com.peldavik.rimcraft.block.BigFurnitureBlock;
import com.peldavik.rimcraft.block.BrewingBarrelBlock;
import com.peldavik.rimcraft.block.DoubleBedBlock;
import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.block.StoveBlock;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.registry.RimItems;
import com.peldavik.rimcraft.work.FurnitureMaterials;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SmokerBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Block layouts for colony buildings, single furniture pieces and mines.
 *
 * <p>Pieces carry a build {@code phase} = the order they are placed in:
 * <ul>
 *   <li>walls and interior by height ({@code phase = y});</li>
 *   <li>{@link #PHASE_DOOR} — doors;</li>
 *   <li>{@link #PHASE_BEDS} — beds;</li>
 *   <li>{@link #PHASE_LIGHT} — torches;</li>
 *   <li>{@link #PHASE_FURNITURE} — the rest of the furniture.</li>
 * </ul>
 */
public final class Blueprints {
    /**
     * The class holds only static members, so no instance is ever created.
     */
    private Blueprints() {
    }

    /** Kinds of buildings a blueprint can produce. */
    public enum Kind {
        // the size grid caps at 30 — keep every default inside it
        ROOM(7, 7, 3, 5, 5),
        /**
         * Arguments are the default width, length and height, then the smallest allowed width and
         * length; generate clamps any requested size between those minimums and MAX_SIZE.
         */
        BEDROOM(6, 6, 3, 5, 5),
        BARRACKS(9, 8, 3, 5, 5),
        WAREHOUSE(9, 9, 3, 5, 5),
        /**
         * A minimum width of 7 keeps the kitchen's chest column at W-2 = 5 clear of its appliance
         * row, which occupies x 1 to 4.
         */
        KITCHEN(8, 7, 3, 7, 6),
        DINING(9, 9, 3, 5, 5),
        HUT(7, 7, 3, 5, 5),
        /** Round hut: width==length is the diameter. */
        ROUND(9, 9, 3, 5, 5);

        /** The lowest allowed height. */
        public static final int MIN_HEIGHT = 3;
        /** The tallest allowed height. */
        public static final int MAX_HEIGHT = 30;
        /** The cap on width and length. */
        public static final int MAX_SIZE = 30;

        /**
         * Default size offered for a new plan; these values are not clamped here, only when
         * generate reads a Spec.
         */
        public final int width, length, height;
        /** The smallest width and length this plan allows. */
        public final int minWidth, minLength;

        Kind(int w, int l, int h, int minW, int minL) {
            this.width = w;
            this.length = l;
            this.height = h;
            this.minWidth = minW;
            this.minLength = minL;
        }

        public String langKey() {
            // Key built from the lowercased constant name, e.g. BARRACKS gives
            // rimcraft.building.barracks.
            return "rimcraft.building." + name().toLowerCase();
        }

        /** Every plan sizes on the shared height/size grid. */
        public boolean resizable() {
            return true;
        }

        public boolean round() {
            // Only ROUND takes the disc footprint; generate then forces the length to equal the
            // width, because Shape derives the disc radius from the width alone.
            return this == ROUND;
        }
    }

    /** Roof shapes a plan can wear. */
    public enum Roof {
        /**
         * Also the fallback shape: roofShape lays a single flat layer whenever the height budget
         * is used up (maxY <= y0), whatever roof was asked for.
         */
        FLAT,
        /**
         * Slopes across the width (x) with the ridge running along z; its two z ends are filled
         * with wall above the end walls.
         */
        GABLE,
        /**
         * Steps in by one cell from every rim of the footprint per layer, so it also fits the disc
         * footprint.
         */
        PYRAMID,
        /**
         * A half-ellipsoid shell over the footprint, air inside.
         */
        DOME,
        /** A vault curved across the width and running the full length. */
        ARCH;

        public String langKey() {
            // E.g. GABLE gives rimcraft.plan.roof.gable.
            return "rimcraft.plan.roof." + name().toLowerCase();
        }

        /** What this roof is on a round plan: a gable becomes a pyramid and
         * an arch becomes a dome. */
        public Roof forRound() {
            // FLAT, PYRAMID and DOME map to themselves, so a round plan only ever reaches
            // roofShape with a shape that follows the disc.
            return this == GABLE ? PYRAMID : this == ARCH ? DOME : this;
        }

    }

    /** How a storeyed building's floors are climbed. */
    public enum Access {
        /** A run of stairs inside the building. */
        STAIRS,
        /** A ladder against an inner wall, up through a trapdoor. */
        LADDER;

        public String langKey() {
            // E.g. LADDER gives rimcraft.plan.access.ladder.
            return "rimcraft.plan.access." + name().toLowerCase();
        }
    }

    /** A building's settings: size, material, optional custom wall and roof
     * blocks, roof shape, climb and roof overhang. */
    public record Spec(Kind kind, int width, int length, int height, Material style,
                       @Nullable Block wall, @Nullable Block roofBlock, Roof roof,
                       Access access, int overhang) {
        /**
         * No custom blocks, a flat roof, stairs and no overhang; these are the same defaults
         * decode falls back to for any key it does not find.
         */
        public static Spec basic(Kind kind, int width, int length, int height, Material style) {
            return new Spec(kind, width, length, height, style, null, null, Roof.FLAT,
                    Access.STAIRS, 0);
        }

        /** {@code key=value;…} of the settings beyond size and material. */
        public String encode() {
            // Wall, roof block and overhang are written only when they differ from the defaults;
            // roof and access are always written. A gabled ladder building with overhang 1 and no
            // custom blocks encodes as o=1;r=GABLE;a=LADDER. Kind, size and material are not part
            // of the string, so decode receives them as arguments.
            StringBuilder s = new StringBuilder();
            if (wall != null)
                s.append("w=").append(BuildPalette.idOf(wall)).append(';');
            if (roofBlock != null)
                s.append("rf=").append(BuildPalette.idOf(roofBlock)).append(';');
            if (overhang > 0)
                s.append("o=").append(overhang).append(';');
            s.append("r=").append(roof.name()).append(';');
            s.append("a=").append(access.name());
            return s.toString();
        }

        /** Reads {@link #encode()}; unknown or invalid values fall back to
         * the defaults. */
        public static Spec decode(Kind kind, int width, int length, int height, Material style,
                                  String text) {
            // The starting values match basic, so an empty string, which splits into one entry
            // without '=', yields the basic spec.
            Block wall = null;
            Block roofBlock = null;
            Roof roof = Roof.FLAT;
            Access access = Access.STAIRS;
            int overhang = 0;
            // Entries are read in order, so a repeated key ends with its last valid value; entries
            // without '=' and unknown keys are skipped.
            for (String part : text.split(";")) {
                int eq = part.indexOf('=');
                if (eq < 0)
                    continue;
                String k = part.substring(0, eq);
                String v = part.substring(eq + 1);
                // Integer.parseInt throws NumberFormatException, a subclass of
                // IllegalArgumentException, and the enum valueOf calls throw
                // IllegalArgumentException for unknown names. The one catch therefore covers both
                // cases and leaves that key at its previous value.
                try {
                    switch (k) {
                        case "w" -> wall = BuildPalette.byId(v);
                        case "rf" -> roofBlock = BuildPalette.byId(v);
                        // Clamped into 0..MAX_OVERHANG: o=5 becomes 2 and o=-3 becomes 0.
                        case "o" -> overhang = Math.max(0, Math.min(MAX_OVERHANG, Integer.parseInt(v)));
                        case "r" -> roof = Roof.valueOf(v);
                        case "a" -> access = Access.valueOf(v);
                        default -> {
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // ignore a malformed entry
                }
            }
            // A wall or roof block that BuildPalette does not accept as a wall block is reset to
            // null, exactly as if its key were absent.
            if (wall != null && !BuildPalette.isWallBlock(wall))
                wall = null;
            if (roofBlock != null && !BuildPalette.isWallBlock(roofBlock))
                roofBlock = null;
            return new Spec(kind, width, length, height, style, wall, roofBlock, roof, access,
                    overhang);
        }
    }

    /** The storey bands of a building of the given height: floor tops at
     * {@code 0, 4, 8, ...} while the whole band still fits (3 blocks of air
     * above the upper floor). Height 3–6 stays single-storey. */
    public static final int STOREY = 4;

    /** The largest roof overhang, in blocks. */
    public static final int MAX_OVERHANG = 2;

    /**
     * Worked values: height 3 to 6 gives [0]; height 7 gives [0, 4], since 4 + 3 <= 7; height 10
     * still gives [0, 4]; height 11 gives [0, 4, 8]. The list always starts at 0 and ascends in
     * steps of STOREY.
     */
    public static List<Integer> storeyFloors(int height) {
        // generate relies on this list being non-empty, because it reads the last element as the
        // top floor.
        List<Integer> out = new ArrayList<>();
        out.add(0);
        for (int f = STOREY; f + (Kind.MIN_HEIGHT) <= height; f += STOREY)
            out.add(f);
        return out;
    }

    /** Build-order phases (see the class doc). */
    public static final int PHASE_DOOR = 50;
    /**
     * All phases from 50 up sit above every structural phase, which are wall heights, roof layers
     * and climb steps, all at most a few dozen. As a result, structure put later can never replace
     * a door, bed, light or furniture piece.
     */
    public static final int PHASE_BEDS = 51;
    /**
     * Builder.put rejects reserved columns for every phase >= PHASE_LIGHT, which covers lights and
     * furniture. Beds at PHASE_BEDS are not covered, so bed() checks free itself.
     */
    public static final int PHASE_LIGHT = 52;
    public static final int PHASE_FURNITURE = 53;

    /** Materials a building can be built of. */
    public enum Material {
        /**
         * Constructor order is wall, corner, floor, roof, door, stairs, fence, plate, slab. For
         * the wood materials the wall, floor and roof are one block. COBBLESTONE reuses OAK's
         * corner, floor, door, stairs, fence, plate and slab, and STONE_BRICKS reuses SPRUCE's
         * floor through slab entries.
         */
        OAK(Blocks.f_50705_, Blocks.f_49999_, Blocks.f_50705_, Blocks.f_50705_,
                Blocks.f_50154_, Blocks.f_50086_, Blocks.f_50132_,
                Blocks.f_50167_, Blocks.f_50398_),
        SPRUCE(Blocks.f_50741_, Blocks.f_50000_, Blocks.f_50741_,
                Blocks.f_50741_, Blocks.f_50484_, Blocks.f_50269_,
                Blocks.f_50479_, Blocks.f_50168_, Blocks.f_50399_),
        BIRCH(Blocks.f_50742_, Blocks.f_50001_, Blocks.f_50742_,
                Blocks.f_50742_, Blocks.f_50485_, Blocks.f_50270_,
                Blocks.f_50480_, Blocks.f_50169_, Blocks.f_50400_),
        DARK_OAK(Blocks.f_50745_, Blocks.f_50004_, Blocks.f_50745_,
                Blocks.f_50745_, Blocks.f_50488_, Blocks.f_50373_,
                Blocks.f_50483_, Blocks.f_50172_, Blocks.f_50403_),
        JUNGLE(Blocks.f_50743_, Blocks.f_50002_, Blocks.f_50743_,
                Blocks.f_50743_, Blocks.f_50486_, Blocks.f_50271_,
                Blocks.f_50481_, Blocks.f_50170_, Blocks.f_50401_),
        ACACIA(Blocks.f_50744_, Blocks.f_50003_, Blocks.f_50744_,
                Blocks.f_50744_, Blocks.f_50487_, Blocks.f_50372_,
                Blocks.f_50482_, Blocks.f_50171_, Blocks.f_50402_),
        COBBLESTONE(Blocks.f_50652_, Blocks.f_49999_, Blocks.f_50705_,
                Blocks.f_50652_, Blocks.f_50154_, Blocks.f_50086_,
                Blocks.f_50132_, Blocks.f_50167_, Blocks.f_50398_),
        STONE_BRICKS(Blocks.f_50222_, Blocks.f_50652_, Blocks.f_50741_,
                Blocks.f_50222_, Blocks.f_50484_, Blocks.f_50269_,
                Blocks.f_50479_, Blocks.f_50168_, Blocks.f_50399_);

        /**
         * One block per role. generate reads them through BuildPalette.of(style, …) rather than
         * directly, so a custom wall or roof block in the Spec can take the place of wall or roof.
         */
        public final Block wall, corner, floor, roof, door, stairs, fence, plate, slab;

        Material(Block wall, Block corner, Block floor, Block roof, Block door,
                 Block stairs, Block fence, Block plate, Block slab) {
            this.wall = wall;
            this.corner = corner;
            this.floor = floor;
            this.roof = roof;
            this.door = door;
            this.stairs = stairs;
            this.fence = fence;
            this.plate = plate;
            this.slab = slab;
        }

        public Material next() {
            // Cycles in declaration order and wraps from STONE_BRICKS back to OAK.
            return values()[(ordinal() + 1) % values().length];
        }

        public String langKey() {
            // E.g. DARK_OAK gives rimcraft.material.dark_oak.
            return "rimcraft.material." + name().toLowerCase();
        }
    }

    /**
     * One block of a design, at its world position.
     *
     * @param tag optional BlockEntity NBT for the placed state.
     */
    public record Placed(BlockPos pos, BlockState state, int phase,
                         boolean optional, @Nullable BlockState fallback,
                         @Nullable CompoundTag tag) {
        /**
         * Shorthand for the common case of a cell with no block-entity tag.
         */
        public Placed(BlockPos pos, BlockState state, int phase,
                      boolean optional, @Nullable BlockState fallback) {
            this(pos, state, phase, optional, fallback, null);
        }
    }

    /**
     * A built site's display name: a "custom/" name is shown verbatim
     * without the prefix, any other name is translated as a mine or
     * building key.
     */
    public static Component siteName(boolean mine, String name) {
        // Custom names skip translation entirely; every other name is appended to a mine or
        // building key prefix. Furniture site names such as furniture.chair land under
        // rimcraft.building., which matches Furniture.langKey.
        if (name.startsWith(CustomBlueprints.PREFIX))
            return Component.m_237113_(name.substring(CustomBlueprints.PREFIX.length()));
        return Component.m_237115_((mine ? "rimcraft.mine." : "rimcraft.building.") + name);
    }

    /** The rotation for {@code turns} quarter turns clockwise. */
    public static Rotation rotation(int turns) {
        // floorMod keeps every integer valid: 4 and 0 both give the first rotation, 5 gives the
        // second, and -1 gives the last, one quarter turn counter-clockwise.
        return Rotation.values()[Math.floorMod(turns, 4)];
    }

    /** Origin = the building's corner at ground level. */
    public static List<Placed> generate(Kind kind, BlockPos corner, int turns,
                                        int width, int length, int height, Material mat) {
        // Wraps the plain arguments in Spec.basic, so this path always builds a flat roof with
        // stairs and no overhang.
        return generate(Spec.basic(kind, width, length, height, mat), corner, turns);
    }

    /** Origin = the building's corner at ground level. */
    public static List<Placed> generate(Spec spec, BlockPos corner,
                                        int turns) {
        // The Builder maps every local (x, y, z) to corner plus that offset rotated, so all the
        // code below works unrotated: x spans the width, z the length, and the door is on the
        // z-front.
        Builder b = new Builder(corner, rotation(turns));
        BuildPalette P = BuildPalette.of(spec.style(), spec.wall(), spec.roofBlock());
        Kind kind = spec.kind();
        boolean round = kind.round();
        // Clamping example: a KITCHEN requested at 4 by 40 by 2 becomes 7 by 30 by 3. A round plan
        // ignores the requested length and reuses W.
        int W = Math.max(kind.minWidth, Math.min(Kind.MAX_SIZE, spec.width()));
        int L = round
                ? W
                : Math.max(kind.minLength,
                        Math.min(Kind.MAX_SIZE, spec.length()));
        int H = Math.max(Kind.MIN_HEIGHT, Math.min(Kind.MAX_HEIGHT, spec.height()));
        Shape shape = new Shape(round, W, L);
        java.util.List<Integer> floors = storeyFloors(H);
        // The door takes the middle column, e.g. x 4 for W = 9 and x 5 for W = 10.
        int doorX = W / 2;
        int doorZ = shape.frontZ(doorX);
        BlockState air = Blocks.f_50016_.m_49966_();
        Access access = spec.access();
        // where to climb: a stair run, or a ladder when no run fits; both
        // stay clear of the door and of the furniture
        Set<Long> furnished = floors.size() > 1
                ? furnitureCells(kind, W, L, P)
                : Set.of();
        // A stair run is only searched for when STAIRS was chosen; it needs a 2 by 5 clear
        // interior block.
        int[] stair = floors.size() > 1 && access == Access.STAIRS
                ? shape.stairRun(doorX, doorZ, furnished)
                : null;
        // The local access variable changes here, so the well lookup below runs for a LADDER spec
        // and for a failed stair search alike.
        if (floors.size() > 1 && stair == null)
            access = Access.LADDER; // no room for a stair run
        // If ladderCell also finds nothing, both stair and well stay null, and the storey loop
        // below places no climb at all.
        int[] well = floors.size() > 1 && access == Access.LADDER
                ? shape.ladderCell(doorX, doorZ, furnished)
                : null;
        // keep lights and furniture out of the climb's columns
        if (stair != null) for (int c = 0; c <= 1; c++)
            for (int z = stair[1] - 1; z <= stair[1] + 3; z++)
                b.reserveColumn(stair[0] + c, z);
        // Reserving the columns before any furniture or torch is put makes Builder.put drop those
        // pieces; the stair block reserved above is x and x+1 by z0-1 to z0+3, the same area
        // stairRun checked.
        if (well != null)
            b.reserveColumn(well[0], well[1]);

        // floor
        for (int x = 0; x < W; x++)
            for (int z = 0; z < L; z++)
                if (shape.in(x, z))
                    b.put(x, 0, z, P.floor.m_49966_(), 0, false, null);
        // walls, interior air, upper floors and windows
        for (int y = 1; y <= H; y++) {
            // Storey bookkeeping example for H = 11, floors [0, 4, 8]: y = 5 gives storey 1 and
            // rel 1. storeyH is then (8 - 1) - 4 = 3, and the top storey's storeyH is 11 - 8 = 3.
            int storey = storeyOf(floors, y);
            int rel = y - floors.get(storey);
            // Height of the storey's walls; for H = 10 and floors [0, 4] the top storey's storeyH
            // is 6, which is what enables a second window row at rel 5 (y 9).
            int storeyH = (storey + 1 < floors.size() ? floors.get(storey + 1) - 1 : H)
                    - floors.get(storey);
            for (int x = 0; x < W; x++)
                for (int z = 0; z < L; z++) {
                    // Each in-shape cell is classified in this order: interior cells become floor
                    // slab at rel 0 and air above it; square corners get the corner block; the
                    // door opening gets air for y 1 and 2; window cells come next; all remaining
                    // rim cells get wall. Windows are optional with the outward shutter as
                    // fallback. They are skipped in the wall cell the ladder leans against (west
                    // of the well).
                    if (!shape.in(x, z))
                        continue;
                    if (!shape.edge(x, z))
                        b.put(x, y, z,
                                rel == 0 ? P.floor.m_49966_() : air,
                                y, false, null);
                    else if (!round && shape.corner(x, z))
                        b.put(x, y, z, P.corner.m_49966_(), y, false,
                                null);
                    else if (z == doorZ && x == doorX && y <= 2)
                        b.put(x, y, z, air, y, false, null);
                    else if (rel > 0 && (rel == 2
                            || (storeyH >= 6 && rel == 5))
                            && shape.window(x, z, doorX, doorZ)
                            && !(well != null && x == well[0] - 1 && z == well[1]))
                        b.put(x, y, z, Blocks.f_50185_.m_49966_(), y,
                                true, shutter(P.trapdoor, shape.outside(x, z)));
                    else
                        b.put(x, y, z, P.wall.m_49966_(), y,
                                false, null);
                }
        }
        // the climb between storeys: stairs cut through the slab above, or
        // a ladder ending in a trapdoor in the slab
        for (int i = 0; i + 1 < floors.size(); i++) {
            // Runs once per gap between consecutive floors; a single-storey plan has no gaps and
            // skips it.
            int f0 = floors.get(i), f1 = floors.get(i + 1);
            if (stair != null) {
                // alternate storeys run the flight in opposite directions,
                // each on its own column of the pair
                boolean back = i % 2 == 1;
                int col = stair[0] + (back ? 1 : 0);
                int z0 = stair[1];
                Direction up = back ? Direction.NORTH : Direction.SOUTH;
                Block woodStairs = BuildPalette.stairsOf(P.floor);
                // Uses the stair block that matches the floor block when BuildPalette returns a
                // StairBlock for it, otherwise the roof stairs. Steps face the climbing direction
                // and sit in the bottom half.
                BlockState step = (woodStairs instanceof StairBlock
                                ? woodStairs : P.roofStairs).m_49966_()
                        .m_61124_(StairBlock.f_56841_, up)
                        .m_61124_(StairBlock.f_56842_, Half.BOTTOM);
                // Example, f0 0 and f1 4 climbing south: steps at (x,1,z0), (x,2,z0+1), (x,3,z0+2)
                // and (x,4,z0+3). The fourth step replaces the upper slab cell, and air is forced
                // at y 4 over z0 to z0+2 for headroom. Phases f0+2+k exceed the wall phases at
                // those heights, so ordinary puts cannot replace them.
                for (int k = 0; k < 4; k++) {
                    int z = back ? z0 + 2 - k : z0 + k;
                    b.force(col, f0 + 1 + k, z, step, f0 + 2 + k);
                    // open the slab above the first three steps
                    if (k <= 2)
                        b.force(col, f1, z, air, f1);
                }
            } else if (well != null) {
                // The ladder is in the well cell facing EAST, away from the west wall cell that
                // ladderCell required. It fills every block strictly between the floors, and the
                // trapdoor replaces the slab cell at f1, closed and in the top half. Phases y+1
                // keep the wall loop's lower phases from replacing them.
                BlockState l = P.ladder.m_49966_()
                        .m_61124_(LadderBlock.f_54337_, Direction.EAST);
                for (int y = f0 + 1; y < f1; y++)
                    b.force(well[0], y, well[1], l, y + 1);
                b.force(well[0], f1, well[1],
                        P.trapdoor.m_49966_()
                                .m_61124_(TrapDoorBlock.f_54117_, Direction.EAST)
                                .m_61124_(TrapDoorBlock.f_57515_, Half.TOP)
                                .m_61124_(TrapDoorBlock.f_57514_, Boolean.FALSE),
                        f1 + 1);
            }
        }
        // roof
        Roof roof = round ? spec.roof().forRound() : spec.roof();
        // The roof base is one above the wall top (H+1); its height budget is counted from the top
        // storey's floor rather than from H.
        roof(b, shape, roof, P, H, floors.get(floors.size() - 1),
                spec.overhang());
        // door: two blocks high, facing south
        BlockState door = P.door.m_49966_()
                .m_61124_(DoorBlock.f_52726_, Direction.SOUTH);
        // PHASE_DOOR is higher than the phases 1 and 2 of the air put into the door opening, so
        // the two door halves replace it.
        b.put(doorX, 1, doorZ, door.m_61124_(DoorBlock.f_52730_,
                DoubleBlockHalf.LOWER), PHASE_DOOR, false, null);
        b.put(doorX, 2, doorZ, door.m_61124_(DoorBlock.f_52730_,
                DoubleBlockHalf.UPPER), PHASE_DOOR, false, null);
        // wall torches on the inner walls, never on a window
        BlockState wallTorch = Blocks.f_50082_.m_49966_();
        // Torches hang at f+2 on each storey, on interior cells beside a wall whose torchSpot
        // matches and whose wall cell is not a window. They face away from the wall they hang on,
        // are optional, and put drops those in reserved columns.
        for (int f : floors)
            for (int x = 0; x < W; x++)
                for (int z = 0; z < L; z++) {
                    if (!shape.in(x, z) || shape.edge(x, z))
                        continue;
                    Direction toWall = shape.wallBeside(x, z);
                    if (toWall != null && shape.torchSpot(x, z, toWall)
                            && !shape.window(x + toWall.m_122429_(),
                                    z + toWall.m_122431_(), doorX, doorZ))
                        b.put(x, f + 2, z,
                                wallTorch.m_61124_(WallTorchBlock
                                        .f_58119_, toWall.m_122424_()),
                                PHASE_LIGHT, true, null);
                }
        // a torch above the door, on the outside
        b.put(doorX, 3, doorZ - 1, wallTorch.m_61124_(WallTorchBlock
                .f_58119_, Direction.NORTH), PHASE_LIGHT, true, null);
        // torches on the outer corners of a square building
        if (!round) {
            // Corner torches hang one cell outside the footprint, at z = -1 and z = L, facing away
            // from the building; they are optional and skipped for round plans, which have no
            // corners.
            b.put(0, 2, -1, wallTorch.m_61124_(WallTorchBlock
                    .f_58119_, Direction.NORTH), PHASE_LIGHT, true, null);
            b.put(W - 1, 2, -1, wallTorch.m_61124_(WallTorchBlock
                    .f_58119_, Direction.NORTH), PHASE_LIGHT, true, null);
            b.put(0, 2, L, wallTorch.m_61124_(WallTorchBlock
                    .f_58119_, Direction.SOUTH), PHASE_LIGHT, true, null);
            b.put(W - 1, 2, L, wallTorch.m_61124_(WallTorchBlock
                    .f_58119_, Direction.SOUTH), PHASE_LIGHT, true, null);
        }
        // furniture: barracks and warehouses furnish every storey, the
        // other plans only the ground floor
        for (int i = 0; i < floors.size() && (i <= 0
                || kind == Kind.BARRACKS || kind == Kind.WAREHOUSE);
                i++) {
            // dy lifts every furniture put to the storey's floor, so a piece at local y 1 lands
            // one above that floor. dy is reset afterwards so the door clearing and later calls
            // see ground level.
            b.dy = floors.get(i);
            furniture(b, kind, W, L, P);
        }
        b.dy = 0;
        // Door clearing runs on world positions, after rotation.
        return clearDoorways(b.result());
    }

    /** The columns a plan's furniture occupies, so the climb can avoid
     * them. Computed by furnishing a scratch builder. */
    private static Set<Long> furnitureCells(Kind kind, int W, int L,
                                            BuildPalette P) {
        // A builder at the origin with no rotation makes placed world x and z equal local x and z.
        // Its reserved set is empty, and dy stays 0, which matches every storey because furniture
        // uses the same layout on each.
        Builder scratch = new Builder(BlockPos.f_121853_, Rotation.NONE);
        furniture(scratch, kind, W, L, P);
        Set<Long> out = new HashSet<>();
        for (Placed pl : scratch.result())
            out.add(Builder.col(pl.pos().m_123341_(), pl.pos().m_123343_()));
        return out;
    }

    /**
     * Returns the index of the last floor at or below y; since floors ascend the last match wins.
     * With floors [0, 4, 8]: y 3 gives 0, y 4 gives 1, y 7 gives 1 and y 8 gives 2.
     */
    private static int storeyOf(List<Integer> floors, int y) {
        int s = 0;
        for (int i = 0; i < floors.size(); i++)
            if (y >= floors.get(i))
                s = i;
        return s;
    }

    /**
     * The roof over the wall footprint; {@code overhang} widens it on every
     * side. Its height is capped at 10 above the top floor.
     */
    private static void roof(Builder b, Shape walls, Roof roof, BuildPalette P, int H, int topFloor, int overhang) {
        // Example: H = 7 with floors [0, 4] puts the roof base at y 8 with maxY 14. At H = 30 the
        // top floor is 24, so maxY is 34.
        int y0 = H + 1;
        int maxY = topFloor + 10;
        BlockState full = P.roofFull.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState stairs = P.roofStairs.m_49966_()
                .m_61124_(StairBlock.f_56842_, Half.BOTTOM);
        BlockState wall = P.wall.m_49966_();
        // An overhang builds the roof over a shape larger by 2 * overhang in each direction; for a
        // round plan the wider width also gives a larger disc.
        Shape sh = overhang <= 0 ? walls
                : new Shape(walls.round, walls.w + 2 * overhang,
                        walls.l + 2 * overhang);
        // Shifting the builder offset by -overhang puts the widened shape's cell (0, 0) one
        // overhang outside the building's corner; finally restores the offset even if roofShape
        // throws.
        b.dx -= overhang;
        b.dz -= overhang;
        try {
            roofShape(b, sh, roof, full, air, stairs, wall, y0, maxY,
                    overhang);
        } finally {
            b.dx += overhang;
            b.dz += overhang;
        }
        // with an overhang, close the gap between wall top and roof
        if (overhang > 0)
            closeUnderRoof(b, walls, wall, y0, maxY);
    }

    /** Fills each wall column with wall from the wall top up to the first
     * roof block above it. */
    private static void closeUnderRoof(Builder b, Shape walls, BlockState wall, int y0, int maxY) {
        // For each wall-rim column, this finds the lowest non-air block planned between y0 and
        // maxY + 2 and fills every empty or air cell from y0 up to it with wall. If none is found,
        // top stays -1 and nothing is filled. Example: a gable with overhang 1 has air at y0 over
        // the wall column x 0 and a stair at y0 + 1, so y0 becomes wall.
        for (int x = 0; x < walls.w; x++)
            for (int z = 0; z < walls.l; z++) {
                if (!walls.in(x, z) || !walls.edge(x, z))
                    continue;
                int top = -1;
                for (int y = y0; y <= maxY + 2; y++) {
                    BlockState st = b.stateAt(x, y, z);
                    if (st != null && !st.m_60795_()) {
                        top = y;
                        break;
                    }
                }
                for (int y = y0; y < top; y++) {
                    BlockState st = b.stateAt(x, y, z);
                    if (st == null || st.m_60795_())
                        b.force(x, y, z, wall, y);
                }
            }
    }

    /**
     * Widths and lengths here are the possibly widened roof shape; overhang locates the walls'
     * footprint inside it, from overhang to size - 1 - overhang on each axis.
     */
    private static void roofShape(Builder b, Shape sh, Roof roof,
            BlockState full, BlockState air, BlockState stairs,
            BlockState wall, int y0, int maxY, int overhang) {
        int W = sh.w;
        int L = sh.l;
        // Flat roof, or no room for a sloped one: a single full layer over every in-shape cell at
        // y0.
        if (roof == Roof.FLAT || maxY <= y0) {
            for (int x = 0; x < W; x++)
                for (int z = 0; z < L; z++)
                    if (sh.in(x, z))
                        b.put(x, y0, z, full, y0, false, null);
            return;
        }
        switch (roof) {
            case GABLE -> {
                // Each layer moves both eaves in by one and puts inward-facing stairs along the
                // full length. For W = 9: stairs at 0/8, 1/7, 2/6 and 3/5, then a full ridge at x
                // 4. For W = 8 the stairs end at 3/4 and the loop stops when lo passes hi.
                for (int k = 0; ; k++) {
                    int y = y0 + k;
                    int lo = k;
                    int hi = W - 1 - k;
                    if (lo > hi)
                        break;
                    // At the height cap, the remaining span is filled solid with full blocks,
                    // which closes the roof.
                    if (y >= maxY && lo < hi) {
                        for (int x = lo; x <= hi; x++)
                            for (int z = 0; z < L; z++)
                                b.put(x, y, z, full, y, false, null);
                        break;
                    }
                    if (lo == hi) {
                        for (int z = 0; z < L; z++)
                            b.put(lo, y, z, full, y, false, null);
                        break;
                    }
                    for (int z = 0; z < L; z++) {
                        b.put(lo, y, z, stairs.m_61124_(StairBlock.f_56841_,
                                Direction.EAST), y, false, null);
                        b.put(hi, y, z, stairs.m_61124_(StairBlock.f_56841_,
                                Direction.WEST), y, false, null);
                        // the gable ends are walled above the building's
                        // end walls; the inside stays air
                        for (int x = lo + 1; x < hi; x++) {
                            // Between the slopes, the two z rows above the building's end walls,
                            // within the walls' x range, become wall. Other cells within the
                            // walls' z range become air. Cells in the overhang margin along z are
                            // left unset.
                            boolean end = (z == overhang
                                    || z == L - 1 - overhang)
                                    && (x >= overhang
                                            && x <= W - 1 - overhang);
                            if (end)
                                b.put(x, y, z, wall, y, false, null);
                            else if (z >= overhang
                                    && z <= L - 1 - overhang)
                                b.put(x, y, z, air, y, false, null);
                        }
                    }
                }
            }
            case PYRAMID -> {
                // e is the current layer's footprint; it starts as the whole shape and shrinks to
                // its non-rim cells each layer until empty.
                boolean[][] e = new boolean[W][L];
                for (int x = 0; x < W; x++)
                    for (int z = 0; z < L; z++)
                        e[x][z] = sh.in(x, z);
                for (int k = 0; ; k++) {
                    int y = y0 + k;
                    boolean any = false;
                    for (boolean[] col : e)
                        for (boolean v : col)
                            any |= v;
                    if (!any)
                        break;
                    // At the height cap, the whole remaining layer becomes full blocks, which
                    // closes the roof.
                    if (y >= maxY) {
                        for (int x = 0; x < W; x++)
                            for (int z = 0; z < L; z++)
                                if (e[x][z])
                                    b.put(x, y, z, full, y, false, null);
                        break;
                    }
                    boolean[][] next = new boolean[W][L];
                    for (int x = 0; x < W; x++)
                        for (int z = 0; z < L; z++) {
                            if (!e[x][z])
                                continue;
                            // Non-rim cells form the next layer. They are set to air here, but
                            // only inside the walls' footprint, so the overhang margin is not
                            // cleared.
                            if (!edgeOf(e, x, z)) {
                                next[x][z] = true;
                                // clear the inside, but only above the walls'
                                // footprint
                                if (x >= overhang && z >= overhang
                                        && x < W - overhang
                                        && z < L - overhang)
                                    b.put(x, y, z, air, y, false, null);
                            } else {
                                // A rim cell gets a stair facing its inward direction, or a full
                                // block where none qualifies, e.g. a cell in a one-wide strip
                                // whose two sides are both outside.
                                Direction in = inward(e, x, z);
                                b.put(x, y, z,
                                        in == null
                                                ? full
                                                : stairs.m_61124_(
                                                        StairBlock.f_56841_,
                                                        in),
                                        y, false, null);
                            }
                        }
                    e = next;
                }
            }
            case DOME, ARCH -> {
                // dome: half-ellipsoid over the footprint; arch: the same
                // curve across the width, run along the length with walled
                // ends
                boolean arch = roof == Roof.ARCH;
                // Centre and semi-axes of the ellipsoid. Example: W = 9 gives cx 4, a 4.5, and for
                // a round plan c = 4.5, top 5, so layers k 0 to 5. An arch keeps c = a even when
                // the length is shorter.
                double cx = (W - 1) / 2.0, cz = (L - 1) / 2.0;
                double a = W / 2.0, bz = L / 2.0, c = arch
                        ? a : Math.min(a, bz);
                int top = (int) Math.ceil(c);
                for (int k = 0; k <= top; k++) {
                    int y = y0 + k;
                    for (int x = 0; x < W; x++)
                        for (int z = 0; z < L; z++) {
                            if (!inDome(sh, x, z, k, cx, cz, a, bz, c, arch))
                                continue;
                            // A shell cell is one on an arch's end rows, on the capped layer, or
                            // with a horizontal neighbour outside the curve (an x neighbour only
                            // for an arch) or the cell above outside. Shell cells get full blocks,
                            // or wall at the arch ends; inner cells get air.
                            boolean end = arch
                                    && (z == overhang || z == L - 1 - overhang);
                            boolean shell = end || y >= maxY
                                    || !inDome(sh, x + 1, z, k, cx, cz, a, bz,
                                            c, arch)
                                    || !inDome(sh, x - 1, z, k, cx, cz, a, bz,
                                            c, arch)
                                    || (!arch && (!inDome(sh, x, z + 1, k, cx,
                                            cz, a, bz, c, false)
                                            || !inDome(sh, x, z - 1, k, cx, cz,
                                                    a, bz, c, false)))
                                    || !inDome(sh, x, z, k + 1, cx, cz, a, bz,
                                            c, arch);
                            // The arch's inner cells in the overhang margin along z are left
                            // unset, so only the part above the building is cleared.
                            if (shell || !arch
                                    || (z >= overhang
                                            && z <= L - 1 - overhang))
                                b.put(x, y, z, shell ? (end ? wall : full) : air, y,
                                        false, null);
                        }
                    if (y >= maxY)
                        break;
                }
            }
        }
    }

    /** Inside the ellipsoid at height {@code k} above the roof base?
     * {@code arch} ignores the z axis. */
    private static boolean inDome(Shape sh, int x, int z, int k, double cx,
                                  double cz, double a, double bz, double c,
                                  boolean arch) {
        // At k 0 the test reduces to the footprint ellipse. Example W = 9 at x 0: dx² is about
        // 0.79, so the cell is inside at k 0 and outside at k 4, where dk² is about 0.79 and the
        // sum is 1.58. The 1.0001 bound admits cells lying exactly on the surface despite
        // rounding.
        if (!sh.in(x, z))
            return false;
        double dx = (x - cx) / a;
        double dz = arch ? 0 : (z - cz) / bz;
        double dk = k / c;
        return dx * dx + dz * dz + dk * dk <= 1.0001;
    }

    private static boolean edgeOf(boolean[][] e, int x, int z) {
        // A cell is on the layer's edge if any horizontal neighbour is out of the array or not in
        // the layer.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            int nx = x + d.m_122429_(), nz = z + d.m_122431_();
            if (nx < 0 || nz < 0 || nx >= e.length || nz >= e[0].length
                    || !e[nx][nz])
                return true;
        }
        return false;
    }

    @Nullable
    private static Direction inward(boolean[][] e, int x, int z) {
        // Returns the first direction, in south, north, east, west order, whose cell ahead is in
        // the layer and whose cell behind is not. A square layer's corner (0, 0) therefore faces
        // south.
        for (Direction d : new Direction[] { Direction.SOUTH, Direction.NORTH,
                Direction.EAST, Direction.WEST }) {
            int nx = x + d.m_122429_(), nz = z + d.m_122431_();
            int ox = x - d.m_122429_(), oz = z - d.m_122431_();
            boolean inside = nx >= 0 && nz >= 0 && nx < e.length
                    && nz < e[0].length && e[nx][nz];
            boolean outside = ox < 0 || oz < 0 || ox >= e.length
                    || oz >= e[0].length || !e[ox][oz];
            if (inside && outside)
                return d;
        }
        return null;
    }

    /** The footprint of a plan (local coordinates: {@code x} in [0,w),
     * {@code z} in [0,l)). Square, or round — a cell is in the disc when
     * its centre lies within the inscribed circle. */
    private static final class Shape {
        final boolean round;
        final int w;
        final int l;
        final double cx;
        final double cz;
        final double r2;

        /**
         * Example w = 9: r 4.5 and r2 20. Cell (0, 4) is 16 from the centre and in, (0, 2) is 20
         * and in, (0, 1) is 25 and out. l only bounds the grid; the radius comes from w.
         */
        Shape(boolean round, int w, int l) {
            this.round = round;
            this.w = w;
            this.l = l;
            this.cx = (w - 1) / 2.0;
            this.cz = (l - 1) / 2.0;
            double r = w / 2.0;
            this.r2 = r * r - 0.25; // centres inside the inscribed circle
        }

        boolean in(int x, int z) {
            if (x < 0 || z < 0 || x >= w || z >= l)
                return false;
            if (!round)
                return true;
            double dx = x - cx, dz = z - cz;
            return dx * dx + dz * dz <= r2;
        }

        /**
         * Rim cells are in the shape with at least one horizontal neighbour outside it; for a
         * square plan that is the outer ring.
         */
        boolean edge(int x, int z) {
            if (!in(x, z))
                return false;
            for (Direction d : Direction.Plane.HORIZONTAL)
                if (!in(x + d.m_122429_(), z + d.m_122431_()))
                    return true;
            return false;
        }

        /**
         * Pure coordinate test, so generate only consults it for square plans.
         */
        boolean corner(int x, int z) {
            return (x == 0 || x == w - 1) && (z == 0 || z == l - 1);
        }

        /** The door column's front: the first cell of column {@code x}. */
        int frontZ(int x) {
            for (int z = 0; z < l; z++)
                if (in(x, z))
                    return z;
            // 0 only when the column has no in-shape cell at all.
            return 0;
        }

        /** Which horizontal neighbour of a rim cell lies outside the shape,
         * checked north, south, west, east; north if none. */
        Direction outside(int x, int z) {
            for (Direction d : new Direction[] { Direction.NORTH,
                    Direction.SOUTH, Direction.WEST, Direction.EAST })
                if (!in(x + d.m_122429_(), z + d.m_122431_()))
                    return d;
            return Direction.NORTH;
        }

        /** The direction of a neighbouring wall cell, if any. */
        @Nullable
        Direction wallBeside(int x, int z) {
            // The order decides for interior corner cells: (1, 1) of a square plan reports WEST
            // even though a north wall is also beside it.
            for (Direction d : new Direction[] { Direction.WEST,
                    Direction.EAST, Direction.NORTH, Direction.SOUTH })
                if (edge(x + d.m_122429_(), z + d.m_122431_()))
                    return d;
            return null;
        }

        /** Torch places: on a square plan along the west and east walls,
         * every 4th cell; on a round plan a scattered pattern. */
        boolean torchSpot(int x, int z, Direction toWall) {
            // Square example, L = 7: only z 3 qualifies, on cells beside the west or east wall. L
            // = 12 gives z 3 and 7, while z 11 falls outside l - 1. Round plans scatter by (3x +
            // 5z) mod 7, e.g. (1, 5) gives 28 and qualifies.
            if (!round)
                return (toWall == Direction.WEST || toWall == Direction.EAST)
                        && z >= 1 && z < l - 1 && z % 4 == 3;
            return Math.floorMod(x * 3 + z * 5, 7) == 0;
        }

        /** Window at this wall cell? Square plans use fixed spacing; round
         * plans put one on every third cell of a straight stretch of wall,
         * away from the door. */
        boolean window(int x, int z, int doorX, int frontZ) {
            if (!edge(x, z))
                return false;
            // Square example, W = L = 9 with door x 4: front windows at x 2 and 6, side windows at
            // z 2 and 5, and back windows at x 2 and 5.
            if (!round) {
                if (z == 0)
                    return (x == doorX - 2 || x == doorX + 2) && x > 0
                            && x < w - 1;
                if (x == 0 || x == w - 1)
                    return z >= 2 && z <= l - 3 && z % 3 == 2;
                return z == l - 1 && x >= 2 && x <= w - 3 && x % 3 == 2;
            }
            // nothing next to the door
            if (Math.abs(x - doorX) <= 1 && z <= frontZ + 1)
                return false;
            // Of the remaining round-plan rim cells, only those where x + z is a multiple of 3 are
            // candidates.
            if (Math.floorMod(x + z, 3) != 0)
                return false;
            Direction out = outside(x, z);
            // The neighbours at plus and minus along must be rim cells whose out side is open and
            // whose inner side is in the shape. A candidate therefore sits in a straight run of
            // wall, not at a step of the disc outline.
            Direction along = out.m_122427_();
            // both neighbours along the wall must be wall facing the same way
            for (int s : new int[] { -1, 1 }) {
                int nx = x + along.m_122429_() * s;
                int nz = z + along.m_122431_() * s;
                if (!edge(nx, nz) || in(nx + out.m_122429_(), nz + out.m_122431_())
                        || !in(nx - out.m_122429_(), nz - out.m_122431_()))
                    return false;
            }
            // and the cell itself may face outside on one side only
            int sides = 0;
            for (Direction d : Direction.Plane.HORIZONTAL)
                if (!in(x + d.m_122429_(), z + d.m_122431_()))
                    sides++;
            return sides == 1;
        }

        /** A free two-column interior area for the stairs, clear of the
         * door and of {@code avoid}; null when none fits. */
        @Nullable
        int[] stairRun(int doorX, int frontZ, Set<Long> avoid) {
            // Scanned x first, then z0, and the first fit wins. The 2 by 5 block (x, x+1 by z0-1
            // to z0+3) must be interior, off the rim, not in the door column's front two cells and
            // not furnished. In an empty 9 by 9 square this gives {1, 2}.
            for (int x = 1; x + 1 < w - 1; x++)
                for (int z0 = 2; z0 + 3 < l - 1; z0++) {
                    boolean ok = true;
                    for (int c = 0; c <= 1 && ok; c++)
                        for (int z = z0 - 1; z <= z0 + 3 && ok; z++) {
                            int cx2 = x + c;
                            if (!in(cx2, z) || edge(cx2, z)
                                    || (cx2 == doorX && z <= frontZ + 1)
                                    || avoid.contains(Builder.col(cx2, z)))
                                ok = false;
                        }
                    if (ok)
                        return new int[] { x, z0 };
                }
            return null;
        }

        /** An interior cell against a west wall for the ladder, clear of the
         * door, windows and {@code avoid}; null when none fits. */
        @Nullable
        int[] ladderCell(int doorX, int frontZ, Set<Long> avoid) {
            // Scanned by z, then x. The west neighbour must be rim so the ladder has a wall, that
            // wall cell must not be a window, and the cell must avoid the door front and
            // furniture. In an unfurnished square this is {1, 1}, since window(0, 1) is false.
            for (int z = 1; z < l - 1; z++)
                for (int x = 1; x < w - 1; x++)
                    if (in(x, z) && !edge(x, z) && edge(x - 1, z)
                            && !avoid.contains(Builder.col(x, z))
                            && !(x == doorX && z <= frontZ + 1)
                            && !window(x - 1, z, doorX, frontZ))
                        return new int[] { x, z };
            return null;
        }
    }

    /** Clears the cells in front of and behind each door (three wide, two
     * high) where the plan has nothing else, so the doorway stays open. */
    public static List<Placed> clearDoorways(List<Placed> blocks) {
        // Every position already planned is recorded first; the input list is copied, never
        // changed, and a new list is returned.
        Set<BlockPos> taken = new HashSet<>();
        for (Placed p : blocks)
            taken.add(p.pos());
        List<Placed> out = new ArrayList<>(blocks);
        BlockState air = Blocks.f_50016_.m_49966_();
        for (Placed p : blocks) {
            BlockState st = p.state();
            // Only lower door halves count, so each door is handled once.
            if (!(st.m_60734_() instanceof DoorBlock)
                    || st.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER)
                continue;
            Direction facing = st.m_61143_(DoorBlock.f_52726_);
            // Both faces of the door are handled. If the cell directly in front on a side is
            // already planned, that whole side is skipped: in generate the inside cell is planned
            // interior air, so only the outside is cleared.
            for (Direction side : new Direction[] { facing,
                    facing.m_122424_() }) {
                BlockPos front = p.pos().m_121945_(side);
                if (taken.contains(front))
                    continue;
                // Three cells across and two up (the door's lower height and one above), added as
                // optional air only where taken.add says nothing is planned. This also stops two
                // doors from adding the same cell twice.
                for (int s = -1; s <= 1; s++) {
                    BlockPos c = front.m_5484_(side.m_122427_(), s);
                    for (int y = 0; y <= 1; y++) {
                        BlockPos cell = c.m_6630_(y);
                        if (taken.add(cell))
                            out.add(new Placed(cell, air, PHASE_DOOR, true,
                                    null));
                    }
                }
            }
        }
        return out;
    }

    /**
     * A window's shutter: the palette's trapdoor on the inner face, open,
     * in the top half. {@code outside} is the face the window looks out of.
     */
    public static BlockState shutter(Material mat, Direction outside) {
        // Resolves the material's palette only to read its trapdoor.
        return shutter(BuildPalette.of(mat).trapdoor, outside);
    }

    /** The shutter made of the given trapdoor. */
    public static BlockState shutter(Block trapdoor,
            Direction outside) {
        // Faces opposite the outside face, is open and sits in the top half, the same state
        // generate uses as a window's fallback.
        return trapdoor
                .m_49966_()
                .m_61124_(TrapDoorBlock.f_54117_, outside.m_122424_())
                .m_61124_(TrapDoorBlock.f_57514_, true)
                .m_61124_(TrapDoorBlock.f_57515_, Half.TOP);
    }

    /**
     * Kind-appropriate furniture inside the shell, one block above the
     * floor.
     */
    private static void furniture(Builder b, Kind kind, int W, int L,
                                  BuildPalette P) {
        // Local layouts per kind, with y 1 one above the floor that dy selects. Appliance, table
        // and chair pieces and most chests are optional. The bedroom, barracks and warehouse
        // chests are not.
        int F = PHASE_FURNITURE;
        switch (kind) {
            case BEDROOM -> {
                // Head at (1, L-2) facing south, foot behind it at (1, L-3); for L = 6 that is z 4
                // and z 3.
                bed(b, 1, L - 2, Direction.SOUTH);
                chest(b, W - 2, 1, L - 2, Direction.NORTH, ChestType.SINGLE,
                        false);
                chair(b, P, W - 2, 1, Direction.SOUTH);
            }
            case BARRACKS -> { // beds along both walls
                // Bed rows at z 2, 4, ... up to L-2. A WEST bed at x 1 has its foot at x 2, and an
                // EAST bed at W-2 has its foot at W-3. On the chest row the chest column W/2 must
                // avoid those cells. W = 9 keeps both beds (chest x 4); W = 5 drops the west bed
                // there (W/2 = 2), and widths below 6 have no east beds.
                for (int z = 2; z <= L - 2; z += 2) {
                    // keep both bed cells clear of each other and the chest
                    boolean chestRow = z == L - 2;
                    if (!chestRow || W / 2 > 2)
                        bed(b, 1, z, Direction.WEST);
                    if (W >= 6 && (!chestRow || W / 2 < W - 3))
                        bed(b, W - 2, z, Direction.EAST);
                }
                chest(b, W / 2, 1, L - 2, Direction.NORTH, ChestType.SINGLE,
                        false);
            }
            case WAREHOUSE -> { // double chests along the walls, two high
                // Two layers, y 1 and 2, of the same layout.
                for (int y = 1; y <= 2; y++) {
                    // Side walls take chest pairs at z (2, 3), (4, 5), ... while z+1 <= L-3; for L
                    // = 9 that is two pairs. The east pair swaps LEFT and RIGHT to match its
                    // opposite facing. A pair is placed only when both columns are free, so a
                    // climb never leaves half a double chest.
                    for (int z = 2; z + 1 <= L - 3; z += 2) {
                        if (b.free(1, z) && b.free(1, z + 1)) {
                            chest(b, 1, y, z, Direction.EAST, ChestType.LEFT,
                                    false);
                            chest(b, 1, y, z + 1, Direction.EAST, ChestType.RIGHT,
                                    false);
                        }
                        if (b.free(W - 2, z) && b.free(W - 2, z + 1)) {
                            chest(b, W - 2, y, z + 1, Direction.WEST,
                                    ChestType.LEFT, false);
                            chest(b, W - 2, y, z, Direction.WEST,
                                    ChestType.RIGHT, false);
                        }
                    }
                    // Back wall pairs start at x 3 while x+1 <= W-4; W = 9 gives only (3, 4).
                    for (int x = 3; x + 1 <= W - 4; x += 2) {
                        if (b.free(x, L - 2) && b.free(x + 1, L - 2)) {
                            chest(b, x, y, L - 2, Direction.NORTH,
                                    ChestType.LEFT, false);
                            chest(b, x + 1, y, L - 2, Direction.NORTH,
                                    ChestType.RIGHT, false);
                        }
                    }
                }
            }
            case KITCHEN -> { // back wall: campfire, smoker, furnace row
                // Back row at z L-2: the campfire, smoker and furnace face north into the room at
                // x 1 to 3, and x 4 holds one more block in its default state.
                int z = L - 2;
                b.put(1, 1, z, Blocks.f_50683_.m_49966_()
                        .m_61124_(CampfireBlock.f_51230_, Direction.NORTH),
                        F, true, null);
                b.put(2, 1, z, Blocks.f_50619_.m_49966_()
                        .m_61124_(SmokerBlock.f_48683_, Direction.NORTH),
                        F, true, null);
                b.put(3, 1, z, Blocks.f_50094_.m_49966_()
                        .m_61124_(FurnaceBlock.f_48683_, Direction.NORTH),
                        F, true, null);
                b.put(4, 1, z, Blocks.f_50091_.m_49966_(), F, true,
                        null);
                chest(b, W - 2, 1, z, Direction.WEST, ChestType.SINGLE, true);
                chest(b, W - 2, 1, z - 1, Direction.WEST, ChestType.SINGLE, true);
                // Table at (3, 2) with chairs on both sides, their backs to the west and to the
                // east.
                table(b, P, 3, 2);
                chair(b, P, 2, 2, Direction.WEST);
                chair(b, P, 4, 2, Direction.EAST);
            }
            case DINING -> { // two rows of tables, a chair on each side
                // Tables in columns 2 and W-3, rows tz 3, 6, ... up to L-4. W = L = 9 gives two
                // tables at z 3; L = 12 adds a second row at z 6. Each chair has its back away
                // from the table, so it faces it.
                for (int tx : new int[] { 2, W - 3 })
                    for (int tz = 3; tz <= L - 4; tz += 3) {
                        table(b, P, tx, tz);
                        chair(b, P, tx, tz - 1, Direction.NORTH);
                        chair(b, P, tx, tz + 1, Direction.SOUTH);
                    }
            }
            case HUT ->
                    chest(b, W - 2, 1, L - 2, Direction.NORTH, ChestType.SINGLE,
                            true);
            // Uses W for the z position, which is valid because round plans have L equal to W.
            case ROUND ->
                    chest(b, W / 2, 1, W - 2, Direction.NORTH, ChestType.SINGLE,
                            true);
            case ROOM -> {
            }
        }
    }

    /**
     * The head is at (x, z) and the foot one step against the facing; a SOUTH bed at (1, 4) has
     * its foot at (1, 3).
     */
    private static void bed(Builder b, int x, int z, Direction facing) {
        BlockState bed = Blocks.f_50028_
                .m_49966_()
                .m_61124_(BedBlock.f_54117_, facing);
        // head at (x, z), foot behind it
        int fx = x - facing.m_122429_(), fz = z - facing.m_122431_();
        // Needed here because PHASE_BEDS is below PHASE_LIGHT, so put's own reserved-column check
        // would let a bed into a climb.
        if (!b.free(x, z) || !b.free(fx, fz))
            return; // never put a bed into a reserved column
        b.put(fx, 1, fz, bed.m_61124_(BedBlock.f_49440_, BedPart.FOOT), PHASE_BEDS,
                false, null);
        b.put(x, 1, z, bed.m_61124_(BedBlock.f_49440_, BedPart.HEAD), PHASE_BEDS,
                false, null);
    }

    /**
     * Every chest shares PHASE_FURNITURE; facing and ChestType decide how neighbours pair.
     */
    private static void chest(Builder b, int x, int y, int z, Direction facing,
                              ChestType type, boolean optional) {
        b.put(x, y, z,
                Blocks.f_50087_.m_49966_()
                        .m_61124_(ChestBlock.f_51478_, facing)
                        .m_61124_(ChestBlock.f_51479_, type),
                PHASE_FURNITURE, optional, null);
    }

    /** Table and chair with the palette's pieces. */
    private static void table(Builder b, BuildPalette P, int x, int z) {
        // The palette's top piece carries its own state and optional block-entity tag.
        b.put(x, 1, z, P.top.state(), PHASE_FURNITURE, true, null, P.top.tag());
    }

    private static void chair(Builder b, BuildPalette P, int x, int z, Direction backTo) {
        // Optional like other building furniture; the piece-placement path uses chairAt instead,
        // which is not optional.
        b.put(x, 1, z, seatState(P, backTo), PHASE_FURNITURE, true, null,
                P.seat.tag());
    }

    private static BlockState seatState(BuildPalette P, Direction backTo) {
        // The seat faces opposite backTo, so a chair with its back to the north faces south.
        return P.seat.state().m_61124_(
                FurnitureBlock.FACING,
                backTo.m_122424_());
    }

    /** The single furniture pieces the planner can place, with their icons. */
    public enum Furniture {
        CHAIR(() -> RimItems.CHAIR.get()),
        TABLE(() -> RimItems.TABLE.get()),
        TABLE_FOR_TWO(() -> RimItems.TABLE.get()),
        TABLE_FOR_FOUR(() -> RimItems.TABLE.get()),
        BENCH(() -> RimItems.BENCH.get()),
        BED(() -> Items.f_42570_),
        CHEST(() -> Items.f_42009_),
        DOUBLE_CHEST(() -> Items.f_42009_),
        BARREL(() -> Items.f_42768_),
        CRAFTING_TABLE(() -> Items.f_41960_),
        FURNACE(() -> Items.f_41962_),
        SMOKER(() -> Items.f_42769_),
        CAMPFIRE(() -> Items.f_42781_),
        FUEL_STOVE(() -> RimItems.FUEL_STOVE.get()),
        BREWING_BARREL(() -> RimItems.BREWING_BARREL.get()),
        BREWING_STAND(() -> Items.f_42543_),
        DOUBLE_BED(() -> RimItems.DOUBLE_BED.get()),
        DRESSER(() -> RimItems.DRESSER.get()),
        NIGHTSTAND(() -> RimItems.NIGHTSTAND.get()),
        CLOSET(() -> RimItems.CLOSET.get()),
        RACK(() -> RimItems.RACK.get()),
        STORING_BARREL(() -> RimItems.STORING_BARREL.get()),
        BOOKSHELF(() -> Items.f_41997_),
        BOOKSHELVES(() -> Items.f_41997_),
        LECTERN(() -> Items.f_42774_),
        NOTE_BLOCK(() -> Items.f_41859_),
        JUKEBOX(() -> Items.f_41984_),
        HIT_POST(() -> Items.f_151041_),
        STRATEGY_TABLE(() -> Items.f_42771_),
        TORCH(() -> Items.f_42000_),
        LANTERN(() -> Items.f_42778_),
        FLOWER_POT(() -> Items.f_42618_),
        CARPET(() -> Items.f_42130_);

        /**
         * The item lookup runs on every icon() call rather than when the enum is initialised.
         */
        private final Supplier<Item> icon;

        Furniture(Supplier<Item> icon) {
            this.icon = icon;
        }

        /** The item shown for the piece. */
        public Item icon() {
            return icon.get();
        }

        /** The piece's site name under {@code rimcraft.building.}. */
        public String siteName() {
            // Example: TABLE_FOR_TWO gives furniture.table_for_two, so siteName(false, …) and
            // langKey both resolve to rimcraft.building.furniture.table_for_two.
            return "furniture." + name().toLowerCase();
        }

        public String langKey() {
            return "rimcraft.building." + siteName();
        }

        /** The palette roles this piece can be dressed in. */
        public java.util.List<BuildPalette.Role> roles() {
            // An empty list means the piece offers no palette choice in the planner.
            return switch (this) {
                case CHAIR -> List.of(BuildPalette.Role.SEAT);
                case BENCH -> List.of(BuildPalette.Role.MATERIAL);
                case TABLE -> List.of(BuildPalette.Role.TOP);
                case TABLE_FOR_TWO, TABLE_FOR_FOUR -> List.of(
                        BuildPalette.Role.TOP, BuildPalette.Role.SEAT);
                case BED -> List.of(BuildPalette.Role.BED);
                case CARPET -> List.of(BuildPalette.Role.CARPET);
                case DOUBLE_BED, DRESSER, NIGHTSTAND, CLOSET, RACK ->
                        List.of(BuildPalette.Role.MATERIAL);
                default -> List.of();
            };
        }

        /** The piece by enum name; CARPET_TABLE and PLATE_TABLE read as
         * TABLE. */
        public static Furniture byName(String name) {
            // The two aliases map to TABLE; any other unknown name makes valueOf throw
            // IllegalArgumentException.
            return switch (name) {
                case "CARPET_TABLE", "PLATE_TABLE" -> TABLE;
                default -> valueOf(name);
            };
        }
    }

    /**
     * {@code role=value;…} — the chosen variant per role.
     */
    public static String encodeRoles(Map<BuildPalette.Role, String> chosen) {
        // Entries follow the map's iteration order and are joined by ';' with no trailing
        // separator; an empty map gives an empty string, which withRoles reads as no choices.
        StringBuilder s = new StringBuilder();
        for (var e : chosen.entrySet()) {
            if (s.length() > 0)
                s.append(';');
            s.append(e.getKey().key()).append('=').append(e.getValue());
        }
        return s.toString();
    }

    /**
     * A palette dressed with the pieces chosen in an {@link #encodeRoles}
     * string.
     */
    public static BuildPalette withRoles(BuildPalette P, String text) {
        // Seat and top are decoded against the palette's wood; carpet and bed blocks go through
        // BuildPalette.byId. The material entry is kept raw and parsed after the loop. Unknown
        // keys and entries without '=' are skipped, and a repeated key keeps its last value.
        BuildPalette.Piece seat = null, top = null;
        Block carpet = null, bed = null;
        String body = null;
        for (String part : text.split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0)
                continue;
            String key = part.substring(0, eq);
            String val = part.substring(eq + 1);
            if (key.equals(BuildPalette.Role.SEAT.key()))
                seat = BuildPalette.Piece.decode(val, P.wood());
            else if (key.equals(BuildPalette.Role.TOP.key()))
                top = BuildPalette.Piece.decode(val, P.wood());
            else if (key.equals(BuildPalette.Role.CARPET.key()))
                carpet = BuildPalette.byId(val);
            else if (key.equals(BuildPalette.Role.BED.key()))
                bed = BuildPalette.byId(val);
            else if (key.equals(BuildPalette.Role.MATERIAL.key()))
                body = val;
        }
        BuildPalette out = P.withFurniture(seat, top, carpet, bed);
        if (body != null) {
            // a material id, optionally followed by '!' and a wool colour
            int bang = body.indexOf('!');
            ResourceLocation m = ResourceLocation.m_135820_(
                    bang >= 0 ? body.substring(0, bang) : body);
            if (m != null && FurnitureMaterials.all().contains(m))
                out.bodyMaterial = m;
            if (bang >= 0)
                out.bodyWool = DyeColor
                        .m_41057_(body.substring(bang + 1), null);
        }
        return out;
    }

    public static List<Placed> furniture(Furniture piece, BlockPos at,
                                         int turns, Material mat) {
        // Uses the material's plain palette, so no role choices apply.
        return furniture(piece, at, turns, BuildPalette.of(mat));
    }

    /**
     * A single piece for the planner at {@code at}, quarter-turned like a
     * building.
     */
    public static List<Placed> furniture(Furniture piece, BlockPos at,
                                         int turns, BuildPalette P) {
        // The anchor cell (0, 0, 0) is at itself, with no one-above-floor offset as in building
        // furniture. Multi-cell pieces spread to x -1 or +1 and z -1 or +1 before the rotation is
        // applied.
        Builder b = new Builder(at, rotation(turns));
        int F = PHASE_FURNITURE;
        BlockState top = P.top.state();
        @Nullable
        CompoundTag topTag = P.top.tag();
        switch (piece) {
            case CHAIR ->
                chairAt(b, P, 0, 0, 0, Direction.NORTH);
            case BENCH -> {
                // Three bench cells along x, -1 to 1, facing south. The wood property is set only
                // when the body material maps to a wood, and each cell carries the body tag.
                BlockState bench = RimBlocks.BENCH.get().m_49966_()
                        .m_61124_(FurnitureBlock.FACING, Direction.SOUTH);
                FurnitureBlock.Wood wood = FurnitureMaterials.woodOf(P.bodyMaterial);
                if (wood != null)
                    bench = bench.m_61124_(FurnitureBlock.WOOD, wood);
                for (int x = -1; x <= 1; x++)
                    b.put(x, 0, 0, bench, F, false, null,
                            P.bodyTag(FurnitureBlock.Kind.BENCH));
            }
            case TABLE -> {
                b.put(0, 0, 0, top, F, false, null, topTag);
            }
            // Chair backs point away from the table on its north and south sides, so both chairs
            // face it.
            case TABLE_FOR_TWO -> {
                b.put(0, 0, 0, top, F, false, null, topTag);
                chairAt(b, P, 0, 0, -1, Direction.NORTH);
                chairAt(b, P, 0, 0, 1, Direction.SOUTH);
            }
            // Two table cells along x with a chair on each side of each, four chairs in all.
            case TABLE_FOR_FOUR -> {
                for (int x = 0; x <= 1; x++) {
                    b.put(x, 0, 0, top, F, false, null, topTag);
                    chairAt(b, P, x, 0, -1, Direction.NORTH);
                    chairAt(b, P, x, 0, 1, Direction.SOUTH);
                }
            }
            case BED -> {
                // Head at the anchor and the foot at z 1, the cell behind a bed that faces north.
                BlockState bed = P.bed.m_49966_()
                        .m_61124_(BedBlock.f_54117_, Direction.NORTH);
                b.put(0, 0, 0,
                        bed.m_61124_(BedBlock.f_49440_, BedPart.HEAD), F, false,
                        null);
                b.put(0, 0, 1,
                        bed.m_61124_(BedBlock.f_49440_, BedPart.FOOT), F, false,
                        null);
            }
            case CARPET ->
                b.put(0, 0, 0, P.carpet.m_49966_(), F, false, null);
            case DOUBLE_BED -> {
                // the foot-left cell; wholePieces adds the other three
                b.put(0, 0, 0,
                        RimBlocks.DOUBLE_BED.get().m_49966_()
                                .m_61124_(BedBlock.f_54117_, Direction.NORTH)
                                .m_61124_(BedBlock.f_49440_, BedPart.FOOT),
                        F, false, null,
                        P.bodyTag(FurnitureBlock.Kind.DOUBLE_BED));
            }
            case DRESSER, NIGHTSTAND, CLOSET, RACK -> {
                // The default branch also serves RACK, the only remaining case of the outer
                // switch.
                Block block = switch (piece) {
                    case DRESSER -> RimBlocks.DRESSER.get();
                    case NIGHTSTAND -> RimBlocks.NIGHTSTAND.get();
                    case CLOSET -> RimBlocks.CLOSET.get();
                    default -> RimBlocks.RACK.get();
                };
                b.put(0, 0, 0,
                        block.m_49966_()
                                .m_61124_(BigFurnitureBlock.FACING, Direction.SOUTH),
                        F, false, null,
                        P.bodyTag(((BigFurnitureBlock) block).kind));
            }
            case CHEST ->
                b.put(0, 0, 0,
                        Blocks.f_50087_.m_49966_()
                                .m_61124_(ChestBlock.f_51478_, Direction.SOUTH),
                        F, false, null);
            case DOUBLE_CHEST -> {
                // LEFT at the anchor and RIGHT at x -1, both facing south.
                BlockState c = Blocks.f_50087_.m_49966_()
                        .m_61124_(ChestBlock.f_51478_, Direction.SOUTH);
                b.put(0, 0, 0, c.m_61124_(ChestBlock.f_51479_,
                        ChestType.LEFT), F, false, null);
                b.put(-1, 0, 0, c.m_61124_(ChestBlock.f_51479_,
                        ChestType.RIGHT), F, false, null);
            }
            case BARREL ->
                b.put(0, 0, 0, Blocks.f_50618_.m_49966_(), F, false, null);
            case CRAFTING_TABLE ->
                b.put(0, 0, 0, Blocks.f_50091_.m_49966_(), F, false,
                        null);
            case FURNACE ->
                b.put(0, 0, 0,
                        Blocks.f_50094_.m_49966_()
                                .m_61124_(FurnaceBlock.f_48683_, Direction.SOUTH),
                        F, false, null);
            case SMOKER ->
                b.put(0, 0, 0,
                        Blocks.f_50619_.m_49966_()
                                .m_61124_(SmokerBlock.f_48683_, Direction.SOUTH),
                        F, false, null);
            case CAMPFIRE ->
                b.put(0, 0, 0,
                        Blocks.f_50683_.m_49966_()
                                .m_61124_(CampfireBlock.f_51230_,
                                        Direction.SOUTH),
                        F, false, null);
            case FUEL_STOVE -> {
                // two cells: the stove and its prep counter to the side
                BlockState stove = RimBlocks.FUEL_STOVE.get()
                        .m_49966_()
                        .m_61124_(StoveBlock.FACING, Direction.SOUTH);
                // The stove at the anchor and its PREP part one cell to the -x side, both facing
                // south.
                b.put(0, 0, 0, stove, F, false, null);
                b.put(-1, 0, 0, stove.m_61124_(
                        StoveBlock.PART,
                        StoveBlock.Part.PREP),
                        F, false, null);
            }
            case BREWING_BARREL -> {
                b.put(0, 0, 0,
                        RimBlocks.BREWING_BARREL.get().m_49966_()
                                .m_61124_(BrewingBarrelBlock.FACING, Direction.SOUTH),
                        F, false, null);
            }
            case BREWING_STAND ->
                b.put(0, 0, 0, Blocks.f_50255_.m_49966_(), F, false,
                        null);
            case STORING_BARREL ->
                b.put(0, 0, 0, RimBlocks.STORING_BARREL.get()
                        .m_49966_(), F, false, null);
            case BOOKSHELF ->
                b.put(0, 0, 0, Blocks.f_50078_.m_49966_(), F, false, null);
            case BOOKSHELVES -> {
                // A 3 by 2 wall of shelves. The upper row has phase F+1, so it is ordered after
                // the lower row it rests on.
                for (int x = -1; x <= 1; x++)
                    for (int y = 0; y <= 1; y++)
                        b.put(x, y, 0, Blocks.f_50078_.m_49966_(), F + y,
                                false, null);
            }
            case LECTERN ->
                b.put(0, 0, 0,
                        Blocks.f_50624_.m_49966_()
                                .m_61124_(LecternBlock.f_54465_,
                                        Direction.SOUTH),
                        F, false, null);
            case NOTE_BLOCK ->
                b.put(0, 0, 0, Blocks.f_50065_.m_49966_(), F, false, null);
            case JUKEBOX ->
                b.put(0, 0, 0, Blocks.f_50131_.m_49966_(), F, false, null);
            case STRATEGY_TABLE ->
                b.put(0, 0, 0, Blocks.f_50621_.m_49966_(), F, false,
                        null);
            case HIT_POST -> { // two blocks stacked
                // Two stacked cells, the upper one a phase later so it is placed after the lower
                // one.
                b.put(0, 0, 0, Blocks.f_152587_.m_49966_(), F, false, null);
                b.put(0, 1, 0, Blocks.f_152587_.m_49966_(), F + 1, false, null);
            }
            case TORCH ->
                b.put(0, 0, 0, Blocks.f_50081_.m_49966_(), F, false, null);
            case LANTERN ->
                b.put(0, 0, 0, Blocks.f_50681_.m_49966_(), F, false, null);
            case FLOWER_POT ->
                b.put(0, 0, 0, Blocks.f_50276_.m_49966_(), F, false,
                        null);
        }
        return b.result();
    }

    private static void chairAt(Builder b, BuildPalette P, int x, int y, int z,
                         Direction backTo) {
        // Not optional, unlike chair(), because here the chairs are part of the piece the planner
        // asked for.
        b.put(x, y, z, seatState(P, backTo), PHASE_FURNITURE, false, null,
                P.seat.tag());
    }

    /**
     * Adds the remaining cells of multi-cell pieces: every further cell of a
     * big furniture block placed as cell 0, and the other three cells of a
     * double bed placed as its left foot. Returns the plan itself when
     * nothing is added.
     */
    public static List<Placed> wholePieces(List<Placed> plan) {
        // The extra list is created only on the first multi-cell block, so a plan with none is
        // returned as the same list object.
        List<Placed> extra = null;
        for (Placed p : plan) {
            BlockState st = p.state();
            // A big-furniture block at cell 0 gets each further cell at the position cellPos
            // derives from its facing. Each copy keeps the phase and tag and is optional.
            if (st.m_60734_() instanceof BigFurnitureBlock big
                    && st.m_61143_(BigFurnitureBlock.CELL) == 0) {
                if (extra == null)
                    extra = new ArrayList<>();
                Direction f = st.m_61143_(BigFurnitureBlock.FACING);
                for (int c = 1; c < big.cells(); c++)
                    extra.add(new Placed(big.cellPos(p.pos(), f, c),
                            st.m_61124_(BigFurnitureBlock.CELL, c),
                            p.phase(), true, null, p.tag()));
                continue;
            }
            // A double bed counts when it is the foot and not the right half. cells[1] gets the
            // head, cells[2] the right foot and cells[3] the right head, each keeping the phase
            // and tag.
            if (st.m_60734_() instanceof DoubleBedBlock
                    && st.m_61143_(BedBlock.f_49440_) == BedPart.FOOT
                    && !st.m_61143_(DoubleBedBlock.RIGHT)) {
                if (extra == null)
                    extra = new ArrayList<>();
                BlockPos[] cells = DoubleBedBlock.cells(p.pos(), st);
                BlockState right = st.m_61124_(DoubleBedBlock.RIGHT, true);
                extra.add(new Placed(cells[1], st.m_61124_(BedBlock.f_49440_,
                        BedPart.HEAD), p.phase(), true, null, p.tag()));
                extra.add(new Placed(cells[2], right, p.phase(), true, null,
                        p.tag()));
                extra.add(new Placed(cells[3], right.m_61124_(BedBlock.f_49440_,
                        BedPart.HEAD), p.phase(), true, null, p.tag()));
            }
        }
        if (extra == null)
            return plan;
        List<Placed> out = new ArrayList<>(plan);
        out.addAll(extra);
        return out;
    }

    /** Builder for one design, in local coordinates. */
    private static final class Builder {
        final BlockPos corner;
        final Rotation rot;
        /**
         * A LinkedHashMap keeps the order in which each position was first planned; replacing a
         * cell keeps its place, so result lists cells in first-touch order.
         */
        final LinkedHashMap<BlockPos, Placed> byPos = new LinkedHashMap<>();
        /**
         * Offsets added to every local coordinate before rotation: dy lifts furniture to a storey,
         * and dx and dz shift the roof for an overhang.
         */
        int dy;
        int dx, dz;
        /** {@link #col Columns} that lights and furniture must keep out of. */
        final Set<Long> reserved = new HashSet<>();

        Builder(BlockPos corner, Rotation rot) {
            this.corner = corner;
            this.rot = rot;
        }

        static long col(int x, int z) {
            // Packs x into the high 32 bits and z into the low 32; the mask stops a negative z
            // from sign-extending over x. col(1, -1) is 0x1FFFFFFFF and col(-1, 1) is
            // 0xFFFFFFFF00000001.
            return (long) x << 32 | (z & 0xffffffffL);
        }

        /** Keeps lights and furniture out of this column. */
        void reserveColumn(int x, int z) {
            reserved.add(col(x, z));
        }

        /** Places a block unless a later phase already holds the cell; lights
         * and furniture skip reserved columns. */
        void put(int x, int y, int z, BlockState state, int phase,
                 boolean optional, @Nullable BlockState fallback) {
            put(x, y, z, state, phase, optional, fallback, null);
        }

        /** Same, with a BlockEntity tag. */
        void put(int x, int y, int z, BlockState state, int phase,
                 boolean optional, @Nullable BlockState fallback,
                 @Nullable CompoundTag tag) {
            // The check uses the raw local x and z without dx or dz, matching how columns are
            // reserved.
            if (phase >= PHASE_LIGHT && !free(x, z))
                return; // decor never takes a reserved column
            BlockPos rel = new BlockPos(x + dx, y + dy, z + dz);
            BlockPos pos = corner.m_121955_(rel.m_7954_(rot));
            Placed old = byPos.get(pos);
            // A cell keeps the higher phase; an equal or lower phase is replaced, so among equal
            // phases the later put wins. For example, interior air at phase 1 gives way to a chest
            // at 53, but not the reverse.
            if (old != null && old.phase() > phase)
                return;
            // State and fallback turn with the same rotation as the position, so facings stay
            // right relative to the building.
            byPos.put(pos, new Placed(pos, state.m_60717_(rot), phase,
                    optional, fallback == null ? null : fallback.m_60717_(rot), tag));
        }

        /** Places a block regardless of phase and reserved columns. */
        void force(int x, int y, int z, BlockState state, int phase) {
            // Overwrites any planned cell whatever its phase; the result is never optional and has
            // no fallback or tag.
            BlockPos pos = corner.m_121955_(
                    new BlockPos(x + dx, y + dy, z + dz).m_7954_(rot));
            byPos.put(pos, new Placed(pos, state.m_60717_(rot), phase,
                    false, null));
        }

        boolean free(int x, int z) {
            return !reserved.contains(col(x, z));
        }

        /** The state already planned for a local cell, if any. */
        @Nullable
        BlockState stateAt(int x, int y, int z) {
            // Applies the same offsets and rotation as put and force, so it reads back what was
            // written for the same local coordinates.
            Placed p = byPos.get(corner.m_121955_(
                    new BlockPos(x + dx, y + dy, z + dz).m_7954_(rot)));
            return p == null ? null : p.state();
        }

        List<Placed> result() {
            // A copy, so later puts do not change a list already handed out.
            return new ArrayList<>(byPos.values());
        }
    }

    // region mines
    public static final int MINE_MAX_LENGTH = 128;
    /**
     * Widths apply only to WIDE and STAIRS mines.
     */
    public static final int MINE_MIN_WIDTH = 1;
    public static final int MINE_MAX_WIDTH = 9;

    /**
     * Mine shapes. {@code COLONY} is a spiral shaft with a ring chamber per
     * level and halls out to the four sides.
     */
    public enum MineShape {
        /**
         * TUNNEL digs one wide and two high, WIDE digs width by three, STAIRS is like WIDE but one
         * block lower per step, and COLONY uses its own layout.
         */
        TUNNEL, WIDE, STAIRS, COLONY;

        public MineShape next() {
            // Wraps from COLONY back to TUNNEL.
            return values()[(ordinal() + 1) % values().length];
        }

        public String langKey() {
            return "rimcraft.mine." + name().toLowerCase();
        }

        /** Shapes with an adjustable width. */
        public boolean hasWidth() {
            // TUNNEL has a fixed width, and COLONY ignores width and reads length as its hall
            // length.
            return this == WIDE || this == STAIRS;
        }
    }

    /** Two levels, width 3. */
    public static List<Placed> mine(MineShape shape, BlockPos mouth,
                                    Direction dir, int length) {
        // Shorthand for two levels and width 3; only the COLONY shape reads levels.
        return mine(shape, mouth, dir, length, 2, 3);
    }

    /**
     * The cells to dig for a mine running along {@code dir} from the mouth,
     * with a wall torch every sixth step.
     */
    public static List<Placed> mine(MineShape shape, BlockPos mouth,
                                    Direction dir, int length, int levels,
                                    int width) {
        if (shape == MineShape.COLONY) {
            // Colony mines clamp levels to 1..8 and use length, clamped to 4..48, as the hall
            // length of each level.
            return colonyMine(mouth, dir, Math.max(1, Math.min(8, levels)),
                    Math.max(4, Math.min(48, length)));
        }
        length = Math.max(1, Math.min(MINE_MAX_LENGTH, length));
        int w = Math.max(MINE_MIN_WIDTH, Math.min(MINE_MAX_WIDTH, width));
        // Splits the width around the centre line, with the extra column on the right for even
        // widths. w = 3 gives one column each side; w = 4 gives s from -2 to 1 along left.
        int leftCols = (w - 1) / 2, rightCols = w / 2;
        List<Placed> out = new ArrayList<>();
        Direction left = dir.m_122428_();
        BlockState air = Blocks.f_50016_.m_49966_();
        // Step i is i+1 blocks ahead of the mouth, and its cells take phase i, so digging proceeds
        // outward.
        for (int i = 0; i < length; i++) {
            BlockPos step = mouth.m_5484_(dir, i + 1);
            switch (shape) {
                case TUNNEL -> {
                    out.add(new Placed(step.m_7494_(), air, i, false, null));
                    out.add(new Placed(step.m_6630_(2), air, i, false, null));
                }
                case WIDE -> {
                    for (int s = -rightCols; s <= leftCols; s++)
                        for (int y = 1; y <= 3; y++)
                            out.add(new Placed(step.m_5484_(left, s).m_6630_(y),
                                    air, i, false, null));
                }
                case STAIRS -> {
                    // Each step drops one more block, so step i digs from i blocks below the mouth
                    // height, forming a one-per-block descent.
                    BlockPos down = step.m_6625_(i);
                    for (int s = -rightCols; s <= leftCols; s++)
                        for (int y = 1; y <= 3; y++)
                            out.add(new Placed(down.m_5484_(left, s).m_6630_(y),
                                    air, i, false, null));
                }
                case COLONY -> {}
            }
            // Every sixth step (i 5, 11, 17, ...) gets a wall torch two above the step on the
            // leftmost dug column. Its phase i+1 follows that step's digging, and it is optional.
            if (i % 6 == 5) {
                BlockPos at = switch (shape) {
                    case TUNNEL -> step.m_6630_(2);
                    case WIDE -> step.m_5484_(left, leftCols).m_6630_(2);
                    case STAIRS -> step.m_6625_(i).m_5484_(left, leftCols).m_6630_(2);
                    case COLONY -> step.m_6625_(i).m_6630_(2);
                };
                out.add(new Placed(at, Blocks.f_50082_.m_49966_()
                        .m_61124_(WallTorchBlock.f_58119_, dir.m_122427_()),
                        i + 1, true, null));
                // WIDE and STAIRS mines of width 5 or more also get a torch on the rightmost
                // column, facing the other way.
                if (shape.hasWidth() && w >= 5) {
                    // a second torch on the other wall of a wide mine
                    BlockPos base = shape == MineShape.STAIRS
                            ? step.m_6625_(i) : step;
                    out.add(new Placed(base.m_5484_(left, -rightCols).m_6630_(2),
                            Blocks.f_50082_.m_49966_()
                                    .m_61124_(WallTorchBlock.f_58119_,
                                            dir.m_122428_()),
                            i + 1, true, null));
                }
            }
        }
        return out;
    }

    /** The spiral shaft: (right, forward) offsets around the mouth column. */
    private static final int[][] SPIRAL = {
            {-1, -1}, {0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}};
    /**
     * The eight spiral cells drop one block each, which is exactly this depth, so each level's
     * last spiral cell has its floor at the ring floor, mouth height minus 8k.
     */
    public static final int MINE_LEVEL_DEPTH = 8;

    /**
     * A colony mine: per level a spiral shaft going down one block per
     * step, a ring around the centre at the level's floor, and a hall out
     * to each side with side branches every fourth cell.
     */
    private static List<Placed> colonyMine(BlockPos mouth, Direction dir,
                                           int levels, int hall) {
        List<Placed> out = new ArrayList<>();
        BlockState air = Blocks.f_50016_.m_49966_();
        Direction right = dir.m_122427_();
        // step is never reset, so the spiral keeps descending from one level to the next; phase
        // carries across levels as well.
        int phase = 0, step = 0;
        for (int k = 1; k <= levels; k++) {
            // 1) spiral shaft, one block lower per cell, with two torches
            for (int j = 0; j < SPIRAL.length; step++, j++) {
                int[] c = SPIRAL[j];
                // Floors run from one below the mouth downward: level 1 covers mouth height -1 to
                // -8, level 2 covers -9 to -16.
                int f = mouth.m_123342_() - 1 - step;
                BlockPos cell = new BlockPos(mouth.m_123341_(), f,
                        mouth.m_123343_())
                        .m_5484_(right, c[0]).m_5484_(dir, c[1]);
                for (int y = 1; y <= 3; y++)
                    out.add(new Placed(cell.m_6630_(y), air, phase, false, null));
                // Spiral cells 1 and 5 lie directly behind and in front of the centre column; each
                // gets an optional wall torch at its lowest air block, facing away from the
                // centre.
                if (j == 1 || j == 5) {
                    Direction away = j == 1 ? dir.m_122424_() : dir;
                    out.add(new Placed(cell.m_6630_(1),
                            Blocks.f_50082_.m_49966_()
                                    .m_61124_(WallTorchBlock.f_58119_, away),
                            phase + 1, true, null));
                }
                phase++;
            }
            // 2) the ring: the 5×5 square's outline around the centre
            int floor = mouth.m_123342_() - MINE_LEVEL_DEPTH * k;
            BlockPos center = new BlockPos(mouth.m_123341_(), floor,
                    mouth.m_123343_());
            for (int x = -2; x <= 2; x++)
                for (int z = -2; z <= 2; z++) {
                    if (Math.max(Math.abs(x), Math.abs(z)) != 2)
                        continue; // the outline only
                    BlockPos cell = center.m_7918_(x, 0, z);
                    for (int y = 1; y <= 3; y++)
                        out.add(new Placed(cell.m_6630_(y), air, phase, false, null));
                    // a torch in each corner
                    if (Math.abs(x) == 2 && Math.abs(z) == 2)
                        out.add(new Placed(cell.m_7494_(),
                                Blocks.f_50081_.m_49966_(), phase + 1, true,
                                null));
                }
            // One phase for the ring cells and one for its corner torches.
            phase += 2;
            int start = phase;
            // 3) halls to the four sides, two blocks high
            for (Direction h : Direction.Plane.HORIZONTAL) {
                // Each hall starts at the ring's midpoint on its side and runs hall cells outward,
                // two high. All four halls share the same phases, so they are dug in parallel.
                BlockPos mid = center.m_5484_(h, 2);
                for (int t = 1; t <= hall; t++) {
                    BlockPos c = mid.m_5484_(h, t);
                    out.add(new Placed(c.m_7494_(), air, start + t, false, null));
                    out.add(new Placed(c.m_6630_(2), air, start + t, false, null));
                    // a wall torch every 6th cell
                    if (t % 6 == 0)
                        out.add(new Placed(c.m_6630_(2),
                                Blocks.f_50082_.m_49966_()
                                        .m_61124_(WallTorchBlock.f_58119_,
                                                h.m_122427_()),
                                start + t + 1, true, null));
                    // every 4th cell a four-block branch to both sides
                    if (t % 4 == 0) {
                        for (Direction side : new Direction[] { h.m_122427_(),
                                h.m_122428_() })
                            for (int s = 1; s <= 4; s++) {
                                BlockPos b = c.m_5484_(side, s);
                                out.add(new Placed(b.m_7494_(), air, start + t + s, false, null));
                                out.add(new Placed(b.m_6630_(2), air, start + t + s, false, null));
                            }
                    }
                }
            }
            // The next level's phases start after every phase this level used. The deepest branch
            // reaches start + hall + 4, e.g. start + 12 for hall 8, and the next level then begins
            // at start + 14.
            phase = start + hall + 6;
        }
        return out;
    }
    // endregion
}
