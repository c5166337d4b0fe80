package com.peldavik.rimcraft.health;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.registry.RimItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Doctor logic: place quality, bandage use and the shared tend action.
 */
public final class Tending {

    /** Base tended duration (ticks); while tended, injuries heal at 2x (Injuries.tickSecond). */
    public static final int TENDED_FOR = 6_000; // 5 min
    /** Self-bandaging cooldown (ticks). */
    public static final int SELF_EVERY = 1_200; // 1 min

    private Tending() {}

    /** Environment quality: indoors (no sky above) 1.0, outdoors 0.75. */
    public static float placeQuality(Level level, BlockPos pos) {
        // Only two values are returned. BandageItem treats quality >= 1 as indoors when it picks
        // the message.
        return level.m_45527_(pos.m_7494_()) ? 0.75f : 1.0f;
    }

    /** Heal from one bandage: the Medicine level, at least 1. */
    public static float bandageHeal(int medicine) {
        // Medicine 0 still heals 1; medicine 7 heals 7.
        return Math.max(1f, medicine);
    }

    /** Consumes a bandage from the container. True if one was used, false if there are none. */
    public static boolean useBandage(Container container) {
        // Takes one item from the first bandage slot found, scanning slots in order.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_150930_(RimItems.BANDAGE.get())) {
                stack.m_41774_(1);
                container.m_6596_();
                return true;
            }
        }
        return false;
    }

    /** Total bandages in the container (items, without consuming anything). */
    public static int bandages(Container container) {
        int count = 0;
        // Counts items across every bandage stack, not slots.
        for (int i = 0; i < container.m_6643_(); i++)
            if (container.m_8020_(i).m_150930_(RimItems.BANDAGE.get())) count += container.m_8020_(i).m_41613_();
        return count;
    }

    /**
     * Tends a patient: sets the tended time and heals. quality: Tending.placeQuality.
     * inspired: doubles the tended time and heals 40% of max health.
     */
    public static float tend(ColonistEntity patient, int medicine, float quality, boolean bandage, boolean inspired) {
        // Duration example, assuming Skills.factor returns 1: outdoors 6000 * 0.75 is 4500 ticks,
        // and 9000 when inspired.
        patient.tendedUntil = patient.f_19797_
                + Math.round(TENDED_FOR * Skills.factor(medicine) * quality * (inspired ? 2f : 1f));
        // Float division keeps fractions: medicine 5 indoors heals 1 + 1 = 2, and 7 with a
        // bandage. Inspired ignores medicine and quality for the heal.
        float heal = inspired ? patient.m_21233_() * 0.4f : (1.0f + medicine / 5.0f) * quality;
        if (bandage) heal += bandageHeal(medicine);
        patient.m_5634_(heal);
        hearts(patient);
        return heal;
    }

    public static void hearts(LivingEntity e) {
        // Particles are sent only from a server level; on the client this does nothing.
        if (e.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123750_, e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_(), 3, 0.3, 0.2, 0.3, 0);
        }
    }
}
