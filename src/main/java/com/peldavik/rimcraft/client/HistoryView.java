/*
 * Draws a pawn's history as a vertical list: a day header before each run of entries that share a
 * day, then a time column and wrapped text coloured by entry kind. The light flag switches every
 * colour between a light and a dark palette.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.social.History;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Read-only rendering of a pawn's history: entries newest first, grouped by in-game day, each
 * line tinted by its {@link History.Kind}.
 */
public final class HistoryView {

    private HistoryView() {
    }

    private static int color(History.Kind k, boolean light) {
        return switch (k) {
            case SAID -> light ? 0xFFE8E8E8 : 0xFF404040;
            case HEARD -> light ? 0xFF8FC8FF : 0xFF2A6FB0;
            case EVENT -> light ? 0xFFB0B0B0 : 0xFF707070;
            // HIT_GIVEN uses the same orange in both palettes.
            case HIT_GIVEN -> 0xFFD07020;
            case HIT_TAKEN -> light ? 0xFFFF6060 : 0xFFC03030;
            case DIED -> light ? 0xFFFF4040 : 0xFF8B0000;
        };
    }

    /** Render the history into a box below {@code y}; returns the y after the last line. */
    public static int render(GuiGraphics g, Font font, List<History.Entry> entries,
                             int x, int y, int w, boolean light) {
        // An empty list draws one placeholder line and advances 10px.
        if (entries.isEmpty()) {
            g.m_280614_(font, Component.m_237115_("rimcraft.history.none"),
                    x + 4, y, light ? 0xFFB0B0B0 : 0xFF707070, false);
            return y + 10;
        }
        // No real day equals Long.MIN_VALUE, so the first entry drawn always gets a header.
        long lastDay = Long.MIN_VALUE;
        for (int i = entries.size() - 1; i >= 0; i--) {            // newest first, day by day
            History.Entry e = entries.get(i);
            // Adds 6000 ticks before dividing by 24000, so clock 17999 is day 0 and clock 18000 is
            // day 1, shown as "day 2" because the header adds one.
            long day = (e.clock() + 6000L) / 24000L;
            if (day != lastDay) {
                lastDay = day;
                y += 2;
                g.m_280614_(font, Component.m_237110_("rimcraft.history.day", day + 1L),
                        x, y, light ? 0xFFFFE080 : 0xFF8A6A10, false);
                y += 10;
            }
            String clock = History.when(e.clock()).getString();
            // Keeps the text after the last space; with no space, lastIndexOf gives -1 and the
            // whole string is kept.
            String hm = clock.substring(clock.lastIndexOf(' ') + 1);
            g.m_280056_(font, hm, x + 2, y, light ? 0xFF909090 : 0xFF8A8A8A, false);
            // Text starts past the width of "00:00" plus padding, so wrapped lines stay aligned;
            // the wrap width is what remains of w.
            int tx = x + 4 + font.m_92895_("00:00") + 3;
            List<FormattedCharSequence> lines = font.m_92923_(e.text(), w - (tx - x));
            for (FormattedCharSequence line : lines) {
                g.m_280649_(font, line, tx, y, color(e.kind(), light), false);
                y += 9;
            }
            // Text that wraps to no lines still takes one row, so the next time label does not
            // overlap it.
            if (lines.isEmpty()) y += 9;
            y += 1;
        }
        return y;
    }
}
