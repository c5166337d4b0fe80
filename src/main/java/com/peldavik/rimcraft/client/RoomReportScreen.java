/*
 * Shows an inspector panel for one RoomReport. Init sizes the panel from whether the room is
 * enclosed and how many checks it has, centres it and places a Done button at its foot. Render
 * lays rows top to bottom by advancing a running y. An unenclosed room shows only its leak reason.
 * An enclosed one shows its role name, a coloured verdict, five stat rows, a composition line and
 * the checklist.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.rooms.RoomReport;
import com.peldavik.rimcraft.rooms.RoomRole;
import com.peldavik.rimcraft.rooms.RoomStats;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/**
 * The room inspector: shows what a room is (Bedroom / etc.) and its stats,
 * plus the checklist vs. its proper role.
 */
public class RoomReportScreen extends Screen {
    /**
     * Fixed panel width; text wraps at W - 20 to leave a 10 px margin on each side.
     */
    private static final int W = 270;
    private final RoomReport r;
    private int left, top, h;

    public RoomReportScreen(RoomReport report) {
        super(Component.m_237115_("rimcraft.room.title"));
        this.r = report;
    }

    @Override
    protected void m_7856_() {
        // Example: an enclosed room with 3 checks gets 164 + 33 = 197 px. The 11 px per check
        // matches the checklist row step in render, so rows added elsewhere need a larger base.
        h = r.enclosed() ? 164 + 11 * r.checks.size() : 96;   // tall enough for name + stats + the checklist
        left = (f_96543_ - W) / 2;
        // Clamped to 4 so a panel taller than the screen starts near the top rather than at a
        // negative y.
        top = Math.max(4, (f_96544_ - h) / 2);
        // Centred horizontally, with its top 26 px above the panel bottom, so it stays inside the
        // computed height.
        m_142416_(Button.m_253074_(Component.m_237115_("rimcraft.ui.done"), b -> m_7379_())
                .m_252987_(left + (W - 80) / 2, top + h - 26, 80, 20).m_253136_());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);
        Ui.panel(g, left, top, W, h);
        int x = left + 10, y = top + 8;

        // Title.
        g.m_280614_(f_96547_, f_96539_, x, y, 0xFF404040, false);
        y += 14;

        if (!r.enclosed()) {
            // Any leak kind other than OPENING or TOO_BIG gets the not_air message; a missing leak
            // position prints as "?".
            MutableComponent why = switch (r.leak) {
                case OPENING -> Component.m_237110_("rimcraft.room.leak.opening",
                        r.leakPos == null ? "?" : r.leakPos.m_123344_());
                case TOO_BIG -> Component.m_237110_("rimcraft.room.leak.too_big", 4096);
                default -> Component.m_237115_("rimcraft.room.leak.not_air");
            };
            for (FormattedCharSequence line : f_96547_.m_92923_(why, W - 20)) {
                g.m_280649_(f_96547_, line, x, y, 0xFFC03030, false);
                y += 10;
            }
            // The superclass render still runs on this early-return path, so the Done button also
            // shows for unenclosed rooms.
            super.m_88315_(g, mouseX, mouseY, partial);
            return;
        }

        // The room's role name (Bedroom / etc.) + a one-line verdict on its proper role.
        Component roleName = Component.m_237115_(r.role.langKey());
        g.m_280614_(f_96547_, roleName, x, y, 0xFF2050A0, false);
        y += 12;
        Component verdict;
        int verdictColor;
        // NONE is tested before proper(), so a room without a role always gets the amber no_role
        // line.
        if (r.role == RoomRole.NONE) {
            verdict = Component.m_237115_("rimcraft.room.no_role");
            verdictColor = 0xFFB08A10;
        } else if (r.proper()) {
            verdict = Component.m_237110_("rimcraft.room.proper", roleName);
            verdictColor = 0xFF3F9E3F;
        } else {
            verdict = Component.m_237110_("rimcraft.room.not_proper", roleName);
            verdictColor = 0xFFC03030;
        }
        for (FormattedCharSequence line : f_96547_.m_92923_(verdict, W - 20)) {
            g.m_280649_(f_96547_, line, x, y, verdictColor, false);
            y += 10;
        }
        y += 4;

        // Stat rows: stat name, value, stage qualifier.
        y = stat(g, x, y, "impressiveness", String.format("%.0f", r.impressiveness), RoomStats.impressivenessKey(r.impressiveness));
        y = stat(g, x, y, "space", String.format("%.0f", r.space), RoomStats.spaceKey(r.space));
        y = stat(g, x, y, "wealth", String.format("%.0f", r.wealth), RoomStats.wealthKey(r.wealth));
        y = stat(g, x, y, "beauty", String.format("%.1f", r.beauty), RoomStats.beautyKey(r.beauty));
        y = stat(g, x, y, "cleanliness", String.format("%.2f", r.cleanliness), RoomStats.cleanlinessKey(r.cleanliness));

        // Room composition: floor cells, doors, beds and average light.
        Component info = Component.m_237110_("rimcraft.room.info",
                r.floorCells, r.doors, r.beds, String.format("%.1f", r.avgLight));
        g.m_280614_(f_96547_, info, x, y, 0xFF707070, false);
        y += 14;

        // Checklist: pass green / required failure red / optional failure amber.
        for (RoomReport.Check c : r.checks) {
            String mark = c.pass() ? "\u2714" : "\u2718";
            // A passing check is green whether or not it is required; only failures are split by
            // required.
            int col = c.pass() ? 0xFF3F9E3F : (c.required() ? 0xFFC03030 : 0xFFB08A10);
            g.m_280056_(f_96547_, mark, x, y, col, false);
            // An empty detail is shown as a dash so the translated line still has a visible
            // argument.
            String detail = c.detail().isEmpty() ? "-" : c.detail();
            g.m_280614_(f_96547_, Component.m_237110_("rimcraft.room.check." + c.key(), detail), x + 12, y, 0xFF404040, false);
            y += 11;
        }

        super.m_88315_(g, mouseX, mouseY, partial);
    }

    /** Draws one stat row and returns the y for the next. */
    private int stat(GuiGraphics g, int x, int y, String key, String value, String stageKey) {
        // Label, value and stage sit at fixed offsets of 0, 100 and 140 px from x.
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.room.stat." + key), x, y, 0xFF404040, false);
        g.m_280056_(f_96547_, value, x + 100, y, 0xFF404040, false);
        g.m_280614_(f_96547_, Component.m_237115_(stageKey), x + 140, y, 0xFF707070, false);
        return y + 12;
    }
}
