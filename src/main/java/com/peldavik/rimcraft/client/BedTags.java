/*
 * Draws floating labels naming bed owners, from a list of tags the server sends. update() stores
 * the list with the world time it arrived. The render handler draws it only while the player holds
 * a colony tablet and only within 60 ticks of that time, so the labels vanish unless a new list
 * keeps arriving. Each tag becomes a label that always faces the camera, drawn twice so it shows
 * faintly through blocks.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.item.ColonyTabletItem;
import com.peldavik.rimcraft.net.BedTagsPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Floating owner names drawn above assigned beds while a colony tablet is
 * held. The list comes from the server and is only shown for 60 ticks after
 * it arrives.
 */
@Mod.EventBusSubscriber(modid = "rimcraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BedTags {

    private BedTags() {}

    private static List<BedTagsPacket.Tag> tags = List.of();
    private static long receivedAt;

    public static void update(List<BedTagsPacket.Tag> list) {
        tags = list;
        var mc = Minecraft.m_91087_();
        // With no world loaded the time is stored as 0, so the list counts as stale once world
        // time passes 60.
        receivedAt = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // The event fires for several stages each frame; drawing only at AFTER_PARTICLES draws the
        // labels once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || tags.isEmpty()) return;
        // Only with a tablet, and only for a fresh list.
        if (ColonyTabletItem.held(mc.f_91074_).m_41619_()) return;
        if (mc.f_91073_.m_46467_() - receivedAt > 60) return;

        Camera cam = event.getCamera();
        Vec3 cp = cam.m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Font font = mc.f_91062_;
        // Background alpha comes from the text background opacity option, with 0.4 as the
        // fallback. It is moved into the top byte, giving a black ARGB color.
        int bg = (int) (mc.f_91066_.m_92141_(0.4f) * 255f) << 24;
        for (BedTagsPacket.Tag tag : tags) {
            Vec3 at = Vec3.m_82512_(tag.bed()).m_82520_(0, 0.9, 0);
            // Compared squared, 48 * 48 = 2304, so no square root is needed.
            if (at.m_82557_(cp) > 2304) continue; // 48 blocks
            Component text = Component.m_237110_(
                    tag.room() ? "rimcraft.bed.owner_room" : "rimcraft.bed.owner", tag.owner());
            pose.m_85836_();
            // The pose is moved relative to the camera, then turned to face it. The negative x and
            // y scale makes the text upright and unmirrored at 0.025 blocks per pixel.
            pose.m_85837_(at.f_82479_ - cp.f_82479_, at.f_82480_ - cp.f_82480_, at.f_82481_ - cp.f_82481_);
            pose.m_252781_(cam.m_253121_());
            pose.m_85841_(-0.025f, -0.025f, 0.025f);
            Matrix4f matrix = pose.m_85850_().m_252922_();
            float x = -font.m_92852_(text) / 2f;
            // The faint see-through pass with its background shows through walls. The opaque
            // yellow normal pass then covers it where the tag is in view. 15728880 is
            // full-brightness light.
            font.m_272077_(text, x, 0, 0x60FFFFFF, false, matrix, buffers,
                    Font.DisplayMode.SEE_THROUGH, bg, 15728880);
            font.m_272077_(text, x, 0, 0xFFFFE070, false, matrix, buffers,
                    Font.DisplayMode.NORMAL, 0, 15728880);
            pose.m_85849_();
        }
        // Flushes all buffered text once, after the loop.
        buffers.m_109911_();
    }
}
