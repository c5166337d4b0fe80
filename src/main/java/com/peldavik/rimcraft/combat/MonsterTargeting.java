/*
 * Gives hostile monsters a goal that hunts colonists, added as each qualifying mob joins a level.
 * onJoin filters out non-enemies, neutral mobs and the excluded mob kinds, skips mobs that already
 * have the goal, then installs HuntColonistsGoal.
 */
package com.peldavik.rimcraft.combat;

import com.peldavik.rimcraft.entity.ColonistEntity;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Makes hostile monsters hunt colonists as prey.
 */
public final class MonsterTargeting {

    private MonsterTargeting() {}

    public static class HuntColonistsGoal extends NearestAttackableTargetGoal<ColonistEntity> {
        public HuntColonistsGoal(Mob mob) {
            // The 10 is the random interval between target searches, true requires line of sight,
            // and false means no reachable path is needed; downed colonists are never picked.
            super(mob, ColonistEntity.class, 10, true, false,
                    t -> !(t instanceof ColonistEntity c && c.isDowned())
                            // Spiders only hunt in the dark; cave spiders
                            // always hunt.
                            && (!(mob instanceof Spider) || mob instanceof CaveSpider
                            || mob.m_213856_() < 0.5f));
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Mob mob) || !(mob instanceof Enemy)
                || mob instanceof NeutralMob) return;
        // Piglins, hoglins, zoglins and wardens keep their own targeting.
        if (mob instanceof AbstractPiglin || mob instanceof Hoglin || mob instanceof Zoglin
                || mob instanceof Warden) return;
        // A mob can join a level more than once, so an existing HuntColonistsGoal is looked for
        // first to avoid stacking duplicates.
        for (WrappedGoal g : mob.f_21346_.m_148105_())
            if (g.m_26015_() instanceof HuntColonistsGoal) return;
        // Added at priority 2, where a lower number ranks higher.
        mob.f_21346_.m_25352_(2, new HuntColonistsGoal(mob));
    }
}
