/*
 * Implements a generic dropdown over a fixed list of Entry values, with the full list in all and
 * the displayed rows in shown. Clicking the closed header opens it and scrolls to the current
 * value. Clicking a row stores that value and hands it to onSelect, and any click outside the
 * search row closes the list. While it is open, typed and key feed a search query that refilters
 * shown from all, and the mouse wheel moves scroll. featured narrows the list before any search,
 * tips supplies per-row tooltips, and f_93619_ grows while the list is open.
 */
package com.peldavik.rimcraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A dropdown list with optional type-to-search, an item icon beside each
 * label, and per-row tooltips.
 *
 * The open list draws with the pose pushed toward the viewer, so it covers
 * the widgets drawn after this one.
 */
public class Dropdown<T> extends AbstractWidget {

    /**
     * Every row, including the header and the search box, is 18 tall; at most nine list rows show
     * at once and the rest scroll.
     */
    private static final int ROW = 18;
    private static final int VISIBLE = 9;

    public record Entry<T>(T value, Component label, ItemStack icon) {}

    private final List<Entry<T>> all;
    /**
     * Holds all itself, a featured subset from base(), or a search result; every row index into it
     * is offset by scroll.
     */
    private List<Entry<T>> shown;
    private final Consumer<T> onSelect;
    /** Height of the header row; closing snaps back to this. */
    private final int closedHeight;

    private T current;
    private boolean open;
    private boolean searchable;
    private String query = "";
    /**
     * Index in shown of the first visible row, kept between 0 and shown.size() - rows() by the
     * opening click and the wheel, and reset to 0 by filter().
     */
    private int scroll;
    private Component prefix = Component.m_237119_();
    @Nullable
    private Predicate<Entry<T>> featured;
    @Nullable
    private Function<T, Component> tips;

    /**
     * entries is stored as given, not copied, and also serves as the first shown list.
     */
    public Dropdown(int x, int y, int w, List<Entry<T>> entries, T current, Consumer<T> onSelect) {
        super(x, y, w, ROW, Component.m_237119_());
        this.all = entries;
        this.shown = entries;
        this.onSelect = onSelect;
        this.closedHeight = ROW;
        this.current = current;
    }

    public Dropdown<T> searchable() {
        this.searchable = true;
        return this;
    }

    public Dropdown<T> prefix(Component p) {
        this.prefix = p;
        return this;
    }

    public Dropdown<T> tips(Function<T, Component> f) {
        this.tips = f;
        return this;
    }

    /** The tooltip for the row under the cursor, if the list is open. */
    @Nullable
    public Component tipAt(double mx, double my) {
        if (!open || tips == null || mx < m_252754_() || mx >= m_252754_() + f_93618_) {
            return null;
        }
        // Rows start below the header and, when searchable, below the search row as well; floor
        // stops a cursor just above listTop from rounding to row 0.
        int listTop = m_252907_() + closedHeight + searchRow();
        int r = (int) Math.floor((my - listTop) / (double) ROW);
        if (my < listTop || r < 0 || r >= rows() || scroll + r >= shown.size()) {
            return null;
        }
        return tips.apply(shown.get(scroll + r).value());
    }

    /** Narrow to the entries the predicate keeps, plus the current one. */
    public Dropdown<T> featured(Predicate<Entry<T>> which) {
        // Featuring also turns search on, so entries left out of the short list can still be
        // reached by typing, because filter() searches all rather than base().
        this.featured = which;
        this.searchable = true;
        this.shown = base();
        return this;
    }

    private List<Entry<T>> base() {
        if (featured == null) {
            return all;
        }
        List<Entry<T>> out = new ArrayList<>();
        for (Entry<T> e : all) {
            // The current value is kept even when the predicate rejects it, so the open list can
            // still highlight it.
            if (featured.test(e) || e.value().equals(current)) {
                out.add(e);
            }
        }
        return out;
    }

    public boolean isOpen() {
        return open;
    }

    /** Following an external change, but not while someone's browsing. */
    public void setCurrent(T value) {
        if (!open) {
            this.current = value;
        }
    }

    /** True while a search box is the thing a key should go to. */
    public boolean isSearching() {
        return open && searchable;
    }

    /** Shut the list and clear the search. */
    public void close() {
        open = false;
        query = "";
        shown = base();
        // Undoes resize(), shrinking f_93619_ back to the header row.
        this.f_93619_ = closedHeight;
    }

    private int searchRow() {
        return searchable ? ROW : 0;
    }

    private int rows() {
        // At least 1, so an empty result still gets a row for the nothing-found message; 3 matches
        // give 3 rows, and 30 give 9.
        return Math.max(1, Math.min(VISIBLE, shown.size()));
    }

    private int selectedIndex(List<Entry<T>> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).value().equals(current)) {
                return i;
            }
        }
        // Returns -1 when current is absent, for example after a search filters it out; the header
        // searches all, so it still shows the current label.
        return -1;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
        var font = Minecraft.m_91087_().f_91062_;
        int x = m_252754_();
        int y = m_252907_();
        boolean hoverHead = mx >= x && mx < x + f_93618_ && my >= y && my < y + closedHeight;

        g.m_280509_(x, y, x + f_93618_, y + closedHeight, hoverHead ? 0xE0_404040 : 0xE0_202020);
        g.m_280637_(x, y, f_93618_, closedHeight, 0xFFA0A0A0);

        int px = x + 1;
        if (!prefix.getString().isEmpty()) {
            g.m_280614_(font, prefix, x + 3, y + 5, 0xFFB0B0B0, true);
            px = x + 5 + font.m_92852_(prefix);
        }
        int sel = selectedIndex(all);
        if (sel >= 0) {
            drawEntry(g, font, all.get(sel), px, y + 1, f_93618_ - 12 - (px - x));
        }
        g.m_280056_(font, open ? "▲" : "▼", x + f_93618_ - 9, y + 5, 0xFFE0E0E0, false);

        if (!open) {
            return;
        }

        // The popup draws over the widgets underneath.
        int top = y + closedHeight;
        int rows = rows();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0F, 0.0F, 500.0F);

        g.m_280509_(x, top, x + f_93618_, top + searchRow() + rows * ROW, 0xF0181818);
        g.m_280637_(x, top, f_93618_, searchRow() + rows * ROW, 0xFFA0A0A0);

        if (searchable) {
            String line = query.isEmpty()
                    ? Component.m_237115_("rimcraft.ui.type_to_search").getString()
                    : query + "_";
            g.m_280056_(font, line, x + 4, top + 5, query.isEmpty() ? 0xFF909090 : 0xFFFFFF80, true);
            top += ROW;
        }

        // Matched by value rather than position, so the highlight follows current through any
        // filtering.
        int selShown = selectedIndex(shown);
        for (int r = 0; r < rows; r++) {
            int i = scroll + r;
            if (i >= shown.size()) {
                break;
            }
            int ry = top + r * ROW;
            boolean hover = mx >= x && mx < x + f_93618_ && my >= ry && my < ry + ROW;
            if (i == selShown) {
                g.m_280509_(x + 1, ry, x + f_93618_ - 1, ry + ROW, 0x6040A040);
            }
            if (hover) {
                g.m_280509_(x + 1, ry, x + f_93618_ - 1, ry + ROW, 0x40FFFFFF);
            }
            drawEntry(g, font, shown.get(i), x + 1, ry + 1, f_93618_ - 8);
        }

        if (shown.isEmpty()) {
            g.m_280614_(font, Component.m_237115_("rimcraft.ui.nothing_found"), x + 4, top + 5, 0xFF909090, true);
        }
        if (shown.size() > rows) {
            // The thumb size follows the visible share: 9 rows out of 30 gives 162 * 9 / 30 = 48,
            // with a minimum of 8, and at the last scroll of 21 the thumb sits 162 - 48 = 114
            // below top.
            int barH = Math.max(8, rows * ROW * rows / shown.size());
            int barY = top + (rows * ROW - barH) * scroll / Math.max(1, shown.size() - rows);
            g.m_280509_(x + f_93618_ - 4, barY, x + f_93618_ - 1, barY + barH, 0xFFA0A0A0);
        }

        g.m_280168_().m_85849_();
    }

    private static <T> void drawEntry(GuiGraphics g, Font font,
                                      Entry<T> e, int x, int y, int maxW) {
        int tx = x + 2;
        if (!e.icon().m_41619_()) {
            g.m_280480_(e.icon(), x, y);
            tx = x + 19;
        }
        String s = e.label().getString();
        // room leaves out the icon width; the 6 held back before the dots keeps the shortened
        // label plus "..." inside it.
        int room = maxW - (tx - x);
        if (font.m_92895_(s) > room) {
            s = font.m_92834_(s, Math.max(0, room - 6)) + "...";
        }
        g.m_280056_(font, s, tx, y + 4, 0xFFFFFFFF, true);
    }

    private void resize() {
        // Spans the header, the search row and the visible rows; it is called after shown changes,
        // because rows() depends on shown.
        this.f_93619_ = closedHeight + searchRow() + rows() * ROW;
    }

    @Override
    public void m_5716_(double mx, double my) {
        if (!open) {
            this.open = true;
            this.shown = base();
            resize();
            // Open on where we are.
            int sel = Math.max(0, selectedIndex(shown));
            this.scroll = Math.max(0, Math.min(sel - rows() / 2, shown.size() - rows()));
            return;
        }

        int listTop = m_252907_() + closedHeight + searchRow();
        // A click inside the search row leaves the list open.
        if (searchable && my < listTop && my >= m_252907_() + closedHeight) {
            return;
        }
        int r = (int) ((my - listTop) / (double) ROW);
        // The integer cast truncates toward zero, so it is the my >= listTop check that rejects
        // clicks on the header.
        if (my >= listTop && r >= 0 && r < rows() && scroll + r < shown.size()) {
            current = shown.get(scroll + r).value();
            onSelect.accept(current);
        }
        // Elsewhere it just closes.
        close();
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (!open) {
            return false;
        }
        // Moves one row per wheel step whatever the size of delta, and a positive delta scrolls
        // up. When shown fits, the upper bound is negative and max pins scroll at 0.
        scroll = Math.max(0, Math.min(shown.size() - rows(), scroll - (int) Math.signum(delta)));
        return true;
    }

    /** Type a letter into the search box. */
    public boolean typed(char c) {
        // Characters below a space are ignored.
        if (!isSearching() || c < ' ') {
            return false;
        }
        query += c;
        filter();
        return true;
    }

    /** Say whether the key was ours; escape closes the list. */
    public boolean key(int key) {
        if (!open) {
            return false;
        }
        if (key == 256) {
            close();
            return true;
        }
        // Key 259 removes the last query character and refilters.
        if (searchable && key == 259 && !query.isEmpty()) {
            query = query.substring(0, query.length() - 1);
            filter();
            return true;
        }
        // When search is on, every other key is claimed while the list is open; without search
        // those keys fall through.
        return searchable;
    }

    private void filter() {
        // Matching ignores case under Locale.ROOT and checks both the label and the value's
        // toString.
        String q = query.toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            // An empty query brings back the featured list rather than all.
            shown = base();
            scroll = 0;
            resize();
            return;
        }
        List<Entry<T>> out = new ArrayList<>();
        for (Entry<T> e : all) {
            if (!(q.isEmpty()
                    || e.label().getString().toLowerCase(Locale.ROOT).contains(q)
                    || e.value().toString().toLowerCase(Locale.ROOT).contains(q))) {
                continue;
            }
            out.add(e);
        }
        shown = out;
        // scroll resets because an old offset may run past the end of the new list.
        scroll = 0;
        resize();
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {
        m_168802_(out);
    }

}
