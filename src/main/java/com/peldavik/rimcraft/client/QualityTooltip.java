/*
 * Adds one grey line to tooltips of stacks that ItemQuality.of reports a quality for, showing the
 * quality label and its bonus as a signed percentage just under the item name.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.work.ItemQuality;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Adds a quality line to the tooltip of any item that has a quality. */
@Mod.EventBusSubscriber(modid = "rimcraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QualityTooltip {

    private QualityTooltip() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemQuality.Q q = ItemQuality.of(event.getItemStack());
        if (q == null) return;
        // Fractional bonus to whole percent: 0.15 gives 15, shown as "+15%"; negatives carry their
        // own minus sign and zero shows "0%".
        int pct = Math.round(q.bonus * 100.0F);
        Component line = Component.m_237110_("rimcraft.quality.line",
                q.label(), (pct > 0 ? "+" : "") + pct + "%")
                .m_130940_(net.minecraft.ChatFormatting.GRAY);
        // Inserting at Math.min(1, size) puts the line after the name, or at index 0 if the list
        // is empty.
        List<Component> lines = event.getToolTip();
        // Right below the item name (first line).
        lines.add(Math.min(1, lines.size()), line);
    }
}
