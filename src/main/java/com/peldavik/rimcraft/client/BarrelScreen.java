/*
 * Draws the barrel's container screen and turns its two buttons into menu button clicks sent to
 * the server. Every value it shows comes from the menu's numbered data slots and its ingredient
 * and additive stacks. Slot 0 is the water amount, slot 1 the brew tank, slot 3 the amount
 * brewing, slot 5 the remaining timer and slot 8 that timer's total. Each tick the screen asks
 * BrewingBarrelBlockEntity.cannotStart whether a brew could begin. Start is enabled only when that
 * returns null, and a visible but disabled Start shows the returned reason on hover.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.block.BrewingBarrelBlockEntity;
import com.peldavik.rimcraft.menu.BarrelMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The brewing barrel screen. Two tanks: the brew tank (left), with the part
 * currently brewing stacked on top, and the water tank (right). A progress
 * arrow fills while brewing; the Start button hides while a brew runs.
 */
public class BarrelScreen extends AbstractContainerScreen<BarrelMenu> {

    /**
     * Tank geometry shared by drawing and hit-testing: each bar is 14 px wide and 44 px tall, with
     * its top 36 px below the panel top. inside() uses the same values, so changing them moves
     * both.
     */
    private static final int BAR_TOP = 36, BAR_H = 44, BAR_W = 14;
    private static final int WATER_COLOR = 0xFF3F76E4;
    /**
     * These place the two 10x10 "?" markers. The background, label and tooltip code all derive
     * their boxes from them, so the markers stay aligned with their hover areas.
     */
    private static final int HELP_X = 46, HELP_Y = 30, ADD_HELP_Y = 52;

    private Button start, instant;

    /**
     * Sets a 176x194 panel and puts the player inventory label at y 101, below the tank area.
     */
    public BarrelScreen(BarrelMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        f_97726_ = 176;
        f_97727_ = 194;
        f_97731_ = 101;
    }

    @Override
    protected void m_7856_() {
        // Start sits at (5, 70) from the panel corner, the same spot where the label pass draws
        // the brewing status at y 70. The two never show together because Start hides while
        // brewing.
        super.m_7856_();
        // Start button: sent to the server as menu button 0.
        start = m_142416_(Button.m_253074_(
                        Component.m_237115_("rimcraft.barrel.start"),
                        b -> {
                            // The click is dropped if either the client or its game mode is
                            // missing. Otherwise the menu's container id and the button number go
                            // to the server.
                            if (f_96541_ != null && f_96541_.f_91072_ != null) {
                                f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, BrewingBarrelBlockEntity.BUTTON_START);
                            }
                        })
                .m_252987_(f_97735_ + 5, f_97736_ + 48 + 22, 68, 16).m_253136_());
        // Creative only: finish the brew on the spot.
        instant = m_142416_(Button.m_253074_(Component.m_237113_("\u00bb"),
                        b -> {
                            // Same guard as Start, sending BUTTON_INSTANT instead.
                            if (f_96541_ != null && f_96541_.f_91072_ != null) {
                                f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, BrewingBarrelBlockEntity.BUTTON_INSTANT);
                            }
                        })
                .m_252987_(f_97735_ + 5, f_97736_ + 26 + 1, 16, 16)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("rimcraft.barrel.instant")))
                .m_253136_());
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Any amount in data slot 3 counts as a running brew.
        boolean brewing = f_97732_.data(3) > 0;
        start.f_93624_ = !brewing;
        // Start is clickable only when cannotStart finds no reason. The same call later supplies
        // the hover text when Start is disabled.
        start.f_93623_ = BrewingBarrelBlockEntity.cannotStart(f_97732_.data(0), f_97732_.data(1),
                f_97732_.data(2), f_97732_.data(3), f_97732_.ingredient(), f_97732_.additive(),
                f_97732_.data(6)) == null;
        instant.f_93624_ = f_96541_ != null && f_96541_.f_91074_ != null && f_96541_.f_91074_.m_7500_();
        // Instant is active while a brew runs, or when a new one could start right now. Otherwise
        // it stays shown but inactive.
        instant.f_93623_ = brewing || start.f_93623_;
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mx, int my) {
        // Label coordinates are relative to the panel corner, unlike the background pass, which
        // adds the panel offsets itself.
        graphics.m_280614_(f_96547_, f_96539_, 8, 6, 0xFF404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0xFF404040, false);
        // Help markers.
        graphics.m_280056_(f_96547_, "?", HELP_X + 3, HELP_Y + 1, 0xFF2A6FB0, false);
        graphics.m_280056_(f_96547_, "?", HELP_X + 3, ADD_HELP_Y + 1, 0xFF2A6FB0, false);
        // Status block, shown where the Start button sits while brewing.
        int brewing = f_97732_.data(3);
        int type = f_97732_.data(4);
        int timer = f_97732_.data(5);
        ItemStack drink = BrewingBarrelBlockEntity.shownDrink(type, f_97732_.data(7));
        int y = 70;
        // The status block is drawn only when something is brewing and its kind resolves to a
        // non-empty stack.
        if (brewing > 0 && !drink.m_41619_()) {
            // The timer is in ticks, 1200 to a minute, rounded up so time left never reads 0: 1300
            // ticks gives ceil(1.08) = 2, and 1 tick gives 1.
            int minutes = (int) Math.ceil(timer / 1200.0);
            graphics.m_280614_(f_96547_, Component.m_237115_("rimcraft.barrel.brewing"),
                    6, y, 0xFF404040, false);
            // Drink names are held to 70 px from x 6, ending before the brew tank at x 81.
            fitted(graphics, drink.m_41786_().getString(), 6, y + 10, 70, 0xFF6A3A10);
            graphics.m_280614_(f_96547_, Component.m_237110_("rimcraft.barrel.minutes", minutes),
                    6, y + 20, 0xFF6A6A6A, false);
        }
    }

    /** Draws a string scaled down to fit maxWidth, at most to 60%; below that it is trimmed. */
    private void fitted(GuiGraphics graphics, String s, int x, int y, int maxWidth, int color) {
        // Text shrinks only when wider than maxWidth and never below 60%. With maxWidth 70, a 100
        // px name scales to 0.7 and fits exactly. A 200 px name stops at 0.6, still 120 px wide,
        // so it is trimmed.
        int full = f_96547_.m_92895_(s);
        float scale = full <= maxWidth ? 1f : Math.max(0.6f, (float) maxWidth / full);
        // Trimming is measured in unscaled pixels because drawing happens after scaling: 70 / 0.6
        // keeps about 116 px, which is 70 on screen.
        if (full * scale > maxWidth) s = f_96547_.m_92834_(s, (int) (maxWidth / scale));
        graphics.m_280168_().m_85836_();
        // Moving down by (1 - scale) * 4 keeps smaller text lower in its row, for example 1.6 px
        // at 60%. The push/pop pair stops the scale from leaking into later draws.
        graphics.m_280168_().m_252880_(x, y + (1 - scale) * 4f, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1);
        graphics.m_280056_(f_96547_, s, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFFC6C6C6);
        graphics.m_280637_(x, y, f_97726_, f_97727_, 0xFF555555);
        // Each frame starts 1 px up and left of the slot's item position.
        for (Slot s : f_97732_.f_38839_) slotFrame(graphics, x + s.f_40220_ - 1, y + s.f_40221_ - 1);

        // The tank's drink comes from slots 2 and 6, the brewing drink from slots 4 and 7. An
        // empty result falls back to a plain brown.
        ItemStack drink = BrewingBarrelBlockEntity.shownDrink(f_97732_.data(2), f_97732_.data(6));
        ItemStack brewingDrink = BrewingBarrelBlockEntity.shownDrink(f_97732_.data(4), f_97732_.data(7));
        int brewColor = drink.m_41619_() ? 0xFFAA7733 : 0xFF000000 | ClientEvents.drinkColor(drink);
        // The brewing layer keeps the drink's RGB but uses alpha 0x90, so it reads lighter than
        // the full-alpha brew beneath.
        int brewingColor = brewingDrink.m_41619_() ? 0x90AA7733 : 0x90000000 | ClientEvents.drinkColor(brewingDrink);
        bar(graphics, x + 81, y + BAR_TOP, f_97732_.data(1), brewColor, f_97732_.data(3), brewingColor);
        // The water tank has no stacked part, so extra is 0 and extraColor is never used.
        bar(graphics, x + 135, y + BAR_TOP, f_97732_.data(0), WATER_COLOR, 0, 0);

        // Production arrow: outline always, progress fill only while brewing.
        int brewing = f_97732_.data(3);
        int timer = f_97732_.data(5);
        int ax = x + 58, ay = y + 38;
        graphics.m_280509_(ax, ay + 2, ax + 26, ay + 4, 0xFF8B8B8B);
        if (brewing > 0) {
            // total is clamped to at least 1 to avoid dividing by zero, and total - timer to at
            // least 0. With total 2400 and timer 600, done = round(26 * 1800 / 2400) = round(19.5)
            // = 20 px of the 26 px track.
            int total = Math.max(1, f_97732_.data(8));
            int done = Math.round(26f * Math.max(0, total - timer) / total);
            graphics.m_280509_(ax, ay + 2, ax + done, ay + 4, 0xFFFFFFFF);
        }

        // The two "?" help markers.
        for (int hy : new int[]{HELP_Y, ADD_HELP_Y}) {
            // Boxes start 1 px above hy and are 10 px square. The hover tests in the render method
            // use these same bounds.
            graphics.m_280509_(x + HELP_X, y + hy - 1, x + HELP_X + 10, y + hy + 9, 0xFFE8E8E8);
            graphics.m_280637_(x + HELP_X, y + hy - 1, 10, 10, 0xFF8B8B8B);
        }
    }

    /** A tank bar: outline, the fluid level rising, tenths marked, and
     *  the extra (brewing) part stacked in its own color on top. */
    private void bar(GuiGraphics graphics, int bx, int by, int amount, int color, int extra, int extraColor) {
        // An outline 1 px larger on each side, then the dark empty interior.
        graphics.m_280509_(bx - 1, by - 1, bx + BAR_W + 1, by + BAR_H + 1, 0xFF373737);
        graphics.m_280509_(bx, by, bx + BAR_W, by + BAR_H, 0xFF1E1E1E);
        // Fill height is amount's share of MAX over 44 px, rounded and drawn up from the bottom:
        // half of MAX gives 22 px.
        int height = Math.round((float) BAR_H * amount / BrewingBarrelBlockEntity.MAX);
        graphics.m_280509_(bx, by + BAR_H - height, bx + BAR_W, by + BAR_H, color);
        if (extra > 0) {
            // The extra part uses the same scale and starts where the main fill ends, so the two
            // heights add up.
            int extraHeight = Math.round((float) BAR_H * extra / BrewingBarrelBlockEntity.MAX);
            graphics.m_280509_(bx, by + BAR_H - height - extraHeight, bx + BAR_W, by + BAR_H - height, extraColor);
        }
        for (int i = 1; i < 10; i++) {
            // Nine 3 px tick marks at tenths from the bottom: i = 1 gives round(4.4) = 4 px up,
            // and i = 5 gives 22.
            int lineY = by + BAR_H - Math.round(BAR_H * i / 10f);
            graphics.m_280509_(bx, lineY, bx + 3, lineY + 1, 0x90FFFFFF);
        }
    }

    /**
     * An 18x18 bevel: mid-grey base, dark top and left edges, light bottom and right edges.
     */
    private static void slotFrame(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x, y, x + 18, y + 18, 0xFF8B8B8B);
        graphics.m_280509_(x, y, x + 17, y + 1, 0xFF373737);
        graphics.m_280509_(x, y, x + 1, y + 17, 0xFF373737);
        graphics.m_280509_(x + 1, y + 17, x + 18, y + 18, 0xFFFFFFFF);
        graphics.m_280509_(x + 17, y + 1, x + 18, y + 18, 0xFFFFFFFF);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mx, int my, float partialTick) {
        // Order matters here. The background call comes first, then super draws the panel, slots
        // and labels, then m_280072_. Only after that do the custom tooltips below draw, so they
        // paint over everything else.
        m_280273_(graphics);
        super.m_88315_(graphics, mx, my, partialTick);
        m_280072_(graphics, mx, my);
        // The brew tank tooltip has two lines: the amount stored and the amount brewing.
        if (inside(mx, my, 81)) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237110_("rimcraft.barrel.brew_tip", f_97732_.data(1)),
                    Component.m_237110_("rimcraft.barrel.brewing_tip", f_97732_.data(3))), mx, my);
        }
        if (inside(mx, my, 135)) {
            graphics.m_280557_(f_96547_, Component.m_237110_("rimcraft.barrel.water_tip", f_97732_.data(0)), mx, my);
        }
        // This test matches the box drawn in the background pass, a 10x10 square starting 1 px
        // above HELP_Y.
        if (mx >= f_97735_ + HELP_X && mx < f_97735_ + HELP_X + 10
                && my >= f_97736_ + HELP_Y - 1 && my < f_97736_ + HELP_Y + 9) {
            graphics.m_280557_(f_96547_, Component.m_237115_("rimcraft.barrel.help"), mx, my);
        }
        // The area around the additive slot at (26, 48) also shows the additive help, but only
        // while the additive stack is empty. With an item in it, only the marker shows this help.
        boolean overAdd = mx >= f_97735_ + 26 - 1 && mx < f_97735_ + 26 + 17
                && my >= f_97736_ + 48 - 1 && my < f_97736_ + 48 + 17
                && f_97732_.additive().m_41619_();
        if (overAdd || (mx >= f_97735_ + HELP_X && mx < f_97735_ + HELP_X + 10
                && my >= f_97736_ + ADD_HELP_Y - 1 && my < f_97736_ + ADD_HELP_Y + 9)) {
            graphics.m_280557_(f_96547_, Component.m_237115_("rimcraft.barrel.additive_help"), mx, my);
        }
        // Only a visible but disabled Start explains itself. cannotStart is called again to get
        // the translation key of the reason, and a null result shows nothing.
        if (start != null && start.f_93624_ && !start.f_93623_
                && mx >= start.m_252754_() && mx < start.m_252754_() + start.m_5711_()
                && my >= start.m_252907_() && my < start.m_252907_() + start.m_93694_()) {
            String why = BrewingBarrelBlockEntity.cannotStart(f_97732_.data(0), f_97732_.data(1),
                    f_97732_.data(2), f_97732_.data(3), f_97732_.ingredient(), f_97732_.additive(), f_97732_.data(6));
            if (why != null) graphics.m_280557_(f_96547_, Component.m_237115_(why), mx, my);
        }
    }

    private boolean inside(int mx, int my, int barX) {
        // Same bounds as bar(): from barX across BAR_W and from BAR_TOP down BAR_H, excluding the
        // right and bottom edges. The 1 px outline does not count.
        int x = f_97735_ + barX, y = f_97736_ + BAR_TOP;
        return mx >= x && mx < x + BAR_W && my >= y && my < y + BAR_H;
    }
}
