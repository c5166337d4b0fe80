/*
 * Handles bandage swings on the server. A 3.5-block ray from the player's eye looks for an entity.
 * If it hits a downed colonist, playerTend tends them using the player's Medicine level and the
 * place quality, then records a memory, queues a thank-you and tells the player. If the ray hits
 * nothing, the player bandages themselves, limited by a cooldown and a full-health check. In
 * creative mode no bandage is used up.
 */
package com.peldavik.rimcraft.item;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.PlayerSkills;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.health.Tending;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Bandage: swing in the air to bandage yourself (heals the Medicine level, at least 1 HP; 60s cooldown, learns
 * Medicine); swing at a downed colonist nearby to tend them (quality by location).
 */
public class BandageItem extends Item {

    public BandageItem(Item.Properties props) { super(props); }

    /** Swing: tends a downed colonist in reach, otherwise bandages yourself. */
    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity who) {
        if (!(who instanceof ServerPlayer player) || who.m_9236_().f_46443_) return false;

        // Did you hit someone? Try tending them.
        Vec3 eye = player.m_146892_();
        // End of the ray, 3.5 blocks along the look direction.
        Vec3 to = eye.m_82549_(player.m_20154_().m_82490_(3.5));
        // The search box around the ray is grown by 1 block, and the squared-distance limit of
        // 12.25 drops any hit beyond 3.5 blocks.
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, to, new AABB(eye, to).m_82400_(1.0),
                Entity::m_6087_, 3.5 * 3.5);
        if (hit != null) {
            // Any hit entity ends the swing, even if it is not a downed colonist, so aiming at an
            // entity never bandages yourself.
            if (hit.m_82443_() instanceof ColonistEntity colonist && colonist.isDowned()) playerTend(player, colonist);
            return false;
        }

        // Self-bandaging.
        if (player.m_36335_().m_41519_(this)) return false;
        // At full health this returns before a bandage is used or the cooldown starts.
        if (player.m_21223_() >= player.m_21233_()) return false;
        int medicine = PlayerSkills.level(player, Skills.Skill.MEDICINE);

        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        // Heal is max(1, Medicine): level 0 heals 1 HP, level 4 heals 4.
        player.m_5634_(Tending.bandageHeal(medicine));
        Tending.hearts(player);
        player.m_36335_().m_41524_(this, Tending.SELF_EVERY); // 1 min
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12642_, SoundSource.PLAYERS,
                0.8f, 1.2f);
        PlayerSkills.learn(player, Skills.Skill.MEDICINE, 60f);
        player.m_5661_(Component.m_237115_("rimcraft.bandage.self"), true);
        return false;
    }

    /** Tending a downed colonist within 6 blocks. */
    public static void playerTend(ServerPlayer player, ColonistEntity colonist) {
        // The limit 36 is squared distance, so 6 blocks. Both checks run again here because this
        // public method can be called on its own.
        if (!colonist.isDowned() || player.m_20280_(colonist) > 36) return;
        // An already-tended patient costs no bandage and gives no skill.
        if (colonist.isTended()) {
            player.m_5661_(Component.m_237110_("rimcraft.tend.already", colonist.m_7755_()).m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        int medicine = PlayerSkills.level(player, Skills.Skill.MEDICINE);
        float quality = Tending.placeQuality(colonist.m_9236_(), colonist.m_20183_());
        // Survival uses up a bandage; creative only needs one in the inventory.
        boolean bandage = !player.m_150110_().f_35937_
                ? Tending.useBandage(player.m_150109_())
                : Tending.bandages(player.m_150109_()) > 0;

        // Not inspired, so heal = (1 + medicine/5) * quality, plus the bandage heal. For example,
        // Medicine 5 outdoors with a bandage gives (1+1)*0.75 + 5 = 6.5.
        Tending.tend(colonist, medicine, quality, bandage, false);
        PlayerSkills.learn(player, Skills.Skill.MEDICINE, 200f); // tending others teaches more than self-bandaging

        // Social memory and a thank-you reply.
        colonist.thoughts.gainMemory("rimcraft:was_tended", 0, player.m_20148_(), player.m_7755_().getString());
        colonist.interactions.queueReply("tend_thanks", player, 40);
        colonist.m_9236_().m_5594_(null, colonist.m_20183_(), SoundEvents.f_12642_, SoundSource.PLAYERS,
                0.8f, 1.2f);
        String key = bandage ? "rimcraft.tend.done_bandage" : "rimcraft.tend.done";
        // placeQuality returns only 1.0 or 0.75, so quality >= 1 means indoors.
        player.m_5661_(Component.m_237110_(key, colonist.m_7755_(),
                Component.m_237115_(quality >= 1f ? "rimcraft.tend.indoors" : "rimcraft.tend.outdoors")), true);
    }

    @Override
    public void m_7373_(ItemStack s, @Nullable Level l, List<Component> lines, TooltipFlag f) {
        // Adds one grey tooltip line.
        lines.add(Component.m_237115_("rimcraft.bandage.tip").m_130940_(ChatFormatting.GRAY));
    }
}
