package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.block.FurnitureBlockEntity;
import com.peldavik.rimcraft.item.FurnitureItem;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.work.FurnitureMaterials;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Wraps the baked models of the modular furniture blocks and their items so that their quads are
 * repainted at render time with the chosen material and wool colour, and so that joined furniture
 * drops or stretches the faces between neighbours.
 *
 * <p>{@link ModelEvent.ModifyBakingResult} hands us the model map; the wrappers are put into it.</p>
 */
@Mod.EventBusSubscriber(modid = "rimcraft", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FurnitureModels {

    private FurnitureModels() {
    }

    /**
     * Runs on every model bake. For each modular block, the model of every block state and the
     * block's inventory item model are wrapped in place in the baked map.
     */
    @SubscribeEvent
    public static void wrap(ModelEvent.ModifyBakingResult e) {
        var models = e.getModels();
        for (var ro : RimBlocks.modular()) {
            Block b = ro.get();
            for (BlockState st : b.m_49965_().m_61056_()) {
                ModelResourceLocation at = BlockModelShaper.m_110895_(st);
                BakedModel m = models.get(at);
                // Only entries already in the map are replaced; a state with no baked model stays
                // unwrapped.
                if (m != null) models.put(at, new PlacedModel(m));
            }
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(b.m_5456_());
            // A block whose item has no registry key keeps its wrapped state models; only its item
            // model is skipped.
            if (id == null) continue;
            ModelResourceLocation inv = new ModelResourceLocation(id, "inventory");
            BakedModel im = models.get(inv);
            if (im != null) models.put(inv, new ItemModel(im));
        }
    }

    /**
     * The sprite caches hold sprites from the atlas that was just replaced, and emptying them
     * makes the next lookup read the new one. The wrappers are rebuilt by wrap on each bake, so
     * their own caches start empty.
     */
    @SubscribeEvent
    public static void baked(ModelEvent.BakingCompleted e) {
        SPRITES.clear();
        WOOL_SPRITES.clear();
    }

    /** material id → {main, log}. Cleared after each model bake. */
    private static final Map<ResourceLocation, TextureAtlasSprite[]> SPRITES = new ConcurrentHashMap<>();

    /**
     * Index 0 is the main sprite and index 1 the log sprite. The cached array is shared by every
     * caller and must not be written to.
     */
    private static TextureAtlasSprite[] sprites(ResourceLocation material) {
        return SPRITES.computeIfAbsent(material, m -> {
            Block b = FurnitureMaterials.block(m);
            TextureAtlasSprite main = sideSprite(b);
            TextureAtlasSprite log = main;
            // Planks pair with their log for the second sprite; anything without a log keeps the
            // main sprite everywhere.
            Block l = logOf(m);
            if (l != null) log = sideSprite(l);
            return new TextureAtlasSprite[]{ main, log };
        });
    }

    /** A block's texture as its north side face shows it, or its particle sprite if it has none. */
    private static TextureAtlasSprite sideSprite(Block b) {
        BlockModelShaper shaper = Minecraft.m_91087_().m_91304_().m_119430_();
        BlockState st = b.m_49966_();
        BakedModel bm = shaper.m_110893_(st);
        // The fixed seed makes a model with random variants give the same quad on every call.
        List<BakedQuad> q = bm.getQuads(st, Direction.NORTH, RandomSource.m_216335_(42L), ModelData.EMPTY, null);
        // Only quads culled on the north side are returned here, so a model with none there falls
        // back to its particle sprite.
        return q.isEmpty() ? bm.getParticleIcon(ModelData.EMPTY) : q.get(0).m_173410_();
    }

    /**
     * The log that goes with a plank species, found by name: {@code <stem>_planks} ↔
     * {@code <stem>_log}/{@code _stem}/{@code _block}/{@code _wood} in the same namespace.
     * Returns null for anything that is not a plank or has no such partner.
     */
    @Nullable
    private static Block logOf(ResourceLocation planks) {
        String p = planks.m_135815_();
        if (!p.endsWith("_planks")) return null;
        // Example: "oak_planks" gives the stem "oak". Suffixes are tried in order, so "oak_log"
        // wins over "oak_wood" when both exist.
        String base = p.substring(0, p.length() - "_planks".length());
        for (String s : new String[]{ "_log", "_stem", "_block", "_wood" }) {
            Block b = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(planks.m_135827_(), base + s));
            // A lookup that yields null or Blocks.f_50016_ counts as no partner.
            if (b != null && b != Blocks.f_50016_) return b;
        }
        return null;
    }

    /** The side sprite of each wool colour. Cleared after each model bake. */
    private static final Map<DyeColor, TextureAtlasSprite> WOOL_SPRITES = new ConcurrentHashMap<>();

    private static TextureAtlasSprite woolSprite(DyeColor c) {
        return WOOL_SPRITES.computeIfAbsent(c, k -> {
            Block b = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", k.m_41065_() + "_wool"));
            // When the colour's wool block cannot be found, the Blocks.f_50108_ sprite is used
            // instead.
            return sideSprite(b == null || b == Blocks.f_50016_ ? Blocks.f_50108_ : b);
        });
    }

    /**
     * Rebuild the quads with their sprites swapped: wool quads take the wool colour's sprite, other
     * quads take the material's main sprite (if they used the template's particle sprite) or its
     * log sprite. The UVs per vertex are carried across as offsets within the sprite, so a
     * sub-rectangle of one texture maps onto the same sub-rectangle of the other. Everything else
     * about the quad is copied verbatim.
     */
    private static List<BakedQuad> retexture(List<BakedQuad> quads, TextureAtlasSprite template,
            @Nullable ResourceLocation material, @Nullable DyeColor wool) {
        // Without a material, only wool quads can change.
        TextureAtlasSprite[] s = material == null ? null : sprites(material);
        List<BakedQuad> out = new ArrayList<>(quads.size());
        for (BakedQuad q : quads) {
            TextureAtlasSprite from = q.m_173410_();
            // Snow, iron and concrete textures are never repainted.
            String name = from.m_245424_().m_246162_().m_135815_();
            // Matching is by substring anywhere in the texture path.
            boolean isWool = name.contains("wool");
            boolean keep = name.contains("snow") || name.contains("iron") || name.contains("concrete");
            // The keep test wins over the wool test, so a path containing both "iron" and "wool"
            // is left alone. The template comparison is by identity: only quads drawn with the
            // wrapped model's own particle sprite take the main sprite, and every other
            // repaintable quad takes the log sprite.
            TextureAtlasSprite to = keep ? from
                    : isWool ? (wool == null ? from : woolSprite(wool))
                    : s == null ? from : from == template ? s[0] : s[1];
            // Unchanged quads are passed on as the same instance rather than copied.
            if (to == from) {
                out.add(q);
                continue;
            }
            // Copying leaves the source quad's vertex data untouched, since the wrapped model
            // still serves it.
            int[] v = q.m_111303_().clone();
            int stride = v.length / 4;
            for (int i = 0; i < 4; i++) {
                // A quad holds four vertices of stride ints each, with U and V at ints 4 and 5 of
                // each vertex. With an 8-int stride, vertex 2's U sits at index 20.
                int o = i * stride + 4;
                float u = Float.intBitsToFloat(v[o]);
                float w = Float.intBitsToFloat(v[o + 1]);
                v[o] = Float.floatToRawIntBits(to.m_118367_(from.m_174727_(u)));
                v[o + 1] = Float.floatToRawIntBits(to.m_118393_(from.m_174741_(w)));
            }
            // Tint index, face direction and shading flag come from the source quad; only the
            // sprite and the UVs differ.
            out.add(new BakedQuad(v, q.m_111305_(), q.m_111306_(), to, q.m_111307_()));
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Geometry joins. Everything a join needs is the min/max over a quad's four corner positions,
    // so the dispatch below works on where faces are, not on what authored them.
    // ---------------------------------------------------------------------------------------------

    private static final float E = 0.001f;

    private static float[][] corners(BakedQuad q) {
        int[] v = q.m_111303_();
        int stride = v.length / 4;
        float[][] c = new float[4][3];
        for (int i = 0; i < 4; i++) {
            // Positions are the first three ints of each vertex, read back as floats in block
            // units.
            for (int a = 0; a < 3; a++) c[i][a] = Float.intBitsToFloat(v[i * stride + a]);
        }
        return c;
    }

    /** Which neighbours (bit per horizontal direction's 2D value) this block is joined to. */
    private static int joinMask(@Nullable BlockState st) {
        // A null state, any other block and a kind that does not join all give an empty mask,
        // which callers treat as nothing to join.
        if (st == null || !(st.m_60734_() instanceof FurnitureBlock f) || !f.kind.joins()) return 0;
        int m = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (st.m_61143_(FurnitureBlock.side(d))) m |= 1 << d.m_122416_();
        }
        return m;
    }

    private static boolean joined(int mask, Direction d) {
        return (mask & (1 << d.m_122416_())) != 0;
    }

    private static List<BakedQuad> join(List<BakedQuad> quads, FurnitureBlock.Kind kind, int mask) {
        // With no joined side the input list itself is returned.
        if (mask == 0) return quads;
        List<BakedQuad> out = new ArrayList<>(quads.size());
        for (BakedQuad q : quads) {
            float[][] c = corners(q);
            // The bounds start inside the unit cell, so they assume every quad lies within 0..1.
            float x0 = 1, x1 = 0, y1 = 0, z0 = 1, z1 = 0;
            for (float[] p : c) {
                x0 = Math.min(x0, p[0]);
                x1 = Math.max(x1, p[0]);
                y1 = Math.max(y1, p[1]);
                z0 = Math.min(z0, p[2]);
                z1 = Math.max(z1, p[2]);
            }
            switch (kind) {
                // 0.1885 is 3/16 + E and 0.8115 is 13/16 - E. A leg is a quad within 3 pixels of
                // both an x edge and a z edge whose top is at most 14/16 + E (0.876).
                case TABLE -> {
                    // Legs sit in the corner strips below the top; drop any leg on a joined side.
                    boolean leg = y1 <= 0.876f && (x1 <= 0.1885f || x0 >= 0.8115f)
                            && (z1 <= 0.1885f || z0 >= 0.8115f);
                    // The leg's sides are chosen by comparing its max coordinates with the centre.
                    // It is dropped if either of its two adjoining sides is joined.
                    if (leg && (joined(mask, x1 <= 0.5f ? Direction.WEST : Direction.EAST)
                            || joined(mask, z1 <= 0.5f ? Direction.NORTH : Direction.SOUTH))) {
                        continue;
                    }
                    out.add(q);
                }
                case BENCH -> {
                    // Low quads along a joined edge are the legs between neighbours; drop them.
                    boolean low = y1 <= 0.4385f;
                    // 0.4385 is 7/16 + E. Each joined side drops only the low quads within 3/16 +
                    // E of that side.
                    if ((low && x1 <= 0.1885f && joined(mask, Direction.WEST))
                            || (low && x0 >= 0.8115f && joined(mask, Direction.EAST))
                            || (low && z1 <= 0.1885f && joined(mask, Direction.NORTH))
                            || (low && z0 >= 0.8115f && joined(mask, Direction.SOUTH))) {
                        continue;
                    }
                    out.add(q);
                }
                // 10f/16 - E is 0.624, so a quad spanning at least 10 pixels along x or z counts
                // as body.
                case END_TABLE -> {
                    // Quads at least 10px across belong to the body and are widened toward
                    // joined sides; smaller ones are kept as they are.
                    boolean body = Math.max(x1 - x0, z1 - z0) >= 10f / 16 - E;
                    if (!body) {
                        out.add(q);
                        // This break leaves the switch, so a small quad is never stretched.
                        break;
                    }
                    BakedQuad s = stretch(q, mask);
                    // A null from stretch means the face has become interior and is dropped.
                    if (s != null) out.add(s);
                }
                default -> out.add(q);
            }
        }
        return out;
    }

    /** Widen each vertex along the plane to the cell boundary when its side is joined. */
    @Nullable
    private static BakedQuad stretch(BakedQuad q, int mask) {
        // Only x and z move. Y and the UVs stay, so the texture is stretched across the widened
        // face.
        int[] v = q.m_111303_().clone();
        int stride = v.length / 4;
        boolean allW = true, allE = true, allN = true, allS = true;
        for (int i = 0; i < 4; i++) {
            int o = i * stride;
            float x = Float.intBitsToFloat(v[o]);
            float z = Float.intBitsToFloat(v[o + 2]);
            // The tests are strict, so a vertex at exactly 3/16 or 13/16 stays put. Example: x =
            // 2/16 with west joined becomes 0.
            if (x < 3f / 16 && joined(mask, Direction.WEST)) x = 0;
            if (x > 13f / 16 && joined(mask, Direction.EAST)) x = 1;
            if (z < 3f / 16 && joined(mask, Direction.NORTH)) z = 0;
            if (z > 13f / 16 && joined(mask, Direction.SOUTH)) z = 1;
            v[o] = Float.floatToRawIntBits(x);
            v[o + 2] = Float.floatToRawIntBits(z);
            allW &= x < E;
            allE &= x > 1 - E;
            allN &= z < E;
            allS &= z > 1 - E;
        }
        Direction face = q.m_111306_();
        // A face lying entirely on a joined side is interior now; drop it.
        if ((allW && face == Direction.WEST && joined(mask, Direction.WEST))
                || (allE && face == Direction.EAST && joined(mask, Direction.EAST))
                || (allN && face == Direction.NORTH && joined(mask, Direction.NORTH))
                || (allS && face == Direction.SOUTH && joined(mask, Direction.SOUTH))) {
            return null;
        }
        return new BakedQuad(v, q.m_111305_(), q.m_111306_(), q.m_173410_(), q.m_111307_());
    }

    /**
     * The placed block's model: the original, repainted with the block entity's material and wool
     * from the model data and joined to its neighbours.
     */
    private static final class PlacedModel extends BakedModelWrapper<BakedModel> {

        /** material + wool + join mask + side + render type → repainted quads. */
        private final Map<String, List<BakedQuad>> made = new ConcurrentHashMap<>();

        PlacedModel(BakedModel original) {
            super(original);
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState st, @Nullable Direction side,
                                        RandomSource rand, ModelData data, @Nullable RenderType rt) {
            List<BakedQuad> base = super.getQuads(st, side, rand, data, rt);
            ResourceLocation mat = data.get(FurnitureBlockEntity.MATERIAL);
            DyeColor wool = data.get(FurnitureBlockEntity.WOOL);
            int mask = joinMask(st);
            // Plain blocks and empty sides return the wrapped model's list directly, and nothing
            // is cached for them.
            if ((mat == null && wool == null && mask == 0) || base.isEmpty()) return base;
            // The cast holds because a non-zero mask only comes from a FurnitureBlock state.
            FurnitureBlock.Kind kind = mask == 0 ? null : ((FurnitureBlock) st.m_60734_()).kind;
            // Joining runs before repainting, so stretched quads are repainted too. Rand is not
            // part of the key, so the quads first built for a key serve every seed. An absent
            // material or wool shows as "null" in the key.
            return made.computeIfAbsent(mat + "|" + wool + "|" + mask + "|" + side + "|" + rt,
                    k -> retexture(kind == null ? base : join(base, kind, mask),
                            originalModel.getParticleIcon(ModelData.EMPTY), mat, wool));
        }

        @Override
        public TextureAtlasSprite getParticleIcon(ModelData data) {
            ResourceLocation mat = data.get(FurnitureBlockEntity.MATERIAL);
            // With a material, the particle sprite follows that material's main sprite.
            return mat == null ? super.getParticleIcon(data) : sprites(mat)[0];
        }
    }

    /**
     * The item's model: picks per stack between the original model's own overrides and a
     * {@link Repainted} copy carrying the stack's material and wool.
     */
    private static final class ItemModel extends BakedModelWrapper<BakedModel> {

        /** material + wool → the model to render. */
        private final Map<String, BakedModel> made = new ConcurrentHashMap<>();

        private final ItemOverrides overrides = new ItemOverrides() {
            @Override
            @Nullable
            public BakedModel m_173464_(BakedModel model, ItemStack stack,
                                       @Nullable ClientLevel level, @Nullable LivingEntity who, int seed) {
                ResourceLocation mat = FurnitureItem.materialOf(stack);
                // Wool is read only for cushioned kinds; other items never carry a wool repaint.
                DyeColor wool = stack.m_41720_() instanceof FurnitureItem fi && fi.kind.cushioned()
                        ? FurnitureItem.woolOf(stack) : null;
                // The default wool counts as none. It never forces a repaint over game wood and
                // shares cache entries with stacks that have no wool.
                if (wool == FurnitureBlockEntity.DEFAULT_WOOL) wool = null;
                // A game wood on small furniture is left to the original model's overrides; only
                // a non-default wool is painted over it. Everything else is repainted with the
                // material.
                boolean gameWood = FurnitureMaterials.woodOf(mat) != null
                        && !(stack.m_41720_() instanceof FurnitureItem f && f.kind.big());
                // Game wood with no wool returns the original overrides' result directly, which
                // may be null.
                if (gameWood && wool == null) {
                    return originalModel.m_7343_()
                            .m_173464_(originalModel, stack, level, who, seed);
                }
                BakedModel base = gameWood
                        ? originalModel.m_7343_().m_173464_(originalModel, stack, level, who, seed)
                        : originalModel;
                // An override that yields null falls back to the original model.
                if (base == null) base = originalModel;
                // Effectively final copies for the lambda below.
                BakedModel b = base;
                DyeColor w = wool;
                // Keyed by material and wool only, so the base picked for the first stack with
                // that pair is reused for later stacks with the same pair.
                return made.computeIfAbsent(mat + "|" + wool,
                        k -> new Repainted(b, gameWood ? null : mat, w));
            }
        };

        ItemModel(BakedModel original) {
            super(original);
        }

        @Override
        public ItemOverrides m_7343_() {
            return overrides;
        }
    }

    /** The wrapped model's quads, repainted with a material and wool colour. */
    private static final class Repainted extends BakedModelWrapper<BakedModel> {
        @Nullable
        private final ResourceLocation material;
        @Nullable
        private final DyeColor wool;
        private final Map<String, List<BakedQuad>> made = new ConcurrentHashMap<>();

        Repainted(BakedModel original, @Nullable ResourceLocation material, @Nullable DyeColor wool) {
            super(original);
            this.material = material;
            this.wool = wool;
        }

        @Override
        public List<BakedQuad> m_213637_(@Nullable BlockState st, @Nullable Direction side, RandomSource rand) {
            // Only the side is in the key, so st and rand no longer affect the cached result after
            // the first call.
            return made.computeIfAbsent(String.valueOf(side), k ->
                    retexture(originalModel.m_213637_(st, side, rand),
                            originalModel.getParticleIcon(ModelData.EMPTY), material, wool));
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState st, @Nullable Direction side,
                                        RandomSource rand, ModelData data, @Nullable RenderType rt) {
            // These keys always contain "|", so they never collide with the side-only keys of
            // m_213637_ in the same map. The data argument is not part of the key.
            return made.computeIfAbsent(side + "|" + rt, k ->
                    retexture(originalModel.getQuads(st, side, rand, data, rt),
                            originalModel.getParticleIcon(ModelData.EMPTY), material, wool));
        }

        @Override
        public TextureAtlasSprite m_6160_() {
            return material == null ? originalModel.m_6160_() : sprites(material)[0];
        }

        @Override
        public TextureAtlasSprite getParticleIcon(ModelData data) {
            return material == null ? originalModel.getParticleIcon(data) : sprites(material)[0];
        }

        // Transforms come from the wrapped model; this wrapper keeps rendering its own quads.
        @Override
        public BakedModel applyTransform(ItemDisplayContext ctx, PoseStack pose, boolean left) {
            originalModel.applyTransform(ctx, pose, left);
            return this;
        }
    }
}
