/*
 * Defines the orders a player can give a colonist and carries each one out in apply, which edits
 * the colonist's combat or work state and usually makes the colonist bark a dialogue line. The
 * CHOP, HAUL, FISH, COOK, BUILD, MINE, FARM and SOLDIER on-orders release the colonist from draft
 * first and zero that job's timers. The DOCTOR, FIREFIGHT, BED_REST and CRAFT pairs only set or
 * clear their flag. OrderPacket decodes an Order and calls apply once for each colonist in range.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.combat.HostilityResponse;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.item.BandageItem;
import com.peldavik.rimcraft.menu.ColonistMenu;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public enum Order {
    DRAFT, RELEASE, FOLLOW, HOLD, GOTO, HOSTILITY, TALK, OPEN_MENU,
    CHOP_ON, CHOP_OFF, HAUL_ON, HAUL_OFF, DOCTOR_ON, DOCTOR_OFF,
    FISH_ON, FISH_OFF, COOK_ON, COOK_OFF,
    BUILD_ON, BUILD_OFF, MINE_ON, MINE_OFF, FARM_ON, FARM_OFF,
    SOLDIER_ON, SOLDIER_OFF,
    FIREFIGHT_ON, FIREFIGHT_OFF,
    BED_REST_ON, BED_REST_OFF,
    TEND, CRAFT_ON, CRAFT_OFF;

    /** Max distance to issue an order at. */
    public static final double RANGE = 128.0;

    /**
     * pos is used only by GOTO, CHOP_ON and FISH_ON, and every other order ignores it.
     */
    public void apply(ServerPlayer player, ColonistEntity c, @Nullable BlockPos pos) {
        switch (this) {
            // DRAFT and HOLD both draft the colonist to hold its own current position, and neither
            // barks.
            case DRAFT, HOLD -> c.combat.draftHold(c.m_20183_());
            case RELEASE -> c.combat.release();
            case FOLLOW -> { c.combat.draftFollow(player); Dialogue.bark(c, "order_ok", 60); }
            case GOTO -> {
                // A GOTO with no target does nothing at all, not even a bark.
                if (pos == null) return;
                c.combat.draftHold(pos);
                Dialogue.bark(c, "order_ok", 60);
            }
            // Each HOSTILITY order steps the response once through next(), so repeated orders
            // cycle through the responses.
            case HOSTILITY -> c.combat.response = c.combat.response.next();
            case TALK -> c.greet(player);
            case OPEN_MENU -> ColonistMenu.open(player, c, true);
            case CHOP_ON -> {
                c.combat.release();
                c.work.chop = true;
                // Without a target, the colonist's own position becomes the chop centre; either
                // one is passed through m_7949_() before it is stored.
                c.work.chopCenter = (pos != null ? pos : c.m_20183_()).m_7949_();
                c.work.nextChopSearch = 0;
                Dialogue.bark(c, "order_chop", 60);
            }
            case CHOP_OFF -> { c.work.chop = false; Dialogue.bark(c, "order_ok", 60); }
            case HAUL_ON -> { c.combat.release(); c.work.haul = true; c.work.nextHaulSearch = 0; Dialogue.bark(c, "order_ok", 60); }
            case HAUL_OFF -> { c.work.haul = false; Dialogue.bark(c, "order_ok", 60); }
            case DOCTOR_ON, DOCTOR_OFF -> { c.work.doctor = this == DOCTOR_ON; Dialogue.bark(c, "order_ok", 60); }
            case FISH_ON -> {
                c.combat.release();
                c.work.fish = true;
                c.work.fishCenter = (pos != null ? pos : c.m_20183_()).m_7949_();
                c.work.nextFishTry = 0;
                Dialogue.bark(c, "order_fish", 60);
            }
            case FISH_OFF -> { c.work.fish = false; Dialogue.bark(c, "order_ok", 60); }
            case COOK_ON -> { c.combat.release(); c.work.cook = true; c.work.nextCookTry = 0; Dialogue.bark(c, "order_cook", 60); }
            case COOK_OFF -> { c.work.cook = false; Dialogue.bark(c, "order_ok", 60); }
            case BUILD_ON, MINE_ON, FARM_ON -> {
                c.combat.release();
                if (this == BUILD_ON) c.work.build = true;
                if (this == MINE_ON) c.work.mine = true;
                if (this == FARM_ON) c.work.farm = true;
                // All three timers are zeroed whichever of the three jobs was switched on.
                c.work.nextBuildTry = c.work.nextMineTry = c.work.nextFarmTry = 0;
                Dialogue.bark(c, this == BUILD_ON ? "order_build" : this == MINE_ON ? "order_mine" : "order_farm", 60);
            }
            case SOLDIER_ON -> {
                c.combat.release();
                c.work.soldier = true;
                c.work.nextWeaponTry = c.work.nextPatrol = 0;
                // A colonist whose response is IGNORE or FLEE is switched to ATTACK when made a
                // soldier, and any other response is kept.
                if (c.combat.response == HostilityResponse.IGNORE
                        || c.combat.response == HostilityResponse.FLEE) {
                    c.combat.response = HostilityResponse.ATTACK;
                }
                Dialogue.bark(c, "order_soldier", 60);
            }
            case SOLDIER_OFF -> { c.work.soldier = false; Dialogue.bark(c, "order_ok", 60); }
            case FIREFIGHT_ON, FIREFIGHT_OFF -> { c.work.firefight = this == FIREFIGHT_ON; Dialogue.bark(c, "order_ok", 60); }
            case BED_REST_ON, BED_REST_OFF -> { c.work.bedRest = this == BED_REST_ON; Dialogue.bark(c, "order_ok", 60); }
            // TEND goes through BandageItem.playerTend, adds no bark here and leaves the work
            // flags alone.
            case TEND -> { BandageItem.playerTend(player, c); }
            case CRAFT_ON, CRAFT_OFF -> { c.work.craft = this == CRAFT_ON; Dialogue.bark(c, "order_ok", 60); }
            // Each OFF order clears only its own flag and, unlike the ON orders, leaves the timers
            // and draft state untouched.
            case BUILD_OFF, MINE_OFF, FARM_OFF -> {
                if (this == BUILD_OFF) c.work.build = false;
                if (this == MINE_OFF) c.work.mine = false;
                if (this == FARM_OFF) c.work.farm = false;
                Dialogue.bark(c, "order_ok", 60);
            }
        }
    }
}
