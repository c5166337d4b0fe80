package com.peldavik.rimcraft.colony;

import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.work.FurnitureMaterials;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BuddingAmethystBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.InfestedBlock;
import net.minecraft.world.level.block.LoomBlock;
import net.minecraft.world.level.block.MagmaBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TargetBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The blocks and furniture pieces a colony builds with: structure blocks from a
 * {@link Blueprints.Material} (optionally with custom wall and roof blocks) plus the
 * furniture, carpet and bed chosen for its rooms.
 */
public final class BuildPalette {
    /** Wall block. */
    public final Block wall;
    /** Block for corner pillars. */
    public final Block corner;
    /** Floor block; its id is also the furniture wood. */
    public final Block floor;
    public final Block roofFull, roofStairs, door, trapdoor, ladder;
    public final Piece seat, top;
    public final Block carpet, bed;

    /**
     * A furniture piece as the player chose it: block + material + optional wool colour.
     */
    public record Piece(Block block, ResourceLocation material, @Nullable DyeColor wool) {
        /** Encoded as {@code id@material!wool}; the wool part only when set. */
        public String encode() {
            // Format: block id, '@', material, then '!' and the wool name only when a colour is
            // set. A block with no id encodes as an empty id.
            return idOf(block) + "@" + material + (wool == null ? "" : "!" + wool.m_41065_());
        }

        /** Parses {@link #encode()} output. Null unless the id names a furniture block; an unknown
         *  material falls back to {@code defaultMaterial}, an unknown wool colour to none. */
        @Nullable
        public static Piece decode(String s, ResourceLocation defaultMaterial) {
            int at = s.indexOf('@');
            int bang = s.indexOf('!');
            // The id ends at the first '@', otherwise at '!', otherwise it is the whole string.
            String id = at >= 0 ? s.substring(0, at) : bang >= 0 ? s.substring(0, bang) : s;
            Block b = byId(id);
            if (!(b instanceof FurnitureBlock)) return null;
            ResourceLocation mat = defaultMaterial;
            if (at >= 0) {
                // The material runs up to '!' only when '!' comes after '@'; otherwise it runs to
                // the end of the string.
                ResourceLocation m = ResourceLocation.m_135820_(
                        bang > at ? s.substring(at + 1, bang) : s.substring(at + 1));
                // A malformed id parses to null, and any material outside FurnitureMaterials.all()
                // keeps the default.
                if (m != null && FurnitureMaterials.all().contains(m)) mat = m;
            }
            DyeColor wool = bang >= 0 ? DyeColor.m_41057_(s.substring(bang + 1), null) : null;
            return new Piece(b, mat, wool);
        }

        public FurnitureBlock furniture() {
            // The cast throws for a non-furniture block. decode never builds such a piece; it
            // returns null instead.
            return (FurnitureBlock) block;
        }

        /** NBT for the placed piece: material, plus wool for cushioned kinds. */
        public CompoundTag tag() {
            CompoundTag t = new CompoundTag();
            t.m_128359_("material", material.toString());
            // A colour chosen for a non-cushioned kind is left out of the tag.
            if (wool != null && furniture().kind.cushioned()) t.m_128359_("wool", wool.m_41065_());
            return t;
        }

        /** Default block state for the piece: wood from its material. */
        public BlockState state() {
            BlockState st = block.m_49966_();
            FurnitureBlock.Wood w = FurnitureMaterials.woodOf(material);
            // A material with no matching wood keeps the block's default wood.
            return w != null ? st.m_61124_(FurnitureBlock.WOOD, w) : st;
        }
    }

    /** Material written into body furniture tags; defaults to the floor block's id. */
    public ResourceLocation bodyMaterial;

    /** Furniture NBT for a body piece of {@code kind}: only cushioned kinds receive the wool colour. */
    public CompoundTag bodyTag(FurnitureBlock.Kind kind) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("material", bodyMaterial.toString());
        if (bodyWool != null && kind.cushioned()) t.m_128359_("wool", bodyWool.m_41065_());
        return t;
    }

    /** Optional cushion colour for body pieces. */
    @Nullable
    public DyeColor bodyWool;

    private BuildPalette(Block wall, Block corner, Block floor, Block roofFull, Block roofStairs, Block door, Block trapdoor,
                         Piece seat, Piece top, Block carpet, Block bed) {
        this.wall = wall;
        this.corner = corner;
        this.floor = floor;
        this.roofFull = roofFull;
        this.roofStairs = roofStairs;
        this.door = door;
        this.trapdoor = trapdoor;
        // The ladder is the same for every material.
        this.ladder = Blocks.f_50155_;
        this.seat = seat;
        this.top = top;
        this.carpet = carpet;
        this.bed = bed;
        // Body furniture starts with the floor block's id as its material. Callers may reassign
        // both body fields afterwards.
        this.bodyMaterial = ForgeRegistries.BLOCKS.getKey(floor);
    }

    /** Palette made only of the material's own blocks. */
    public static BuildPalette of(Blueprints.Material m) {
        return of(m, null, null);
    }

    /** Palette for a material with optional wall and roof overrides; overrides that are not
     *  {@link #isWallBlock wall blocks} are ignored. The roof defaults to the wall block. */
    public static BuildPalette of(Blueprints.Material m, @Nullable Block wall, @Nullable Block roof) {
        // A rejected override falls back to the material's wall without any signal.
        Block w = wall != null && isWallBlock(wall) ? wall : m.wall;
        // A custom wall block also serves as the corner block.
        Block corner = wall != null && isWallBlock(wall) ? w : m.corner;
        // With no valid roof override, the roof follows the chosen wall, which may be a custom
        // one, not the material's roof.
        Block r = roof != null && isWallBlock(roof) ? roof : w;
        Block roofFull = r;
        Block roofStairs = stairsOf(r);
        // If the roof block has no stairs in its family, the stairs come from the material's roof
        // family, or else the material's own stairs.
        if (roofStairs == null) roofStairs = woodStairs(m);
        ResourceLocation wood = ForgeRegistries.BLOCKS.getKey(m.floor);
        return new BuildPalette(w, corner, m.floor, roofFull, roofStairs, m.door, trapdoorOf(m),
                new Piece(RimBlocks.CHAIR.get(), wood, null), new Piece(RimBlocks.TABLE.get(), wood, null),
                Blocks.f_50336_, Blocks.f_50028_);
    }

    /** Id of the floor block, used as the furniture wood. */
    public ResourceLocation wood() {
        return ForgeRegistries.BLOCKS.getKey(floor);
    }

    /** Copy with the furniture replaced; null arguments or blocks that do not fit
     *  their role keep the current ones. */
    public BuildPalette withFurniture(@Nullable Piece seat, @Nullable Piece top,
                                            @Nullable Block carpet, @Nullable Block bed) {
        // Structure blocks are carried over unchanged. Each furniture argument is checked on its
        // own, so one rejected argument does not discard the others.
        return new BuildPalette(
                wall, corner, floor, roofFull, roofStairs, door, trapdoor,
                seat != null && Role.SEAT.accepts.test(seat.block()) ? seat : this.seat,
                top != null && Role.TOP.accepts.test(top.block()) ? top : this.top,
                carpet instanceof CarpetBlock ? carpet : this.carpet,
                bed instanceof BedBlock ? bed : this.bed);
    }

    /** Palette slots and the blocks that fit them ({@link #accepts}). */
    public enum Role {
        /** Furniture of a seat kind. */
        SEAT(b -> b instanceof FurnitureBlock f && f.kind.seat),

        /** Furniture of a table kind. */
        TOP(b -> b instanceof FurnitureBlock f && f.kind.table),

        /** Carpets. */
        CARPET(b -> b instanceof CarpetBlock),

        /** Beds. */
        BED(b -> b instanceof BedBlock),

        /** Only a material is chosen; no block fits directly. */
        MATERIAL(b -> false);

        public final Predicate<Block> accepts;

        Role(Predicate<Block> accepts) {
            this.accepts = accepts;
        }

        /** Roles filled with {@link Piece}s that carry material and wool. */
        public boolean modular() {
            // Only these roles hold Pieces; CARPET and BED hold plain blocks.
            return this == SEAT || this == TOP;
        }

        /** The role that picks a material rather than a block. */
        public boolean materialOnly() {
            return this == MATERIAL;
        }

        /** Stable lowercase name of the role. */
        public String key() {
            // Example: SEAT gives "seat", and its language key is "rimcraft.plan.role.seat".
            return name().toLowerCase();
        }

        public String langKey() {
            return "rimcraft.plan.role." + key();
        }
    }

    /** Block for a registry id; null for an empty, malformed or unknown id and for air. */
    @Nullable
    public static Block byId(@Nullable String id) {
        if (id == null || id.isEmpty()) return null;
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) return null;
        Block b = ForgeRegistries.BLOCKS.getValue(rl);
        // An unknown id may resolve to the registry's default air block instead of null, so both
        // results count as no block.
        return b == null || b == Blocks.f_50016_ ? null : b;
    }

    /** Registry id of the block, or "" if it is not registered. */
    public static String idOf(Block b) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
        return id == null ? "" : id.toString();
    }

    /** Stairs of the material's roof block family, else the material's own stairs. */
    private static Block woodStairs(Blueprints.Material m) {
        Block st = stairsOf(m.roof);
        return st != null ? st : m.stairs;
    }

    private static Block trapdoorOf(Blueprints.Material m) {
        return switch (m) {
            // Materials not listed here use the default trapdoor.
            case SPRUCE, STONE_BRICKS -> Blocks.f_50217_;
            case BIRCH -> Blocks.f_50218_;
            case DARK_OAK -> Blocks.f_50221_;
            case JUNGLE -> Blocks.f_50219_;
            case ACACIA -> Blocks.f_50220_;
            default -> Blocks.f_50216_;
        };
    }

    /** Stairs of the block's family, or null if there are none. */
    @Nullable
    public static Block stairsOf(Block b) {
        return familyMember(b, "_stairs", StairBlock.class);
    }

    /** Slab of the block's family, or null if there is none. */
    @Nullable
    public static Block slabOf(Block b) {
        return familyMember(b, "_slab", SlabBlock.class);
    }

    /**
     * Finds a family member by registry name: tries {@code base + suffix} in the block's namespace,
     * where base is the block's path and its shortened forms. Null if none exists or it is not
     * of {@code kind}.
     */
    @Nullable
    private static Block familyMember(Block b, String suffix, Class<? extends Block> kind) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
        if (id == null) return null;
        String p = id.m_135815_();
        List<String> bases = new ArrayList<>();
        bases.add(p);
        // Example: "oak_planks" gives the bases oak_planks, oak and oak_plank, so the stairs
        // lookup finds oak_stairs on its second try.
        if (p.endsWith("_planks")) bases.add(p.substring(0, p.length() - 7));
        if (p.endsWith("_block")) bases.add(p.substring(0, p.length() - 6));
        if (p.endsWith("s")) bases.add(p.substring(0, p.length() - 1));      // plural ids
        // For "stone_bricks", both this rule and the plural rule add "stone_brick"; trying it
        // twice is harmless.
        if (p.endsWith("_bricks")) bases.add(p.substring(0, p.length() - 7) + "_brick"); // stone_bricks → stone_brick_stairs
        if (p.startsWith("waxed_")) bases.add(p.substring(6));               // waxed copper
        // Bases are tried in insertion order with the full path first, and the first block that
        // exists wins.
        for (String base : bases) {
            Block f = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id.m_135827_(), base + suffix));
            // The class check rejects blocks that only share the naming pattern.
            if (f != null && f != Blocks.f_50016_ && kind.isInstance(f)) return f;
        }
        return null;
    }

    /**
     * Whether a block can serve as wall or roof material: a placeable, full, occluding block
     * mineable with a pickaxe or an axe that is not an ore, a block entity, a falling or
     * infested block, or one of the listed functional blocks.
     */
    public static boolean isWallBlock(Block b) {
        // The block must have an item form that is a BlockItem, so a colonist can carry and place
        // it.
        if (b == Blocks.f_50016_ || b.m_5456_() == Items.f_41852_ || !(b.m_5456_() instanceof BlockItem)) return false;
        if (b instanceof EntityBlock || b instanceof FallingBlock || b instanceof InfestedBlock) return false;
        // Functional blocks that are full cubes but do not belong in a wall.
        if (b instanceof CraftingTableBlock || b instanceof LoomBlock || b instanceof NoteBlock
                || b instanceof TntBlock || b instanceof TargetBlock || b instanceof ObserverBlock
                || b instanceof RedstoneLampBlock || b instanceof PistonBaseBlock || b instanceof BuddingAmethystBlock
                || b instanceof MagmaBlock) return false;
        BlockState st = b.m_49966_();
        if (st.m_204336_(Tags.Blocks.ORES)) return false;
        boolean pickaxe = st.m_204336_(BlockTags.f_144282_);
        boolean axe = st.m_204336_(BlockTags.f_144280_);
        // The block must be tagged as mineable by pickaxe or by axe.
        if (!pickaxe && !axe) return false;
        try {
            // The shape is tested at the origin of an empty world. Blocks whose shape depends on
            // neighbours may throw here, and they count as not fitting.
            return st.m_60838_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_)
                    && st.m_60815_();
        } catch (RuntimeException e) { return false; } // shape lookup failed: not a wall
    }

    /** All blocks with an item that match {@code which}, sorted by display name. Blocks that
     *  throw while tested are skipped. */
    public static List<Block> blocks(Predicate<Block> which) {
        List<Block> out = new ArrayList<>();
        for (Block b : ForgeRegistries.BLOCKS) {
            try {
                // Blocks without an item are skipped before the predicate runs.
                if (b.m_5456_() != Items.f_41852_ && which.test(b)) out.add(b);
            } catch (RuntimeException e) {
            }
        }
        // Sorting uses display names as the server resolves them.
        out.sort(Comparator.comparing(b1 -> b1.m_49954_().getString()));
        return out;
    }
}
