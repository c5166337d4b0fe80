package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.rooms.RoomReport;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Client-side: after a room check, we briefly draw red particles where the room breaks
 * (leak) and purple ones where it is too dark (light). They blink and disappear after ~20 seconds.
 */
@Mod.EventBusSubscriber(modid = "rimcraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RoomHighlight {

    private RoomHighlight() {}

    private static final DustParticleOptions LEAK =
            new DustParticleOptions(new Vector3f(1.0f, 0.15f, 0.1f), 1.5f); // red
    private static final DustParticleOptions DARK =
            new DustParticleOptions(new Vector3f(0.55f, 0.2f, 0.85f), 1.0f); // purple

    private static BlockPos leak;
    private static final List<BlockPos> dark = new ArrayList<>();
    private static int ticksLeft;

    /** Shows the latest check (replaces the previous one). */
    public static void show(RoomReport r) {
        // leak may be null. In that case only the dark marks show.
        leak = r.leakPos;
        dark.clear();
        dark.addAll(r.darkPositions);
        // 400 ticks is 20 seconds at 20 ticks per second.
        ticksLeft = 400;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Counting only in the END phase makes the timer drop once per tick.
        if (event.phase != TickEvent.Phase.END || ticksLeft <= 0) return;
        // The timer counts down before the level check, so it still runs out while no level is
        // loaded.
        ticksLeft--;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Every 5th tick gives 80 bursts over 400 ticks.
        if (level == null || ticksLeft % 5 != 0) return; // every 5th tick
        if (leak != null) {
            for (int i = 0; i < 6; i++) {
                // Six particles per burst, scattered over the leak block.
                level.m_7106_(LEAK, leak.m_123341_() + level.f_46441_.m_188500_(),
                        leak.m_123342_() + level.f_46441_.m_188500_(),
                        leak.m_123343_() + level.f_46441_.m_188500_(), 0, 0, 0);
            }
        }
        for (BlockPos p : dark) {
            // One particle per dark block, at the block center and 0.15 above its floor.
            level.m_7106_(DARK, p.m_123341_() + 0.5, p.m_123342_() + 0.15,
                    p.m_123343_() + 0.5, 0, 0, 0);
        }
    }
}
