/*
 * Presents a profession picker with one button per Profession constant in two columns, each with
 * an item icon and a tooltip built from translation keys. Clicking sends the constant's ordinal to
 * the server and closes the screen; Escape does not close it and the game is not paused.
 * openIfFree opens it only when a player exists and no other screen is showing.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.entity.Profession;
import com.peldavik.rimcraft.net.ProfessionPacket;
import com.peldavik.rimcraft.net.RimNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Select a profession. One button per profession, each with a tooltip about the profession.
 */
public class ProfessionScreen extends Screen {

    public ProfessionScreen() {
        super(Component.m_237115_("rimcraft.profession.title"));
    }

    /** Opens the screen if the player is in game and no other screen is open. */
    public static void openIfFree() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91080_ == null) {
            mc.m_91152_(new ProfessionScreen()); // Can not be closed — only through selecting!
        }
    }

    private static final int W = 300;
    private static final int BW = 138;
    private static final int BH = 20;

    /**
     * Two columns rounded up: 7 professions give (7 + 1) / 2 = 4 rows.
     */
    private int rows() { return (Profession.values().length + 1) / 2; }
    /**
     * 52 px for title and help text, 24 px per button row, 6 px bottom margin: 4 rows give 52 + 96
     * + 6 = 154.
     */
    private int height() { return 52 + rows() * (BH + 4) + 6; }

    @Override
    protected void m_7856_() {
        int left = (f_96543_ - W) / 2;
        int top = (f_96544_ - height()) / 2;
        Profession[] all = Profession.values();
        for (int i = 0; i < all.length; i++) {
            Profession p = all[i];
            // Even indices go left, odd right, with a 6 px gap: 9 + 138 + 6 + 138 = 291, leaving 9
            // px on the right of the 300 px panel.
            int bx = left + 9 + (i % 2) * (BW + 6);
            // Rows are 24 px apart, starting 50 px below the panel top.
            int by = top + 50 + (i / 2) * (BH + 4);
            Button b = new Button(bx, by, BW, BH,
                    Component.m_237115_(p.langKey()),
                    btn -> choose(p),
                    s -> Component.m_237115_(p.langKey())) {
                @Override protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
                    // Icon drawn over the finished button, 3 px right and 2 px down from its
                    // corner.
                    super.m_87963_(g, mx, my, partial);
                    g.m_280480_(new net.minecraft.world.item.ItemStack(p.icon.get()),
                            m_252754_() + 3, m_252907_() + 2);
                }
            };
            b.m_257544_(Tooltip.m_257550_(tip(p)));
            m_142416_(b);
        }
    }

    /**
     * Tooltip lines: name in white, key + ".desc" in grey, then the main skill in green; the
     * second skill is added only when a main skill exists, in dark green.
     */
    private static Component tip(Profession p) {
        net.minecraft.network.chat.MutableComponent t = Component.m_237115_(p.langKey())
                .m_130940_(net.minecraft.ChatFormatting.WHITE)
                .m_130946_("\n")
                .m_7220_(Component.m_237115_(p.langKey() + ".desc")
                        .m_130940_(net.minecraft.ChatFormatting.GRAY));
        if (p.main != null) {
            t.m_130946_("\n").m_7220_(Component.m_237110_("rimcraft.profession.best",
                    Component.m_237115_(p.main.langKey()))
                    .m_130940_(net.minecraft.ChatFormatting.GREEN));
            if (p.second != null) {
                t.m_130946_("\n").m_7220_(Component.m_237110_("rimcraft.profession.good",
                        Component.m_237115_(p.second.langKey()))
                        .m_130940_(net.minecraft.ChatFormatting.DARK_GREEN));
            }
        }
        return t;
    }

    private void choose(Profession p) {
        // Only the ordinal is sent, so the server must index the same Profession order.
        RimNetwork.toServer(new ProfessionPacket.Choose(p.ordinal()));
        // Closes right after sending; this is the only path out, since Escape is refused.
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        int left = (f_96543_ - W) / 2;
        int top = (f_96544_ - height()) / 2;
        Ui.panel(g, left, top, W, height());

        // Title centered horizontally 9 px below the panel top.
        g.m_280614_(f_96547_, f_96539_,
                left + (W - f_96547_.m_92852_(f_96539_)) / 2, top + 9, 0xFF404040, false);

        // Help text wraps to W - 20 at 9 px per line from top + 23, so three lines reach top + 50,
        // where the buttons start.
        int y = top + 23;
        for (net.minecraft.util.FormattedCharSequence line
                : f_96547_.m_92923_(Component.m_237115_("rimcraft.profession.help"), W - 20)) {
            g.m_280649_(f_96547_, line, left + 10, y, 0xFF707070, false);
            y += 9;
        }
        // Buttons draw after the help text.
        super.m_88315_(g, mx, my, partial);
    }

    /**
     * Returning false makes Escape do nothing here.
     */
    @Override
    public boolean m_6913_() { return false; }

    /**
     * Returning false keeps the game running behind the picker.
     */
    @Override
    public boolean m_7043_() { return false; }
}
