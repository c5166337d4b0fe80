package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Renders a colonist with the player model, wide or slim as its default skin
 *  picks, plus a speech bubble or activity label above the head. */
public class ColonistRenderer extends HumanoidMobRenderer<ColonistEntity, PlayerModel<ColonistEntity>> {

    /**
     * Field initialisers run after super() returns, so this captures the wide model passed to the
     * superclass.
     */
    private final PlayerModel<ColonistEntity> wide = this.f_115290_;
    private final PlayerModel<ColonistEntity> slim;

    public ColonistRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5f);
        this.slim = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171166_), true);
        // Separate inner and outer armour models.
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(ctx.m_174023_(ModelLayers.f_171164_)),
                new HumanoidArmorModel<>(ctx.m_174023_(ModelLayers.f_171165_)),
                ctx.m_266367_()));
    }

    /** The default player skin for the colonist's UUID. */
    @Override
    public ResourceLocation m_5478_(ColonistEntity entity) {
        return DefaultPlayerSkin.m_118627_(entity.m_20148_());
    }

    @Override
    public void m_7392_(ColonistEntity entity, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // Wide or slim arms, as the default skin for this UUID uses.
        this.f_115290_ = "slim".equals(DefaultPlayerSkin.m_118629_(entity.m_20148_())) ? slim : wide;
        // Arm poses follow the held items and the colonist's combat state.
        this.f_115290_.f_102816_ = armPose(entity.m_21205_(), entity.m_5912_());
        this.f_115290_.f_102815_ = entity.m_21206_().m_41619_() ? HumanoidModel.ArmPose.EMPTY
                : HumanoidModel.ArmPose.ITEM;
        // The shadow follows the colonist's size and build.
        this.f_114477_ = 0.5f * entity.m_6134_() * entity.bodyBuild();
        // Smaller bodies get a proportionally larger head.
        float head = 1f + (1f - entity.bodySize()) * 0.7f;
        // Head scale lives on the shared model parts, so it is reset to 1 right after drawing, or
        // the next colonist would inherit it. For example, bodySize 0.8 gives 1.14 and bodySize 1
        // gives 1.
        setHeadScale(head);
        super.m_7392_(entity, entityYaw, partialTicks, pose, buffers, packedLight);
        setHeadScale(1f);

        double distSq = this.f_114476_.m_114471_(entity);
        // The limit is compared against squared distance: 24 blocks is 576.
        if (distSq > 24 * 24) return; // beyond this, nobody's reading a nameplate
        // Text floats just above the drawn height of the colonist.
        float top = entity.drawnHeight() + 0.75f;
        Component bubble = entity.getBubble();
        if (!bubble.getString().isEmpty()) {
            // Bubbles wrap at a width of 170, activity labels at 200.
            List<FormattedCharSequence> lines = this.m_114481_().m_92923_(bubble, 170);
            // The colonist under the crosshair also gets a see-through pass, so
            // its bubble stays readable behind blocks.
            if (entity.m_19879_() == focused()) {
                // The translucent see-through pass is drawn first, then the normal pass over it.
                drawLines(pose, buffers, packedLight, lines, top + 0.25f, 0.025f,
                        0xB0FFFFFF, 0.55f, Font.DisplayMode.SEE_THROUGH);
            }
            drawLines(pose, buffers, packedLight, lines, top + 0.25f, 0.025f, 0xFFFFFFFF,
                    0.55f, Font.DisplayMode.NORMAL);
        } else if (distSq < 10 * 10 && !entity.getActivity().isEmpty()) {
            // An activity shows only when there is no bubble and within 10 blocks.
            Component act = Component.m_237115_(entity.getActivity());
            // Drafted colonists show their activity in red, others in grey.
            int colour = entity.isDraftedSynced()
                    ? 0xFFFF7070 : 0xFFBBBBBB;
            drawLines(pose, buffers, packedLight, this.m_114481_().m_92923_(act, 200), top,
                    0.018f, colour, 0f, Font.DisplayMode.NORMAL);
        }
    }

    /** The colonist nearest the crosshair within a ~15° cone and 24 blocks,
     *  cached per game tick. */
    private static int focusId = -1;
    private static long focusTick = Long.MIN_VALUE;

    private static int focused() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return -1;
        long now = mc.f_91073_.m_46467_();
        // Every colonist render calls this. The search runs once per time value, and later calls
        // reuse its result.
        if (now == focusTick) return focusId;
        focusTick = now;
        focusId = -1;
        Camera camera = mc.f_91063_.m_109153_();
        Vec3 eye = camera.m_90583_();
        Vec3 look = new Vec3(camera.m_253058_());
        // Starts at cos 15°, about 0.966, so only colonists inside the cone count. Each hit raises
        // the bar, so the smallest angle wins, not the shortest distance.
        double best = 0.965; // ~15°
        var range = 24.0;
        for (ColonistEntity c : mc.f_91073_.m_45976_(
                ColonistEntity.class,
                mc.f_91074_.m_20191_().m_82400_(range))) {
            Vec3 to = c.m_146892_().m_82546_(eye);
            double d = to.m_82553_();
            // The box around the player reaches past 24 blocks at its corners, so distance is
            // checked again. Anything under 0.5 is skipped, keeping the division below well away
            // from zero.
            if (d < 0.5 || d > range) continue;
            double dot = look.m_82526_(to) / d;
            if (dot > best) { best = dot; focusId = c.m_19879_(); }
        }
        return focusId;
    }

    /** Scales the head and hat parts. */
    private void setHeadScale(float s) {
        for (ModelPart part : new ModelPart[]{
                this.f_115290_.f_102808_, this.f_115290_.f_102809_}) {
            part.f_233553_ = s;
            part.f_233554_ = s;
            part.f_233555_ = s;
        }
    }

    /** A downed colonist riding a living carrier is drawn lying across it,
     *  turned with the carrier's body. */
    @Override
    protected void m_7523_(ColonistEntity entity, PoseStack pose, float bob,
                                  float yBodyRot, float partialTicks) {
        // Returns before the default rotations. The figure is turned with the carrier, shifted 0.9
        // of its scale along x, then tipped 90° twice to lie across it.
        if (entity.isDownedSynced() && entity.m_20202_() instanceof LivingEntity carrier) {
            float body = Mth.m_14189_(partialTicks, carrier.f_20884_, carrier.f_20883_);
            pose.m_252781_(Axis.f_252436_.m_252977_(180f - body));
            pose.m_252880_(0.9f * entity.m_6134_(), 0f, 0f);
            pose.m_252781_(Axis.f_252403_.m_252977_(90f));
            pose.m_252781_(Axis.f_252436_.m_252977_(90f));
            return;
        }
        super.m_7523_(entity, pose, bob, yBodyRot, partialTicks);
    }

    /** Scales the figure by the entity's scale, widened or narrowed by its
     *  body build. */
    @Override
    protected void m_7546_(ColonistEntity entity, PoseStack pose, float partialTickTime) {
        float s = entity.m_6134_();
        float w = entity.bodyBuild();
        // Only x and z take the build. For example, scale 1 and build 1.2 give a figure 1.2 wide
        // and 1 tall.
        pose.m_85841_(s * w, s, s * w);
    }

    private static HumanoidModel.ArmPose armPose(ItemStack held, boolean aggressive) {
        if (held.m_41619_()) return HumanoidModel.ArmPose.EMPTY;
        // A crossbow is aimed only when aggressive. A bow is held like any item unless aggressive.
        if (held.m_41720_() instanceof CrossbowItem) {
            return aggressive ? HumanoidModel.ArmPose.CROSSBOW_HOLD : HumanoidModel.ArmPose.ITEM;
        }
        if (held.m_41720_() instanceof BowItem && aggressive) {
            return HumanoidModel.ArmPose.BOW_AND_ARROW;
        }
        return HumanoidModel.ArmPose.ITEM;
    }

    /** Draws the lines facing the camera, centred, with the block ending at y
     *  and growing upward. */
    private void drawLines(PoseStack pose, MultiBufferSource buffers, int packedLight,
                           List<FormattedCharSequence> lines,
                           float y, float scale, int colour, float bgOpacity,
                           Font.DisplayMode mode) {
        Font font = this.m_114481_();
        // Balanced by the pop at the end, so the translate, rotate and scale stay local to this
        // label.
        pose.m_85836_();
        pose.m_85837_(0.0, y, 0.0);
        pose.m_252781_(this.f_114476_.m_253208_());
        // x and y are negated so the text faces the camera upright and unmirrored.
        pose.m_85841_(-scale, -scale, scale);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // A bgOpacity of 0 or less means no background. Otherwise the 0..1 result times 255
        // becomes the alpha byte; for example, 0.5 gives 127, that is 0x7F000000.
        int bg = bgOpacity <= 0 ? 0 : (int) (Minecraft.m_91087_().f_91066_.m_92141_(bgOpacity) * 255) << 24;
        int lineH = font.f_92710_ + 1;
        // Rows start above y. For example, three lines at font height 9 give lineH 10 and rows at
        // -30, -20 and -10, so the block ends at y.
        float y0 = -lines.size() * lineH;
        for (int i = 0; i < lines.size(); i++) {
            FormattedCharSequence line = lines.get(i);
            float x = -font.m_92724_(line) / 2f;
            font.m_272191_(line, x, y0 + i * lineH, colour, false, matrix, buffers, mode,
                    bg, mode == Font.DisplayMode.SEE_THROUGH ? 0xF000F0 : packedLight);
        }
        pose.m_85849_();
    }
}
