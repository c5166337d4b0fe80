package com.peldavik.rimcraft.perception;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.work.Access;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/**
 * Searches of the world around a pawn for natural spots: flowers, bathing
 * water, snow and animals.
 */
public final class Nature {
    private Nature() {}

    /**
     * Tests each loaded column within radius and keeps a hit within maxDy of the
     * pawn's height: the nearest one, or else a uniformly random one.
     */
    @Nullable
    private static BlockPos scan(ColonistEntity pawn, int radius, int maxDy,
                                 boolean nearest, ColumnTest test) {
        Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();
        BlockPos pick = null;
        double pickD = Double.MAX_VALUE;
        int seen = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Keeps a disc, not a square. For example, radius 2 tests 13 columns.
                if (dx * dx + dz * dz > radius * radius) continue;
                int x = at.m_123341_() + dx, z = at.m_123343_() + dz;
                // Columns that fail the loaded check at the pawn's height are never tested.
                if (!level.m_46805_(new BlockPos(x, at.m_123342_(), z))) continue;
                BlockPos p = test.test(level, x, z);
                if (p == null || Math.abs(p.m_123342_() - at.m_123342_()) > maxDy) continue;
                double d = p.m_123331_(at);
                if (nearest) {
                    // Of equal distances, the first found wins, in dx-then-dz order.
                    if (d < pickD) {
                        pickD = d;
                        pick = p;
                    }
                } else if (pawn.m_217043_().m_188503_(++seen) == 0) {
                    pick = p;
                }
            }
        }
        return pick;
    }

    private interface ColumnTest {
        @Nullable BlockPos test(Level level, int x, int z);
    }

    /** The block at the top of a column under the given heightmap, as a block pos. */
    private static BlockPos top(Level level, Heightmap.Types type, int x, int z) {
        // The heightmap height is one above the topmost block, hence the -1.
        return new BlockPos(x, level.m_6924_(type, x, z) - 1, z);
    }

    // ---------------- wants ----------------

    /** A random flower on top of a column near the pawn. */
    @Nullable
    public static BlockPos findFlower(ColonistEntity pawn, int radius) {
        return scan(pawn, radius, 8, false, (level, x, z) -> {
            // WORLD_SURFACE includes non-solid blocks such as flowers on top of a column.
            BlockPos p = top(level, Heightmap.Types.WORLD_SURFACE, x, z);
            BlockState st = level.m_8055_(p);
            return (st.m_204336_(BlockTags.f_13037_) || st.m_204336_(BlockTags.f_13040_)) ? p : null;
        });
    }

    /** The nearest water source with air above it and somewhere to stand beside it. */
    @Nullable
    public static BlockPos findBathingWater(ColonistEntity pawn, int radius) {
        return scan(pawn, radius, 6, true, (level, x, z) -> {
            // MOTION_BLOCKING counts fluids, so the column top is the water surface itself.
            BlockPos p = top(level, Heightmap.Types.MOTION_BLOCKING, x, z);
            FluidState fluid = level.m_6425_(p);
            if (!fluid.m_205070_(FluidTags.f_13131_) || !fluid.m_76170_()) return null;
            if (!level.m_8055_(p.m_7494_()).m_60795_()) return null;
            return Access.standCells(level, p).isEmpty() ? null : p;
        });
    }

    // ---------------- snow ----------------

    public static boolean isSnowLayer(BlockState st) {
        return st.m_60734_() instanceof SnowLayerBlock;
    }

    /** The nearest column topped with a snow layer. */
    @Nullable
    public static BlockPos findSnow(ColonistEntity pawn, int radius) {
        return scan(pawn, radius, 4, true, (level, x, z) -> {
            BlockPos p = top(level, Heightmap.Types.WORLD_SURFACE, x, z);
            return isSnowLayer(level.m_8055_(p)) ? p : null;
        });
    }

    /**
     * Whether at least six columns of a 9x9 surface sample around the pawn are
     * topped with a snow layer.
     */
    public static boolean isSnowy(ColonistEntity pawn) {
        Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();
        int found = 0;
        // Steps of 2 from -8 to 8 give 9 × 9 = 81 columns, so 6 hits is about 7% coverage. The
        // search returns on the sixth hit.
        for (int dx = -8; dx <= 8; dx += 2) {
            for (int dz = -8; dz <= 8; dz += 2) {
                BlockPos p = top(level, Heightmap.Types.WORLD_SURFACE,
                        at.m_123341_() + dx, at.m_123343_() + dz);
                if (isSnowLayer(level.m_8055_(p)) && ++found >= 6) return true;
            }
        }
        return false;
    }

    /** Whether two stacked snow blocks stand within radius and 3 blocks of the pawn's height. */
    public static boolean snowFigureNear(ColonistEntity pawn, int radius) {
        Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Scans a full box, not a disc. For example, radius 5 checks 11 × 11 × 7 = 847 positions.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -3; dy <= 3; dy++) {
                    m.m_122178_(at.m_123341_() + dx, at.m_123342_() + dy, at.m_123343_() + dz);
                    if (level.m_8055_(m).m_60713_(Blocks.f_50127_)
                            && level.m_8055_(m.m_7494_()).m_60713_(Blocks.f_50127_)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Whether the biome's base temperature at the pawn is at least 0.5. */
    public static boolean warm(ColonistEntity pawn) {
        return pawn.m_9236_().m_204166_(pawn.m_20183_()).m_203334_().m_47554_() >= 0.5f;
    }

    // ---------------- animals ----------------

    /**
     * The nearest living animal within reach that is not angry and has no
     * target, favouring tame ones.
     */
    @Nullable
    public static Animal findAnimal(ColonistEntity pawn, double radius) {
        // The search box grows by radius horizontally but only 4 vertically, whatever the radius.
        List<Animal> list = pawn.m_9236_().m_6443_(Animal.class,
                pawn.m_20191_().m_82377_(radius, 4.0, radius),
                candidate -> candidate.m_6084_()
                        && !(candidate instanceof NeutralMob n
                        && n.m_21660_())
                        && candidate.m_5448_() == null);
        Animal best = null;
        double bestScore = Double.MAX_VALUE;
        for (Animal a : list) {
            // Tame animals count as half as far away.
            double score = pawn.m_20280_(a)
                    * (a instanceof TamableAnimal t && t.m_21824_() ? 0.25 : 1.0);
            // For example, a tame animal 6 blocks away scores 36 × 0.25 = 9, the same as a wild
            // one 3 blocks away. Of equal scores, the first in the list wins.
            if (score < bestScore) {
                bestScore = score;
                best = a;
            }
        }
        return best;
    }
}
