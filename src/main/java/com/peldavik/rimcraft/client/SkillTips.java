package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.net.ColonistStatusPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Hover tooltips for skill rows (the label shows the description, the rest shows XP toward the next level). */
final class SkillTips {
    private SkillTips() {}

    record Row(int y, ColonistStatusPacket.SkillLine line) {}

    /** The first row under the cursor gets its tooltip drawn. */
    static void render(GuiGraphics g, Font font, List<Row> rows, int x, int w, int mx, int my) {
        for (Row r : rows) {
            // Each row's hit box runs from y - 1 to y + 10, the same 11 px on either side. If rows
            // overlap, the earliest in the list wins.
            if (my < r.y() - 1 || my >= r.y() + 11 || mx < x || mx >= x + w) continue;
            List<FormattedCharSequence> lines = new ArrayList<>();
            ColonistStatusPacket.SkillLine l = r.line();
            // The first 78 px are the label column; anything right of it shows XP.
            if (mx < x + 78) {
                // Over the label: the skill + a wrapped blurb.
                lines.add(Component.m_237115_(l.key()).m_130940_(ChatFormatting.WHITE).m_7532_());
                lines.addAll(font.m_92923_(Component.m_237115_(l.key() + ".desc").m_130940_(ChatFormatting.GRAY), 220));
            } else if (l.level() >= 20) {
                lines.add(Component.m_237115_("rimcraft.skill.tip.max").m_7532_());
            } else {
                // Past the label: the raw XP fill toward the next level.
                int need = Math.round(Skills.xpForNext(l.level()));
                // Clamped so progress over 1 never shows more XP than needed or a negative
                // remainder. With need 1000 and progress 0.4567, this shows 457 and 543 left.
                int have = Math.min(need, Math.round(l.progress() * need));
                lines.add(Component.m_237110_("rimcraft.skill.tip.xp",
                        String.format("%,d", have), String.format("%,d", need)).m_7532_());
                lines.add(Component.m_237110_("rimcraft.skill.tip.left",
                        String.format("%,d", need - have), l.level() + 1).m_130940_(ChatFormatting.GRAY).m_7532_());
            }
            g.m_280245_(font, lines, mx, my);
            return;
        }
    }
}
