/*
 * Shows scrollable read-only text in a panel: either a memorial's lines carried in a
 * MemorialPacket, or a colonist history requested from the server and read from
 * ClientPackets.histories once it arrives. The two factories set exactly one of memorial or
 * historyOf. Rendering draws content shifted up by scroll inside a clipped area, then recomputes
 * maxScroll from where the content ended, so the scroll limit follows the text drawn last frame.
 * Closing switches to back, which memorial screens leave null.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.net.HistoryPacket;
import com.peldavik.rimcraft.net.MemorialPacket;
import com.peldavik.rimcraft.net.RimNetwork;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Read-only text screen for a colonist memorial or a colonist history. Text can be
 * longer than one screen, so the content scrolls with the mouse wheel.
 */
public class ReadScreen extends Screen {

    private static final int W = 260;
    private static final int H = 200;

    // Memorial contents, received from the server
    @Nullable private final MemorialPacket memorial;
    // Colonist whose history is shown (the text comes from ClientPackets.histories)
    @Nullable private final UUID historyOf;
    /** Where to return when closing. */
    @Nullable private final Screen back;
    /**
     * Pixels scrolled down, kept between 0 and maxScroll.
     */
    private int scroll;
    /**
     * Set at the end of each render; 0 before the first frame, so the wheel has no effect until
     * then.
     */
    private int maxScroll;

    /**
     * Private so that only the factories build it, each setting one content source.
     */
    private ReadScreen(Component title, @Nullable MemorialPacket memorial,
                       @Nullable UUID historyOf, @Nullable Screen back) {
        super(title);
        this.memorial = memorial;
        this.historyOf = historyOf;
        this.back = back;
    }

    /** Memorial reading screen. */
    public static ReadScreen memorial(MemorialPacket p) {
        // No back screen, so closing leaves no screen open.
        return new ReadScreen(Component.m_237110_("rimcraft.tomb.of", p.name()), p, null, null);
    }

    /** Colonist history. Requests the text from the server. */
    public static ReadScreen history(UUID who, String name, @Nullable Screen back) {
        // Sent before the screen exists; render looks the reply up by UUID each frame, so it can
        // arrive at any time.
        RimNetwork.toServer(new HistoryPacket.Request(who));
        return new ReadScreen(Component.m_237110_("rimcraft.history.title_of", name),
                null, who, back);
    }

    @Override
    protected void m_7856_() {
        int left = (f_96543_ - W) / 2;
        int top = (f_96544_ - H) / 2;
        // Memorial: a belongings button and, if the owner is known, a history button.
        if (memorial != null) {
            // Asks the server to open the belongings at the memorial's position.
            m_142416_(Button.m_253074_(Component.m_237115_("rimcraft.tomb.belongings"),
                    b -> RimNetwork.toServer(new MemorialPacket.Open(memorial.pos())))
                    .m_252987_(left + 8, top + H - 26, 80, 20).m_253136_());
            // History button only when the owner's UUID is known; it passes this screen as back,
            // so closing the history returns to the memorial.
            if (memorial.who() != null) {
                m_142416_(Button.m_253074_(Component.m_237115_("rimcraft.history.button"),
                        b -> f_96541_.m_91152_(history(memorial.who(), memorial.name(), this)))
                        .m_252987_(left + 90, top + H - 26, 80, 20).m_253136_());
            }
        }
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(left + W - 88, top + H - 26, 80, 20).m_253136_());
    }

    @Override
    public void m_7379_() {
        // With a null back this leaves no screen open.
        if (f_96541_ != null) f_96541_.m_91152_(back);
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Each wheel notch moves 12 px, up for positive delta. Example: scroll 30, maxScroll 40,
        // delta -1 gives 42, clamped to 40.
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.round(delta * 12)));
        // Returning true marks the wheel event as handled.
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        int left = (f_96543_ - W) / 2;
        int top = (f_96544_ - H) / 2;
        Ui.panel(g, left, top, W, H);

        g.m_280614_(f_96547_, f_96539_,
                left + (W - f_96547_.m_92852_(f_96539_)) / 2, top + 8, 0xFF404040, false);

        // Content area with scrolling.
        int cTop = top + 22;
        // Content ends 32 px above the panel bottom, keeping the button row clear.
        int cBottom = top + H - 32;
        Ui.inset(g, left + 8, cTop, W - 16, cBottom - cTop, 0xFF1E1E1E);
        // Clips drawing to the inset so scrolled-off text is hidden; the matching disable comes
        // after the pose is restored.
        g.m_280588_(left + 8, cTop, left + W - 8, cBottom);

        // Pose is pushed, shifted up by scroll and popped after the content, so later widgets draw
        // unshifted.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, -scroll, 0);
        // y counts in unscrolled coordinates, so after drawing it marks the full content bottom.
        int y = cTop + 6;
        int x = left + 14;
        int w = W - 28;

        if (memorial != null) {
            for (Component line : memorial.lines()) {
                for (FormattedCharSequence l : f_96547_.m_92923_(line, w)) {
                    // Each wrapped line is centered in w, 10 px per line, with 4 px extra between
                    // source lines.
                    g.m_280649_(f_96547_, l, x + (w - f_96547_.m_92724_(l)) / 2, y, 0xFFE8E0D0, false);
                    y += 10;
                }
                y += 4;
            }
        } else {
            com.peldavik.rimcraft.net.HistoryPacket h =
                    historyOf == null ? null : ClientPackets.histories.get(historyOf);
            if (h == null) {
                g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.waiting"), x, y, 0xFFB0B0B0, false);
                y += 10;
            } else {
                // HistoryView returns the y below its last entry, keeping the scroll height
                // correct.
                y = com.peldavik.rimcraft.client.HistoryView.render(
                        g, f_96547_, h.entries(), x, y, w, true);
            }
        }
        g.m_280168_().m_85849_();
        g.m_280618_();

        // Overflow past cBottom plus 4 px padding: content ending at cBottom + 60 gives maxScroll
        // 64.
        maxScroll = Math.max(0, y - cBottom + 4);
        // Clamps the current scroll in case the content got shorter.
        scroll = Math.min(scroll, maxScroll);
        super.m_88315_(g, mx, my, partial);
    }
}
