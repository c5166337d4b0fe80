/*
 * Draws the Colony Plan overlays after translucent blocks, using state that update copies from
 * each PlanSyncPacket: zones, sites, colony blocks, home edges and stock. Blueprint data is stored
 * by id as it arrives and dropped when the blueprint list changes size. preview, previewThrough,
 * dragBox, dragColor and selectedZone are public fields that onRender reads each frame. Nothing is
 * drawn unless PlanCamera is active or the player holds a colony tablet, and the preview, the drag
 * box and the through-wall lines also need the plan camera. Each render type is flushed in turn:
 * zone fills, lines, ghost blocks, through-wall lines, then labels.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.item.ColonyTabletItem;
import com.peldavik.rimcraft.net.PlanSyncPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client overlays for the Colony Plan: zones, sites, the colony and the
 * blueprint preview.
 */
@Mod.EventBusSubscriber(modid = "rimcraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PlanRender {

    private PlanRender() {}

    /**
     * Every list starts empty, so frames drawn before the first sync show nothing.
     */
    private static List<PlanSyncPacket.ZoneInfo> zones = List.of();
    private static List<PlanSyncPacket.SiteInfo> sites = List.of();
    private static List<net.minecraft.core.BlockPos> colony = List.of();
    private static List<int[]> homeEdges = List.of();

    /** Zone highlighted while planning, or -1. */
    public static int selectedZone = -1;
    /**
     * Blueprint rows from the last sync; blueprintData caches full data by id and is filled by
     * receiveBlueprint.
     */
    private static List<String[]> blueprints = List.of();
    private static final java.util.Map<String, com.peldavik.rimcraft.colony.CustomBlueprints.Data>
            blueprintData = new java.util.HashMap<>();
    /**
     * Null until that id has been received, or after update has cleared the cache.
     */
    @Nullable
    public static com.peldavik.rimcraft.colony.CustomBlueprints.Data
    blueprintData(String id) {
        return blueprintData.get(id);
    }
    public static void receiveBlueprint(
            com.peldavik.rimcraft.colony.CustomBlueprints.Data d) {
        blueprintData.put(d.id, d);
    }
    public static void forgetBlueprint(String id) {
        blueprintData.remove(id);
    }

    public static List<String[]> blueprints() {
        return blueprints;
    }

    /**
     * Empty until the first sync; replaced, not merged, by each update.
     */
    private static java.util.Map<String, Integer> stock = java.util.Map.of();
    public static java.util.Map<String, Integer> stock() {
        return stock;
    }


    /** The blueprint placement being previewed. */
    public static List<com.peldavik.rimcraft.colony.Blueprints.Placed>
            preview = List.of();
    /** Draw the preview as lines through walls instead of ghost blocks. */
    public static boolean previewThrough;
    /** The drag selection box in world space; null when idle. */
    public static net.minecraft.world.phys.AABB dragBox;
    /**
     * ARGB, opaque white unless set.
     */
    public static int dragColor = 0xFFFFFFFF;

    /**
     * Ghost-rendering budget: above this many solid blocks the preview is
     * drawn as wireframes only.
     */
    private static final int MAX_GHOSTS = 9000;
    /**
     * The list whose non-air count is held in solid; compared by identity, not by contents.
     */
    private static java.util.List<com.peldavik.rimcraft.colony.Blueprints.Placed>
            countedFor;
    private static int solid;

    /**
     * Replaces every synced list at once, and tells ZoneOverlay which zones remain.
     */
    public static void update(PlanSyncPacket p) {
        zones = p.zones();
        ZoneOverlay.retain(zones);
        sites = p.sites();
        colony = p.colony();
        homeEdges = p.homeEdges();
        stock = p.stock();

        // Only a change in the number of blueprint entries clears the cached data.
        if (blueprints.size() != p.blueprints().size()) {
            blueprintData.clear();
        }
        blueprints = p.blueprints();
    }

    public static List<PlanSyncPacket.ZoneInfo> zones() {
        return zones;
    }

    public static List<PlanSyncPacket.SiteInfo> sites() {
        return sites;
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }

        boolean planning = PlanCamera.active();
        // Outside plan mode, the overlays need a non-empty stack from ColonyTabletItem.held.
        if (!planning && ColonyTabletItem.held(mc.f_91074_).m_41619_()) {
            return;
        }

        net.minecraft.world.phys.Vec3 cp = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        // Shifting by minus the camera position lets every box below be built in world
        // coordinates; the matching pop is at the end of onRender.
        pose.m_85836_();
        pose.m_85837_(-cp.f_82479_, -cp.f_82480_, -cp.f_82481_);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        // Zone interiors, under the outlines below.
        ZoneOverlay.fill(pose, buffers.m_6299_(PlanRenderTypes.ZONE_FILL),
                mc.f_91073_, zones, homeEdges, planning ? selectedZone : -1);
        // The fill batch is ended before the line buffer is opened.
        buffers.m_109912_(PlanRenderTypes.ZONE_FILL);

        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());

        // Zone outlines.
        ZoneOverlay.outline(pose, lines, mc.f_91073_, zones,
                planning ? selectedZone : -1, homeEdges);

        // Sites: unregistered ones get an outline; while planning, the
        // remaining blocks of sites that are not mine are marked.
        for (PlanSyncPacket.SiteInfo s : sites) {
            // The upper corner gets +1 so the box covers whole blocks; a one-block site spans
            // 1x1x1.
            net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                    s.min().m_123341_(), s.min().m_123342_(), s.min().m_123343_(),
                    s.max().m_123341_() + 1, s.max().m_123342_() + 1, s.max().m_123343_() + 1);
            if (!s.registered()) {
                // Grown by 0.05 so the outline sits just outside the blocks: grey for my sites,
                // amber for others.
                box(pose, lines, box.m_82400_(0.05),
                        s.mine() ? 0xFFB0B0B0 : 0xFFFFD54F);
            }
            // Solid blocks get the larger box, the rest a small one.
            if (planning && !s.mine()) {
                long[] rem = s.remaining();
                for (int i = 0; i < rem.length; i++) {
                    net.minecraft.core.BlockPos p =
                            net.minecraft.core.BlockPos.m_122022_(rem[i]);
                    // solid() runs parallel to remaining(); a missing flag counts as not solid.
                    // Shrinking by 0.08 per side leaves a 0.84 box, and by 0.30 a 0.4 box.
                    boolean solid = i < s.solid().length && s.solid()[i];
                    box(pose, lines,
                            new net.minecraft.world.phys.AABB(p)
                                    .m_82406_(solid ? 0.08 : 0.30),
                            solid ? 0x90FFFFFF : 0x90FF6060);
                }
            }
        }

        // The first colony entry is the colony point; the others are its blocks.
        if (!colony.isEmpty()) {
            // The colony point: a thin pillar six blocks tall.
            net.minecraft.core.BlockPos c = colony.get(0);
            box(pose, lines, new net.minecraft.world.phys.AABB(
                    c.m_123341_() + 0.35, c.m_123342_(), c.m_123343_() + 0.35,
                    c.m_123341_() + 0.65, c.m_123342_() + 6, c.m_123343_() + 0.65),
                    0xFF40E0D0);
            // The other colony blocks: a flat marker each.
            for (int i = 1; i < colony.size(); i++) {
                net.minecraft.core.BlockPos b = colony.get(i);
                box(pose, lines, new net.minecraft.world.phys.AABB(
                        b.m_123341_() + 0.1, b.m_123342_(), b.m_123343_() + 0.1,
                        b.m_123341_() + 0.9, b.m_123342_() + 0.1, b.m_123343_() + 0.9),
                        0xFF40E0D0);
            }
        }

        // Preview wireframes for blocks that are not drawn as ghosts.
        boolean ghosts = solidCount(preview) <= MAX_GHOSTS;
        if (planning) {
        for (com.peldavik.rimcraft.colony.Blueprints.Placed p : preview) {
            // Air is skipped. With previewThrough everything is left to the through-wall pass, and
            // with ghosts on, model-shaped blocks are left to the ghost pass.
            if (p.state().m_60795_() || previewThrough
                    || (ghosts && p.state().m_60799_()
                            == net.minecraft.world.level.block.RenderShape.MODEL)) {
                continue;
            }
            // Phase 50 and above is drawn cyan, lower phases green.
            int color = p.phase() >= 50 ? 0xFF60E0FF : 0xFF80FF80;
            box(pose, lines, new net.minecraft.world.phys.AABB(p.pos())
                    .m_82406_(0.04), color);
        }

        // The drag selection.
        if (dragBox != null) {
            box(pose, lines, dragBox, dragColor);
        }
        }

        // Every line box above goes out in this one flush.
        buffers.m_109912_(RenderType.m_110504_());

        // Translucent ghost models of the preview, skipped when it has too
        // many solid blocks.
        if (planning && !previewThrough && !preview.isEmpty() && ghosts) {
            // Each ghost model is drawn through a GhostConsumer, given 0.55, wrapped around the
            // translucent buffer.
            VertexConsumer ghost = new GhostConsumer(
                    buffers.m_6299_(RenderType.m_110466_()), 0.55f);
            net.minecraft.client.renderer.block.BlockRenderDispatcher br =
                    mc.m_91289_();
            for (com.peldavik.rimcraft.colony.Blueprints.Placed p : preview) {
                net.minecraft.world.level.block.state.BlockState st = p.state();
                if (st.m_60795_() || st.m_60799_()
                        != net.minecraft.world.level.block.RenderShape.MODEL) {
                    continue;
                }
                // Push, translate and pop for each block, so the model is drawn at its position
                // and the pose is unchanged after the loop.
                pose.m_85836_();
                pose.m_252880_(p.pos().m_123341_(), p.pos().m_123342_(), p.pos().m_123343_());
                br.m_110937_().m_111067_(pose.m_85850_(), ghost, st,
                        br.m_110910_(st), 1F, 1F, 1F,
                        0xF000F0,
                        net.minecraft.client.renderer.texture.OverlayTexture.f_118083_);
                pose.m_85849_();
            }
            buffers.m_109912_(RenderType.m_110466_());
        }

        // Lines through walls while planning: the remaining blocks of my
        // sites, and the preview when it is x-rayed.
        if (planning) {
        // Through-wall pass: my sites here, where the earlier pass marked sites that are not mine.
        VertexConsumer through = buffers.m_6299_(PlanRenderTypes.LINES_THROUGH);
        for (PlanSyncPacket.SiteInfo s : sites) {
            if (!s.mine()) {
                continue;
            }
            // Each remaining block of my sites, shrunk by 0.12 and drawn in translucent orange.
            for (long k : s.remaining()) {
                box(pose, through, new net.minecraft.world.phys.AABB(
                        net.minecraft.core.BlockPos.m_122022_(k)).m_82406_(0.12),
                        0x70FFB060);
            }
        }

        if (previewThrough) {
            for (com.peldavik.rimcraft.colony.Blueprints.Placed p : preview) {
                // torchy is true for any non-air state: these get a small 0.3-inset yellow box,
                // while air gets a nearly full blue one.
                boolean torchy = !p.state().m_60795_();
                box(pose, through, new net.minecraft.world.phys.AABB(p.pos())
                        .m_82406_(torchy ? 0.35 : 0.10),
                        torchy ? 0xFFFFE040 : 0x9060D0FF);
            }
        }
        buffers.m_109912_(PlanRenderTypes.LINES_THROUGH);
        }

        // Billboard labels for zones, the colony point and sites.
        Font font = mc.f_91062_;
        for (PlanSyncPacket.ZoneInfo z : zones) {
            // floorMod wraps any id into a valid ordinal; with n types, -1 maps to n-1.
            ColonyZones.Type type = ColonyZones.Type.values()[
                    Math.floorMod(z.type(), ColonyZones.Type.values().length)];
            net.minecraft.network.chat.Component label =
                    net.minecraft.network.chat.Component.m_237115_(type.langKey());
            if (type == ColonyZones.Type.SOW) {
                label = label.m_6881_().m_130946_(": ").m_7220_(
                        ColonyZones.Crop.byId(z.crop()).displayName());
            }
            // Centred over the box in whole-block terms: min 0 and max 3 give (0+3+1)/2 = 2.0, and
            // the label floats 1.5 above the top.
            net.minecraft.world.phys.Vec3 at = new net.minecraft.world.phys.Vec3(
                    (z.min().m_123341_() + z.max().m_123341_() + 1) / 2.0, z.max().m_123342_() + 1.5,
                    (z.min().m_123343_() + z.max().m_123343_() + 1) / 2.0);
            label(pose, buffers, font, event, at, label, type.color());
        }
        if (!colony.isEmpty()) {
            net.minecraft.core.BlockPos c = colony.get(0);
            // Placed half a block above the six-block pillar; the argument counts the colony
            // blocks other than the point.
            label(pose, buffers, font, event,
                    new net.minecraft.world.phys.Vec3(
                            c.m_123341_() + 0.5, c.m_123342_() + 6.5, c.m_123343_() + 0.5),
                    net.minecraft.network.chat.Component.m_237110_(
                            "rimcraft.colony.point", colony.size() - 1),
                    0xFF40E0D0);
        }
        for (PlanSyncPacket.SiteInfo s : sites) {
            // Registered sites are labelled only while planning.
            if (s.registered() && !planning) {
                continue;
            }
            // Integer percent, where 3 done of 8 gives 37; a total of 0 gives 0 instead of
            // dividing by zero.
            int pct = s.total() == 0 ? 0 : s.done() * 100 / s.total();
            net.minecraft.network.chat.Component label =
                    net.minecraft.network.chat.Component.m_237110_(
                            "rimcraft.plan.site_label",
                            com.peldavik.rimcraft.colony.Blueprints
                                    .siteName(s.mine(), s.name()), pct);
            net.minecraft.world.phys.Vec3 at = new net.minecraft.world.phys.Vec3(
                    (s.min().m_123341_() + s.max().m_123341_() + 1) / 2.0, s.max().m_123342_() + 1.8,
                    (s.min().m_123343_() + s.max().m_123343_() + 1) / 2.0);
            label(pose, buffers, font, event, at, label, 0xFFFFE070);
        }

        // Flushes what is still pending, the label text, then undoes the camera translation.
        buffers.m_109911_();
        pose.m_85849_();
    }

    /**
     * Counts non-air entries only when given a different list object from last time.
     */
    private static int solidCount(
            java.util.List<com.peldavik.rimcraft.colony.Blueprints.Placed> list) {
        if (list != countedFor) {
            countedFor = list;
            solid = 0;
            for (com.peldavik.rimcraft.colony.Blueprints.Placed p : list) {
                if (!p.state().m_60795_()) {
                    solid++;
                }
            }
        }
        return solid;
    }

    private static void box(PoseStack pose, VertexConsumer lines,
            net.minecraft.world.phys.AABB box, int argb) {
        // The unsigned shift keeps alpha from sign-extending: 0x90FF6060 gives alpha 144/255,
        // about 0.56.
        float a = (argb >>> 24) / 255f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        LevelRenderer.m_109646_(pose, lines, box, r, g, b, a);
    }

    private static void label(PoseStack pose, MultiBufferSource buffers,
            Font font, RenderLevelStageEvent event,
            net.minecraft.world.phys.Vec3 at, net.minecraft.network.chat.Component text,
            int color) {
        net.minecraft.world.phys.Vec3 cp = event.getCamera().m_90583_();
        // Labels beyond 96 blocks are skipped, using squared distance to avoid a square root.
        if (at.m_82557_(cp) > 96.0 * 96.0) {
            return;
        }

        pose.m_85836_();
        pose.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Rotates by the camera's orientation so the text faces the viewer.
        pose.m_252781_(event.getCamera().m_253121_());

        // Scale grows by 0.0025 per block of distance, with a floor of 0.025 reached at 10 blocks
        // (40 blocks gives 0.1). The negative x and y flip the text upright.
        float s = (float) Math.max(0.025, at.m_82554_(cp) * 0.0025);
        pose.m_85841_(-s, -s, s);
        Matrix4f m = pose.m_85850_().m_252922_();
        // Half the text width to the left, so the label is centred on the point.
        float x = -font.m_92852_(text) / 2f;
        font.m_272077_(text, x, 0, color, false, m, buffers,
                Font.DisplayMode.SEE_THROUGH, 0x60000000, 0xF000F0);
        pose.m_85849_();
    }
}
