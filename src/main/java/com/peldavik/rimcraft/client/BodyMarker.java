/*
 * Shows where a colonist's corpse lies. mark() records the corpse's block, entity id and an end
 * time 2400 ticks ahead, then returns a chat line with distance, compass heading and coordinates.
 * The static block installs a predicate on CorpseEntity.clientGlow so that only the entity with
 * the marked id glows, and only before the end time. The render handler draws the pole and box
 * each frame until then, then clears the mark. Clearing the mark also ends the glow, because the
 * predicate needs it.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.entity.CorpseEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client half of the body marker: a red pole and a box at the fallen
 * colonist's position, visible through cover for 2 minutes. The corpse
 * entity also glows for that time, through CorpseEntity.clientGlow.
 */
@Mod.EventBusSubscriber(modid = "rimcraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BodyMarker {

    private static final int SHOW_TICKS = 2400; // 2 minutes

    private BodyMarker() {}

    @Nullable private static BlockPos marked;
    private static int bodyId = -1;
    private static long until;

    static {
        // Evaluated per corpse. It turns false once marked is cleared or the world time reaches
        // until.
        CorpseEntity.clientGlow = c -> marked != null && c.m_19879_() == bodyId
                && Minecraft.m_91087_().f_91073_ != null
                && Minecraft.m_91087_().f_91073_.m_46467_() < until;
    }

    /** Marks the body and returns the chat line - distance, compass and exact
     *  coordinates. */
    public static Component mark(BlockPos pos, int entityId, String name) {
        Minecraft mc = Minecraft.m_91087_();
        marked = pos.m_7949_();
        bodyId = entityId;
        // Without a world, until is 0, so the marker expires on the first render.
        until = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_() + SHOW_TICKS;
        // Without a player there is no distance to report, so an empty component is returned even
        // though the mark is stored.
        if (mc.f_91074_ == null) return Component.m_237119_();
        Vec3 offset = Vec3.m_82539_(pos).m_82546_(mc.f_91074_.m_20182_());
        // Distance ignores height and is rounded to whole blocks: an offset of 30 east and 40
        // south gives 50.
        int dist = (int) Math.round(Math.sqrt(
                offset.f_82479_ * offset.f_82479_ + offset.f_82481_ * offset.f_82481_));
        return Component.m_237110_("rimcraft.tablet.body_marked", name, dist,
                Component.m_237115_(compass(offset.f_82479_, offset.f_82481_)),
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** The eight-way compass heading, Minecraft's own axes: south is +z,
     *  east is +x. */
    private static String compass(double dx, double dz) {
        // With dx first and -dz second, atan2 measures from north toward east. Due east (dx 1, dz
        // 0) gives 90.
        double degrees = Math.toDegrees(Math.atan2(dx, -dz)); // 0 = north, clockwise
        String[] names = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
        // Each heading covers 45 degrees, and floorMod folds negatives. For example, dx -10, dz
        // -10 gives -45 degrees, which rounds to -1, becomes 7 and maps to "nw".
        int i = Math.floorMod(Math.round(degrees / 45.0), 8);
        return "rimcraft.compass." + names[i];
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (marked == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // Expiry is checked here, so the mark clears itself on the first frame after time runs
        // out.
        if (mc.f_91073_ == null || mc.f_91073_.m_46467_() >= until) {
            marked = null;
            return;
        }
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Translating by minus the camera position lets the boxes use world coordinates.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer through = buffers.m_6299_(PlanRenderTypes.LINES_THROUGH);
        // Alpha pulses between 0.2 and 1.0, one cycle about every 31 ticks (2π / 0.2).
        float pulse = 0.6f + 0.4f * (float) Math.sin(mc.f_91073_.m_46467_() * 0.2);
        BlockPos p = marked;
        // The pole: a tall red pillar above the body.
        LevelRenderer.m_109646_(pose, through, new AABB(
                        p.m_123341_() + 0.4, p.m_123342_(), p.m_123343_() + 0.4,
                        p.m_123341_() + 0.6, p.m_123342_() + 48, p.m_123343_() + 0.6),
                1f, 0.3f, 0.3f, pulse);
        // And the exact block.
        LevelRenderer.m_109646_(pose, through, new AABB(p).m_82400_(0.1),
                1f, 0.8f, 0.3f, pulse);
        // Ends only the LINES_THROUGH batch, so the lines are drawn now, before the pose is
        // popped.
        buffers.m_109912_(PlanRenderTypes.LINES_THROUGH);
        pose.m_85849_();
    }
}
