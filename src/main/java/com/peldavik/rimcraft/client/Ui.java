package com.peldavik.rimcraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Tiny painter kit + palettes so every screen speaks the same pixel-art
 * language: beveled stone panels, embossed slots, crisp bars.
 */
public final class Ui {
    private Ui() {}

    // palette: light chrome / dark pixel text
    public static final int TEXT = 0xFF404040;
    public static final int TEXT_LIGHT = 0xFFFFFFFF;
    public static final int GOOD = 0xFF3F9E3F;
    public static final int BAD = 0xFFC03030;
    public static final int WARN = 0xFFB08A10;
    public static final int MUTED = 0xFF707070;

    /** A lighter variant of a color. */
    public static int bright(int color) {
        // Adds 40 to each channel, capped at 255, and keeps alpha. GOOD 0xFF3F9E3F becomes
        // 0xFF67C667.
        int r = Math.min(255, ((color >> 16) & 0xFF) + 40);
        int g = Math.min(255, ((color >> 8) & 0xFF) + 40);
        int b = Math.min(255, (color & 0xFF) + 40);
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** A raised stone panel (vanilla-like bevel). */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // The two black passes are offset by one pixel on opposite axes, so the four outer corner
        // pixels stay unpainted and the outline looks rounded.
        g.m_280509_(x + 1, y, x + w - 1, y + h, 0xFF000000);
        g.m_280509_(x, y + 1, x + w, y + h - 1, 0xFF000000);
        // Later passes paint over earlier ones, so the grey face must come before the highlight
        // and shade strips.
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFC6C6C6);
        g.m_280509_(x + 1, y + 1, x + w - 3, y + 3, 0xFFFFFFFF);   // top highlight
        g.m_280509_(x + 1, y + 1, x + 3, y + h - 3, 0xFFFFFFFF);   // left highlight
        g.m_280509_(x + 3, y + h - 3, x + w - 1, y + h - 1, 0xFF555555);  // bottom shade
        g.m_280509_(x + w - 3, y + 3, x + w - 1, y + h - 1, 0xFF555555);  // right shade
    }

    /** A translucent dark pane with a light one-pixel rim. */
    public static void glass(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0x90101418);          // smoked pane
        g.m_280509_(x, y, x + w, y + 1, 0xC0A0A8B0);          // rim sheen
        g.m_280509_(x, y + h - 1, x + w, y + h, 0xC0A0A8B0);
        g.m_280509_(x, y, x + 1, y + h, 0xC0A0A8B0);
        g.m_280509_(x + w - 1, y, x + w, y + h, 0xC0A0A8B0);
    }

    /** An inset slot (inventory-slot bevel) containing a fill color. */
    public static void inset(GuiGraphics g, int x, int y, int w, int h, int fill) {
        // The bevel reaches one pixel beyond the given box on every side. The dark pass covers all
        // but the right and bottom white rim, so this order matters.
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFFFFFFFF);
        g.m_280509_(x - 1, y - 1, x + w, y + h, 0xFF373737);
        g.m_280509_(x, y, x + w, y + h, fill);
    }

    /** A 16x16 inventory-style slot. */
    public static void slot(GuiGraphics g, int x, int y) {
        inset(g, x, y, 16, 16, 0xFF8B8B8B);
    }

    /** Pixel progress bar with a darker track. */
    public static void bar(GuiGraphics g, int x, int y, int w, int h, float frac, int color) {
        // Keeps the fill inside the track. A NaN fraction passes through, but Math.round(NaN) is
        // 0, so the fill is empty.
        frac = Math.max(0f, Math.min(1f, frac));
        g.m_280509_(x, y, x + w, y + h, 0xFF373737);
        // The fill sits inside a one-pixel border. With w=100 and frac=0.5, it is round(98*0.5)=49
        // pixels wide.
        g.m_280509_(x + 1, y + 1, x + 1 + Math.round((w - 2) * frac), y + h - 1, color);
    }

    /** Green -> amber -> red by fill fraction. */
    public static int levelColor(float frac) {
        // Green from 0.5 up, amber from 0.25 up to 0.5, red below 0.25.
        return frac >= 0.5f ? 0xFF4CAF50 : frac >= 0.25f ? 0xFFD9A400 : 0xFFD03A2E;
    }

    /** Gray -> green for skill levels 0..20. */
    public static int skillColor(int baseline) {
        // Levels outside 0..20 are clamped. Level 0 gives 0xFF707070 (the same as MUTED), 10 gives
        // (77,152,85), and 20 gives (42,192,58).
        float t = Math.max(0f, Math.min(1f, (baseline) / 20f));
        int r = Math.round(112 + -70f * t);
        int gr = Math.round(112 + 80f * t);
        int b = Math.round(112 + -54f * t);
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    /** Darken a color to 50%. */
    public static int dim(int color) {
        // Integer halving per channel, alpha kept. BAD 0xFFC03030 becomes 0xFF601818.
        int r = ((color >> 16) & 0xFF) / 2;
        int gr = ((color >> 8) & 0xFF) / 2;
        int b = (color & 0xFF) / 2;
        return (color & 0xFF000000) | (r << 16) | (gr << 8) | b;
    }

    /** Passion as flame pips, drawn right-to-left from {@code x}. */
    public static void passion(GuiGraphics g, int x, int y, int passion) {
        // Zero or negative passion draws nothing. Each pip is 3 pixels wide on a 4-pixel pitch,
        // with a one-pixel tip above it.
        for (int i = 0; i < passion; i++) {
            int fx = x - i * 4;
            g.m_280509_(fx, y + 1, fx + 3, y + 4, 0xFFFF7A1A);
            g.m_280509_(fx + 1, y, fx + 2, y + 1, 0xFFFFD040);
        }
    }

    /**
     * Half-open bounds: the right and bottom edges count as outside.
     */
    public static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Grow-to-fit button/tab row: each label gets natural width (text + 12px
     *  padding); when they don't fit, share proportionally; when they do, pad
     *  evenly (the last button catches rounding slack). Returns {x,w} per
     *  label. */
    public static int[][] fitRow(Font font, int x0, int totalW, int gap, Component... labels) {
        // With no labels this returns an empty array.
        int n = labels.length;
        int[] want = new int[n];
        int sum = 0;
        // Example: totalW 224, gap 4, and natural widths 40,50,40,50 (sum 180). Room is 212, so
        // each button gets 8 extra. Integer division leaves any remainder to the last button.
        for (int i = 0; i < n; i++) { want[i] = font.m_92852_(labels[i]) + 12; sum += want[i]; }
        int room = totalW - gap * (n - 1);
        int[][] out = new int[n][2];
        int x = x0;
        for (int i = 0; i < n; i++) {
            int w = sum <= room ? want[i] + (room - sum) / n : Math.max(16, want[i] * room / Math.max(1, sum));
            // The last width is whatever remains, so the row ends exactly at x0+totalW even after
            // rounding.
            if (i == n - 1) w = x0 + totalW - x;
            out[i][0] = x;
            out[i][1] = w;
            x += w + gap;
        }
        return out;
    }
}
