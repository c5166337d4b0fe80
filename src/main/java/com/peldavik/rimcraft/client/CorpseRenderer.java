/*
 * Renders a CorpseEntity in one of two ways: when burnt() is true it draws a flattened block heap
 * with an item on top, and otherwise a grey-tinted player model laid flat. Both paths check
 * whether the corpse rides a LivingEntity. If it does, they turn with that bearer's body angle for
 * the partial tick; if not, they use the corpse's own heading. The texture and the choice between
 * the wide and slim models both come from corpse.look() through DefaultPlayerSkin, and either path
 * ends with the base renderer.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.entity.CorpseEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Draws a dead body as a lying-down player model with the default skin
 * picked by its look, or as ashes once it is burnt.
 */
public class CorpseRenderer extends EntityRenderer<CorpseEntity> {

    /**
     * Both models are built once here and shared by every corpse this renderer draws; render picks
     * one per frame.
     */
    private final PlayerModel<LivingEntity> wide;
    private final PlayerModel<LivingEntity> slim;

    public CorpseRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.wide = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false);
        this.slim = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171166_), true);
        this.f_114477_ = 0.4F;
    }

    /**
     * render reuses this method for its texture, so the skin and the wide or slim model both
     * follow the same look.
     */
    @Override
    public ResourceLocation m_5478_(CorpseEntity corpse) {
        return DefaultPlayerSkin.m_118627_(corpse.look());
    }

    /**
     * The outer pair of pose calls brackets every change here, so the super call in render gets
     * the pose as it came in.
     */
    private void renderAshes(CorpseEntity corpse, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        Minecraft mc = Minecraft.m_91087_();
        pose.m_85836_();
        // Carried ashes turn with the bearer's body; on the ground they
        // keep the corpse's own heading.
        if (corpse.m_20202_() instanceof LivingEntity bearer) {
            float body = Mth.m_14189_(partial, bearer.f_20884_, bearer.f_20883_);
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - body));
            pose.m_252880_(0.0F, -0.55F, -0.35F);
        } else {
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - corpse.m_146908_()));
            // A flattened block as a little heap, with an item on top.
            pose.m_85836_();
            // Shifting by -0.4 before scaling by 0.8 centres the block, so it spans -0.4 to 0.4 on
            // x and z and is 0.12 high.
            pose.m_252880_(-0.4F, 0.0F, -0.4F);
            pose.m_85841_(0.8F, 0.12F, 0.8F);
            mc.m_91289_().m_110912_(Blocks.f_50513_.m_49966_(),
                    pose, buffers, light, OverlayTexture.f_118083_);
            // Closing the inner pair here keeps the 0.12 flattening off the item drawn next.
            pose.m_85849_();
            // The 0.12 lift matches the heap's flattened height, so the item starts on top of it.
            pose.m_252880_(0.0F, 0.12F, 0.0F);
        }
        // Both branches then raise the item a further 0.18 and shrink it to 0.6.
        pose.m_252880_(0.0F, 0.18F, 0.0F);
        pose.m_85841_(0.6F, 0.6F, 0.6F);
        mc.m_91291_().m_269128_(new ItemStack(Items.f_42678_), ItemDisplayContext.FIXED,
                light, OverlayTexture.f_118083_, pose, buffers, corpse.m_9236_(), corpse.m_19879_());
        pose.m_85849_();
    }

    @Override
    public void m_7392_(CorpseEntity corpse, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        if (corpse.burnt()) {
            renderAshes(corpse, partial, pose, buffers, light);
            super.m_7392_(corpse, yaw, partial, pose, buffers, light);
            // Returning early keeps the burnt path away from the model code below.
            return;
        }

        PlayerModel<LivingEntity> model = "slim".equals(DefaultPlayerSkin.m_118629_(corpse.look())) ? slim : wide;
        model.f_102610_ = false;
        pose.m_85836_();
        // Size scales the 0.9 placement offsets as well as the model, so a corpse of size 2 shifts
        // 1.8 instead of 0.9.
        float s = corpse.size();
        if (corpse.m_20202_() instanceof LivingEntity bearer) {
            // Laid across the bearer, turned with the bearer's body.
            float body = Mth.m_14189_(partial, bearer.f_20884_, bearer.f_20883_);
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - body));
            pose.m_252880_(0.9F * s, 0.2F, 0.0F);
            pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
            pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
        } else {
            // On the ground the body lies flat, turned to its own heading.
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - corpse.m_146908_()));
            pose.m_252880_(0.0F, 0.13F, 0.0F);
            pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            pose.m_252880_(0.0F, -0.9F * s, 0.0F);
        }
        // These steps run after either placement, so a carried body and a grounded one share the
        // same scaling and the same -1.501 offset.
        pose.m_85841_(s, s, s);
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        pose.m_252880_(0.0F, -1.501F, 0.0F);

        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(m_5478_(corpse)));
        // A dead body is pale and grey, not its living best.
        model.m_7695_(pose, buffer, light, OverlayTexture.f_118083_, 0.75F, 0.78F, 0.8F, 1.0F);
        pose.m_85849_();

        super.m_7392_(corpse, yaw, partial, pose, buffers, light);
    }
}
