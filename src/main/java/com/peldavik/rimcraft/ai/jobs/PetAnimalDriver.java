/*
 * Runs a pet-the-animal joy job. The pawn walks to the target entity, then stands by it for 200 to
 * 399 ticks while both face each other, swinging and spawning particles and gaining joy each tick.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedJoy;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class PetAnimalDriver extends JobDriver {
    public PetAnimalDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    /**
     * The animal is re-resolved from its UUID on every call, so a despawned animal reads as null.
     */
    @Nullable
    private Entity animal() {
        return job.targetEntity != null && pawn.m_9236_() instanceof ServerLevel sl
                ? sl.m_8791_(job.targetEntity) : null;
    }

    @Override
    protected List<Toil> makeToils() {
        int duration = 200 + pawn.m_217043_().m_188503_(200); // 10–20 seconds
        return List.of(
            Toils.gotoEntity(pawn, this::animal, 1.8, 0.6),
            new Toil("pet").onInit(() -> {
                Entity a = animal();
                if (a != null) Dialogue.bark(pawn, "pet_animal", 1200, a.m_7755_());
            }).onTick(t -> {
                Entity a = animal();
                // 3.5 × 3.5 = 12.25 is compared with a squared distance, so the toil ends once the
                // animal strays past 3.5 blocks.
                if (a == null || !a.m_6084_() || pawn.m_20280_(a) > 3.5 * 3.5) return Toil.Status.DONE;
                pawn.m_21563_().m_24960_(a, 30f, 30f);
                // Halting the mob's navigation every tick keeps it standing beside the pawn.
                if (a instanceof Mob m) { m.m_21573_().m_26573_(); m.m_21563_().m_24960_(pawn, 30f, 30f); }
                if (t % 20 == 0) pawn.m_6674_(InteractionHand.MAIN_HAND);
                if (t % 40 == 0 && pawn.m_9236_() instanceof ServerLevel sl)
                    sl.m_8767_(ParticleTypes.f_123750_, a.m_20185_(), a.m_20186_() + a.m_20206_() + 0.3,
                            a.m_20189_(), 1, 0.2, 0.1, 0.2, 0);
                NeedJoy joy = pawn.needs.joy();
                if (joy == null) return Toil.Status.DONE;
                // At 0.000396 per tick, a 200-tick pet adds about 0.079 joy and a 399-tick one
                // about 0.158.
                joy.gainJoy(0.00039600002f, job.joyKind);
                return t >= duration || joy.level() >= 0.99f ? Toil.Status.DONE : Toil.Status.CONTINUE;
            }));
    }
}
