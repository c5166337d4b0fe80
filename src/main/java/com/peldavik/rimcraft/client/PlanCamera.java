/*
 * Runs a free-flying plan camera on the client. enter spawns a marker entity ten blocks behind and
 * above the player, saves the current camera type, switches to first person, opens PlanScreen and
 * sends a sync packet. On each client tick while a PlanScreen stays open, onClientTick reads the
 * movement keys plus raw Q and R, moves the marker inside a box around the player, and sends a
 * sync again every 40 ticks. onRenderTick applies the shared yaw and pitch every frame. If the
 * player, the level or the screen is lost, the tick calls exit, which restores the player view and
 * the saved camera type.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.net.PlanPacket;
import com.peldavik.rimcraft.net.RimNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Plan mode camera: a marker entity used as the camera, placed behind and
 * above the player and flown with the movement keys while the plan screen
 * is open. It stays within a limited distance of the player.
 */
@Mod.EventBusSubscriber(modid = "rimcraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PlanCamera {

    /**
     * Default downward tilt in degrees, applied when the camera is placed and again on every
     * enter.
     */
    public static final float PITCH = 45f;
    /**
     * While set, onClientTick ignores movement and turning keys and only holds the camera still
     * and keeps the periodic sync going.
     */
    public static boolean typing;
    /**
     * Largest horizontal distance, in blocks, between the camera and the player; height is limited
     * separately.
     */
    private static final double MAX_DIST = 128;

    /**
     * Non-null exactly while plan mode is active: active() reads it, and enter and exit use it as
     * their guard.
     */
    @Nullable private static Marker cam;
    /**
     * Camera type in use before enter, restored and cleared by exit.
     */
    @Nullable private static CameraType savedType;
    /**
     * Yaw in degrees, shared by mouse look, Q/R turning and the per-frame render update.
     */
    private static float yaw = 0f;
    /**
     * Turns the camera by a mouse movement; pitch is kept between 5 and 89
     * degrees.
     */
    public static void look(double dx, double dy) {
        // Half a degree per unit of mouse movement, e.g. dx 10 turns 5 degrees; pitch 45 with dy
        // 200 gives 145, clamped to 89.
        yaw += (float) dx * 0.5f;
        pitch = Math.max(5f, Math.min(89f, pitch + (float) dy * 0.5f));
    }


    private PlanCamera() {}

    /**
     * Starts at PITCH; look changes it and enter resets it.
     */
    private static float pitch = PITCH;

    public static boolean active() {
        return cam != null;
    }

    public static void enter() {
        Minecraft mc = Minecraft.m_91087_();
        // Returns without effect if already active, so a second call never spawns a second marker.
        if (mc.f_91073_ == null || mc.f_91074_ == null || cam != null) {
            return;
        }
        Player p = mc.f_91074_;

        // The camera starts out facing the same way as the player.
        yaw = p.m_146908_();
        pitch = PITCH;
        Marker m = new Marker(EntityType.f_147036_, mc.f_91073_);
        // A horizontal direction from yaw, scaled by -10, puts the marker ten blocks behind the
        // player and ten above eye height.
        Vec3 back = Vec3.m_82498_(0, yaw).m_82490_(-10);
        m.m_6034_(p.m_20185_() + back.f_82479_, p.m_20188_() + 10, p.m_20189_() + back.f_82481_);
        m.m_146922_(yaw);
        m.m_146926_(PITCH);
        // The second set of position and rotation fields is made equal to the current values, as
        // every tick does before a move, so both sets start out matching.
        m.f_19854_ = m.m_20185_();
        m.f_19855_ = m.m_20186_();
        m.f_19856_ = m.m_20189_();
        m.f_19859_ = yaw;
        m.f_19860_ = PITCH;
        cam = m;
        // Saved before forcing first person, so exit can put the player's view mode back.
        savedType = mc.f_91066_.m_92176_();
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        mc.m_91118_(m);
        mc.m_91152_(new PlanScreen());

        // Syncs with the server at once; the tick repeats this every 40 ticks.
        RimNetwork.toServer(PlanPacket.sync());
    }

    public static void exit() {
        exit(true);
    }

    /**
     * Clears cam first, so a repeated call returns at once; with closeScreen false the current
     * screen is left as it is.
     */
    public static void exit(boolean closeScreen) {
        Minecraft mc = Minecraft.m_91087_();
        if (cam == null) {
            return;
        }
        cam = null;
        if (mc.f_91074_ != null) {
            mc.m_91118_(mc.f_91074_);
        }
        if (savedType != null) {
            mc.f_91066_.m_92157_(savedType);
        }
        savedType = null;
        // Only a PlanScreen is closed, so any other screen that is now open stays.
        if (closeScreen && mc.f_91080_ instanceof PlanScreen) {
            mc.m_91152_(null);
        }
    }

    public static float yaw() {
        return yaw;
    }

    /**
     * Polls the window's key state directly; a mapping bound to anything other than a keyboard key
     * always reads as not held.
     */
    private static boolean down(KeyMapping k) {
        Minecraft mc = Minecraft.m_91087_();
        InputConstants.Key key = k.getKey();
        return key.m_84868_() == InputConstants.Type.KEYSYM
                && InputConstants.m_84830_(mc.m_91268_().m_85439_(),
                key.m_84873_());
    }

    /**
     * For fixed keys that have no KeyMapping.
     */
    private static boolean rawDown(int glfwKey) {
        return InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), glfwKey);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at END, and only while plan mode is active.
        if (event.phase != TickEvent.Phase.END || cam == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Leaves plan mode when the screen is no longer a PlanScreen or the client level is no
        // longer the one the marker was made in.
        if (mc.f_91074_ == null || mc.f_91073_ == null
                || !(mc.f_91080_ instanceof PlanScreen) || cam.m_9236_() != mc.f_91073_) {
            exit();
            return;
        }
        // While typing, the current position is copied into the second set of fields so the camera
        // stands still, and the sync keeps running.
        if (typing) {

            cam.f_19854_ = cam.m_20185_();
            cam.f_19855_ = cam.m_20186_();
            cam.f_19856_ = cam.m_20189_();
            cam.f_19859_ = yaw;
            if (mc.f_91074_.f_19797_ % 40 == 0) {
                RimNetwork.toServer(PlanPacket.sync());
            }
            return;
        }

        Options o = mc.f_91066_;
        // Blocks per tick: 1.6 while the f_92091_ mapping is held, otherwise 0.6.
        double speed = down(o.f_92091_) ? 1.6 : 0.6;
        // Each axis is -1, 0 or 1, and opposite keys cancel out.
        double fwd = (down(o.f_92085_) ? 1d : 0) - (down(o.f_92087_) ? 1d : 0);
        double side = (down(o.f_92088_) ? 1d : 0) - (down(o.f_92086_) ? 1d : 0);
        double up = (down(o.f_92089_) ? 1d : 0) - (down(o.f_92090_) ? 1d : 0);
        float turn = (rawDown(GLFW.GLFW_KEY_R) ? 1f : 0f)
                - (rawDown(GLFW.GLFW_KEY_Q) ? 1f : 0f);

        // The second set of fields is copied before the move.
        cam.f_19854_ = cam.m_20185_();
        cam.f_19855_ = cam.m_20186_();
        cam.f_19856_ = cam.m_20189_();
        cam.f_19859_ = yaw;
        cam.f_19860_ = pitch;
        yaw += turn * 4f;
        double rad = Math.toRadians(yaw);

        // Forward and right vectors from yaw: at yaw 0, forward is +z and right is -x; at yaw 90,
        // forward is -x and right is -z. Diagonal input is not normalised, so forward plus side
        // moves about 1.41 times speed.
        double fx = -Math.sin(rad);
        double fz = Math.cos(rad);
        double rx = -Math.cos(rad);
        double rz = -Math.sin(rad);
        double x = cam.m_20185_() + (fx * fwd + rx * side) * speed;
        double z = cam.m_20189_() + (fz * fwd + rz * side) * speed;
        double y = cam.m_20186_() + up * speed;

        Player p = mc.f_91074_;
        // Horizontal clamp keeps the direction: with the player at the origin, a target at x 150
        // becomes x 128.
        double dx = x - p.m_20185_(), dz = z - p.m_20189_();
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d > MAX_DIST) {
            x = p.m_20185_() + dx / d * MAX_DIST;
            z = p.m_20189_() + dz / d * MAX_DIST;
        }
        // Height stays between 32 blocks below and 64 above the player, and never lower than two
        // above the level's minimum height; the floor applies last.
        y = Math.max(p.m_20186_() - 32, Math.min(p.m_20186_() + 64, y));
        y = Math.max(mc.f_91073_.m_141937_() + 2, y);

        double cx = cam.m_20185_();
        double cy = cam.m_20186_();
        double cz = cam.m_20189_();
        // Each axis is tried in turn (x, then z, then y) against the coordinates already accepted,
        // so a blocked axis stops while the others still slide. If the current spot is already
        // blocked, the whole target is taken so the camera can move out.
        if (free(mc, cx, cy, cz)) {
            if (free(mc, x, cy, cz)) {
                cx = x;
            }
            if (free(mc, cx, cy, z)) {
                cz = z;
            }
            if (free(mc, cx, y, cz)) {
                cy = y;
            }
        } else {
            cx = x;
            cy = y;
            cz = z;
        }
        cam.m_6034_(cx, cy, cz);
        cam.m_146922_(yaw);
        cam.m_146926_(pitch);

        if (mc.f_91074_.f_19797_ % 40 == 0) {
            RimNetwork.toServer(PlanPacket.sync());
        }
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // At the start of every frame, yaw and pitch are set on the marker and copied into the
        // second set of rotation fields, so a mouse turn shows at once instead of waiting for the
        // next tick.
        if (event.phase != TickEvent.Phase.START || cam == null) {
            return;
        }
        cam.m_146922_(yaw);
        cam.m_146926_(pitch);
        cam.f_19859_ = yaw;
        cam.f_19860_ = pitch;
    }

    /**
     * Tests a 0.6-block cube centred on the point; with no level, every point counts as free.
     */
    private static boolean free(Minecraft mc, double x, double y, double z) {
        return mc.f_91073_ == null
                || mc.f_91073_.m_45772_(
                new AABB(x - 0.3, y - 0.3, z - 0.3, x + 0.3, y + 0.3, z + 0.3));
    }

    /**
     * A world-space ray from the camera through the mouse, returned as
     * {origin, unitDirection}.
     */
    public static Vec3[] ray(double mouseX, double mouseY,
                             int guiWidth, int guiHeight) {
        // Builds the camera basis (forward, right, and up from right cross forward), then maps the
        // mouse to -1..1 on each axis with y flipped. Those values are scaled by tan(fov/2), and x
        // also by the window aspect ratio. A mouse at the centre gives forward itself; at the
        // right edge it gives forward plus right times tanHalf times aspect.
        Minecraft mc = Minecraft.m_91087_();
        Camera camera = mc.f_91063_.m_109153_();
        Vec3 start = camera.m_90583_();

        float pitch = camera.m_90589_();
        float yRot = camera.m_90590_();

        Vec3 forward = Vec3.m_82498_(pitch, yRot);
        Vec3 right = Vec3.m_82498_(0, yRot + 90);
        Vec3 up = right.m_82537_(forward).m_82541_();

        double fov = Math.toRadians(mc.f_91066_.m_231837_().m_231551_());
        double tanHalf = Math.tan(fov / 2);
        // Dividing by at least 1 keeps a zero window height from dividing by zero.
        double aspect = (double) mc.m_91268_().m_85441_()
                / Math.max(1, mc.m_91268_().m_85442_());
        double nx = 2.0 * mouseX / guiWidth - 1;
        double ny = 1 - 2.0 * mouseY / guiHeight;
        Vec3 dir = forward
                .m_82549_(right.m_82490_(nx * tanHalf * aspect))
                .m_82549_(up.m_82490_(ny * tanHalf))
                .m_82541_();
        return new Vec3[]{start, dir};
    }
}
