package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.net.PlanSyncPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.joml.Matrix4f;

/**
 * The colony made visible in the world: every zone's cells tinted on the
 * ground in its type's color, walled and outlined at its edges, plus the
 * home perimeter walls and outline.
 */
public final class ZoneOverlay {
    private ZoneOverlay() {}

    /** One zone's resolved geometry, cached so the per-frame fill is pure
     *  vertex emission. */
    private record Surface(int x0, int z0, int width, int length, int[] heights, // Y per cell, Integer.MIN_VALUE = hollow
                           BlockPos min, BlockPos max, int cells, long builtAt) {
        int at(int x, int z) {
            int i = x - x0, k = z - z0;
            // Outside the rectangle reads the same as a hollow cell, so callers treat both as "not
            // in this zone".
            return i < 0 || k < 0 || i >= width || k >= length ? Integer.MIN_VALUE : heights[i * length + k];
        }
    }

    /**
     * Keyed by zone id. Entries stay until retain() drops them.
     */
    private static final Map<Integer, Surface> CACHE = new HashMap<>();

    /** Drop cached surfaces for zones no longer in the list. */
    public static void retain(List<PlanSyncPacket.ZoneInfo> zones) {
        // Cost is cache size times zone count per call.
        CACHE.keySet().removeIf(id -> zones.stream().noneMatch(z -> z.id() == id));
    }

    private static Surface surface(Level level, PlanSyncPacket.ZoneInfo z) {
        var s = CACHE.get(z.id());
        long now = level.m_46467_();
        // Reuse needs the same bounds, the same painted-cell count and an age under 100 ticks. A
        // zone reshaped with equal bounds and count keeps the old shape for up to 100 ticks.
        if (s != null && s.min().equals(z.min()) && s.max().equals(z.max()) && s.cells() == z.cells().length
                && now - s.builtAt() < 100) {
            return s;
        }
        // At most 128x128 columns are sampled. Cells beyond that from min are not drawn.
        int width = Math.min(128, z.max().m_123341_() - z.min().m_123341_() + 1);
        int length = Math.min(128, z.max().m_123343_() - z.min().m_123343_() + 1);
        int[] ys = new int[width * length];
        // the painted shape, when one was sent: cells outside it get no surface
        var cells = z.cells().length == 0 ? null
                : new LongOpenHashSet(z.cells());
        // The ground search runs from 20 above the zone's top to 20 below its bottom.
        int top = z.max().m_123342_() + 20, bottom = z.min().m_123342_() - 20;
        for (int i = 0; i < width; i++) {
            for (int k = 0; k < length; k++) {
                int x = z.min().m_123341_() + i, zz = z.min().m_123343_() + k;
                ys[i * length + k] = cells != null && !cells.contains(colKey(x, zz)) ? Integer.MIN_VALUE
                        : groundAt(level, x, zz, top, bottom);
            }
        }
        s = new Surface(z.min().m_123341_(), z.min().m_123343_(), width, length, ys, z.min(), z.max(), z.cells().length, now);
        CACHE.put(z.id(), s);
        return s;
    }

    /** The surface of one column: walking down from the lower of {@code top}
     *  and the world-surface heightmap, the Y just above the first ground
     *  block; Integer.MIN_VALUE when the column isn't loaded or has no ground
     *  above {@code bottom}. */
    private static int groundAt(Level level, int x, int z, int top, int bottom) {
        var m = new BlockPos.MutableBlockPos(x, top, z);
        if (!level.m_46749_(m)) {
            return Integer.MIN_VALUE;
        }
        int surface = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        // Starting at the heightmap skips the empty air above the terrain.
        int startY = Math.min(top, surface);
        // The block at y-1 is tested, so the result is the Y standing on it. Ground at exactly
        // bottom is not found.
        for (int y = startY; y > bottom; y--) {
            m.m_122178_(x, y - 1, z);
            if (ground(level, m, level.m_8055_(m))) {
                return y; // stand Y = the block above the solid
            }
        }
        return Integer.MIN_VALUE;
    }

    // --- home-zone perimeter walls ---

    /** Traced ground Y per home-edge column, re-traced every 100 ticks. */
    private static final Map<Long, Integer> HOME_GROUND = new HashMap<>();
    /**
     * Far enough in the past that the first fill() clears and re-traces.
     */
    private static long homeGroundAt = -1000L;

    private static long colKey(int x, int z) {
        // x fills the high 32 bits, z the low 32. The mask keeps a negative z from sign-extending
        // over x, so x=1, z=-1 gives 0x00000001FFFFFFFF.
        return ((long) x << 32) | (z & 0xffffffffL);
    }

    /** Any fluid, or a block with collision that isn't leaves or logs. */
    private static boolean ground(Level level, BlockPos p, BlockState st) {
        // Fluids count, so water surfaces get tinted. Leaves and logs are skipped so the tint
        // lands on the ground under trees.
        return !st.m_60819_().m_76178_()
                || (!st.m_204336_(BlockTags.f_13035_) && !st.m_204336_(BlockTags.f_13106_)
                && !st.m_60812_(level, p).m_83281_());
    }

    /**
     * Paint every zone: a translucent film on each cell's surface, walls down
     * to lower neighbouring cells, and a fading fence where the zone ends;
     * then the home perimeter walls.
     */
    public static void fill(PoseStack pose,
                            VertexConsumer vc,
                            Level level,
                            List<PlanSyncPacket.ZoneInfo> zones,
                            List<int[]> homeEdges, int selected) {
        var mat = pose.m_85850_().m_252922_();
        for (var z : zones) {
            // floorMod wraps an unknown or negative type index instead of throwing.
            var type = ColonyZones.Type.values()[Math.floorMod(z.type(),
                    ColonyZones.Type.values().length)];
            int c = type.color();
            float r = ((c >> 16) & 0xFF) / 255f, g = ((c >> 8) & 0xFF) / 255f, b = (c & 0xFF) / 255f;
            // the selected zone is more opaque
            boolean sel = z.id() == selected;
            float film = sel ? 0.30f : 0.17f;
            float wall = sel ? 0.75f : 0.55f;
            var s = surface(level, z);
            for (int i = 0; i < s.width(); i++) {
                for (int k = 0; k < s.length(); k++) {
                    int y = s.heights()[i * s.length() + k];
                    if (y == Integer.MIN_VALUE) continue;
                    float x0 = s.x0() + i, z0 = s.z0() + k;
                    // lifted a hair above the ground
                    float fy = y + 0.03f;
                    quadFlat(vc, mat, x0, fy, z0, x0 + 1, z0 + 1, r, g, b, film);
                    // Sides follow edge(): 0=-z, 1=+x, 2=+z, 3=-x.
                    for (int side = 0; side < 4; side++) {
                        int nx = s.x0() + i + (side == 1 ? 1 : side == 3 ? -1 : 0);
                        int nz = s.z0() + k + (side == 2 ? 1 : side == 0 ? -1 : 0);
                        int ny = s.at(nx, nz);
                        if (ny == Integer.MIN_VALUE) {
                            // outside the zone: a fading fence, reaching down to
                            // a lower cell beside this one along the edge when
                            // that cell is on the boundary too
                            int low = y;
                            for (int d = -1; d <= 1; d += 2) {
                                int ax = s.x0() + i + (side % 2 == 0 ? d : 0), az = s.z0() + k + (side % 2 == 0 ? 0 : d);
                                int ay = s.at(ax, az);
                                // Only lower neighbours along the edge count. A neighbour counts
                                // only if it also borders the outside on this same side. This
                                // stops the fence from leaving gaps on slopes.
                                if (ay == Integer.MIN_VALUE || ay >= low) continue;
                                if (s.at(ax + (nx - s.x0() - i), az + (nz - s.z0() - k)) == Integer.MIN_VALUE) {
                                    low = ay;
                                }
                            }
                            // Fades from full wall alpha at its base to transparent 0.55 above the
                            // film.
                            wall(vc, mat, x0, z0, side, low + 0.03f, fy + 0.55f, r, g, b, wall, 0f);
                            continue;
                        }
                        // Each height difference is drawn once, from the upper cell down to the
                        // neighbour.
                        if (ny >= y) continue; // step down only
                        wall(vc, mat, x0, z0, side, ny + 0.03f, fy, r, g, b, film, film);
                    }
                }
            }
        }
        // home-zone perimeter: a fading wall on each edge, from the lowest
        // ground among this edge and its neighbours on the same side
        int hc = ColonyZones.Type.HOME.color();
        float hr = ((hc >> 16) & 0xFF) / 255f, hg = ((hc >> 8) & 0xFF) / 255f, hb = (hc & 0xFF) / 255f;
        long now = level.m_46467_();
        // re-trace the ground every 100 ticks, or when game time goes backwards
        if (now - homeGroundAt > 100 || now < homeGroundAt) {
            HOME_GROUND.clear();
            homeGroundAt = now;
        }
        final float HOME_WALL = 3f;
        Set<Long> edgeSet = new HashSet<>();
        // The side is folded into the top two bits of the column key. For |x| below 2^30 those
        // bits copy x's sign, so distinct (x, z, side) give distinct keys. Entries are x, z, side,
        // hint Y.
        for (int[] e : homeEdges) edgeSet.add(colKey(e[0], e[1]) ^ ((long) e[2] << 62));
        for (int[] e : homeEdges) {
            int y = homeY(level, e[0], e[1], e[3]);
            int low = y;
            for (int d = -1; d <= 1; d += 2) {
                int ax = e[0] + (e[2] % 2 == 0 ? d : 0), az = e[1] + (e[2] % 2 == 0 ? 0 : d);
                if (edgeSet.contains(colKey(ax, az) ^ ((long) e[2] << 62))) {
                    low = Math.min(low, homeY(level, ax, az, e[3]));
                }
            }
            // A 3-block wall fading to transparent at the top.
            wall(vc, mat, e[0], e[1], e[2], low + 0.03f, y + 0.03f + HOME_WALL, hr, hg, hb, 0.45f, 0f);
        }
    }

    /** Cached ground Y of a home-edge column near {@code hint}, or
     *  {@code hint} when none is found. */
    private static int homeY(Level level, int x, int z, int hint) {
        long k = colKey(x, z);
        Integer y = HOME_GROUND.get(k);
        if (y == null) {
            // Searches 24 blocks either side of the hint. A miss caches the hint itself, so it is
            // not searched again until the next re-trace.
            int found = groundAt(level, x, z, hint + 24, hint - 24);
            y = found == Integer.MIN_VALUE ? hint : found;
            HOME_GROUND.put(k, y);
        }
        return y;
    }

    /** The line trimming every zone along its boundary edges in the zone's
     *  hue (the selected one in white), then the home perimeter. */
    public static void outline(PoseStack pose,
                               VertexConsumer lines,
                               Level level,
                               List<PlanSyncPacket.ZoneInfo> zones,
                               int selected, List<int[]> homeEdges) {
        var last = pose.m_85850_();
        for (var z : zones) {
            var type = ColonyZones.Type.values()[Math.floorMod(z.type(),
                    ColonyZones.Type.values().length)];
            // selected contours in white
            int c = z.id() == selected ? 0xFFFFFF : type.color();
            float r = ((c >> 16) & 0xFF) / 255f, g = ((c >> 8) & 0xFF) / 255f, b = (c & 0xFF) / 255f;
            var s = surface(level, z);
            for (int i = 0; i < s.width(); i++) {
                for (int k = 0; k < s.length(); k++) {
                    int y = s.heights()[i * s.length() + k];
                    if (y == Integer.MIN_VALUE) continue;
                    int x = s.x0() + i, zz = s.z0() + k;
                    for (int side = 0; side < 4; side++) {
                        int nx = x + (side == 1 ? 1 : side == 3 ? -1 : 0);
                        int nz = zz + (side == 2 ? 1 : side == 0 ? -1 : 0);
                        if (s.at(nx, nz) != Integer.MIN_VALUE) continue; // interior edge
                        // step to the next cell along the edge when it is on
                        // the boundary too (same rule as the walls in fill)
                        int ax = x + (side % 2 == 0 ? 1 : 0), az = zz + (side % 2 == 0 ? 0 : 1);
                        int ay = s.at(ax, az);
                        boolean along = ay != Integer.MIN_VALUE
                                && s.at(ax + (nx - x), az + (nz - zz)) == Integer.MIN_VALUE;
                        edgeLine(lines, last, x, zz, side, y, along ? ay : Integer.MIN_VALUE, r, g, b);
                    }
                }
            }
        }
        // home outline in the HOME hue, with a vertical step where the next
        // edge on the same side sits at a different ground height
        int hcol = ColonyZones.Type.HOME.color();
        float hr = ((hcol >> 16) & 0xFF) / 255f, hg = ((hcol >> 8) & 0xFF) / 255f, hb = (hcol & 0xFF) / 255f;
        Set<Long> outSet = new HashSet<>();
        for (int[] e : homeEdges) outSet.add(colKey(e[0], e[1]) ^ ((long) e[2] << 62));
        for (int[] e : homeEdges) {
            int y = homeY(level, e[0], e[1], e[3]);
            int ax = e[0] + (e[2] % 2 == 0 ? 1 : 0), az = e[1] + (e[2] % 2 == 0 ? 0 : 1);
            int next = outSet.contains(colKey(ax, az) ^ ((long) e[2] << 62))
                    ? homeY(level, ax, az, e[3]) : Integer.MIN_VALUE;
            edgeLine(lines, last, e[0], e[1], e[2], y, next, hr, hg, hb);
        }
    }

    /** One boundary edge at this column's ground, plus a vertical step at its
     *  far end when the next column's ground differs. */
    private static void edgeLine(VertexConsumer lines,
                                 PoseStack.Pose last,
                                 int x, int z, int side, int y, int nextY,
                                 float r, float g, float b) {
        float[] e = edge(x, z, side);
        // 0.01 above the film so the line isn't hidden under it.
        float fy = y + 0.03f + 0.01f;
        float dx = e[2] - e[0], dz = e[3] - e[1];
        lines.m_252986_(last.m_252922_(), e[0], fy, e[1]).m_85950_(r, g, b, 1f).m_252939_(last.m_252943_(), dx, 0, dz).m_5752_();
        lines.m_252986_(last.m_252922_(), e[2], fy, e[3]).m_85950_(r, g, b, 1f).m_252939_(last.m_252943_(), dx, 0, dz).m_5752_();
        // No step when heights match or no continuing edge exists.
        if (nextY != Integer.MIN_VALUE && nextY != y) {
            float ny = nextY + 0.03f + 0.01f;
            lines.m_252986_(last.m_252922_(), e[2], fy, e[3]).m_85950_(r, g, b, 1f).m_252939_(last.m_252943_(), 0, 1, 0).m_5752_();
            lines.m_252986_(last.m_252922_(), e[2], ny, e[3]).m_85950_(r, g, b, 1f).m_252939_(last.m_252943_(), 0, 1, 0).m_5752_();
        }
    }

    /** Side 0=-z, 1=+x, 2=+z, 3=-x of a column, as the two corners of that
     *  edge. */
    private static float[] edge(float x, float z, int side) {
        return switch (side) {
            case 0 -> new float[]{x, z, x + 1, z};
            case 1 -> new float[]{x + 1, z, x + 1, z + 1};
            case 2 -> new float[]{x, z + 1, x + 1, z + 1};
            default -> new float[]{x, z, x, z + 1};
        };
    }

    private static void quadFlat(VertexConsumer vc, Matrix4f m,
                                 float x0, float y, float z0, float x1, float z1,
                                 float r, float g, float b, float a) {
        vc.m_252986_(m, x0, y, z0).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0, y, z1).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y, z1).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y, z0).m_85950_(r, g, b, a).m_5752_();
    }

    private static void wall(VertexConsumer vc, Matrix4f m,
                             float x, float z, int side, float y0, float y1,
                             float r, float g, float b, float a0, float a1) {
        float[] e = edge(x, z, side);
        // a0 is applied at y0 and a1 at y1. Passing 0 for a1 fades the wall out toward its top.
        vc.m_252986_(m, e[0], y0, e[1]).m_85950_(r, g, b, a0).m_5752_();
        vc.m_252986_(m, e[2], y0, e[3]).m_85950_(r, g, b, a0).m_5752_();
        vc.m_252986_(m, e[2], y1, e[3]).m_85950_(r, g, b, a1).m_5752_();
        vc.m_252986_(m, e[0], y1, e[1]).m_85950_(r, g, b, a1).m_5752_();
    }
}
