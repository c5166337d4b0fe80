/*
 * Shows a colonist's container and paper-doll on the left and a tabbed detail panel on the right,
 * filled from the latest ColonistStatusPacket in ClientPackets, which counts only when its entity
 * id matches the menu's. m_7856_ lays out the tab bar, the order buttons and the tend button; a
 * wrapped tab bar sets shift and sideH, which every later vertical offset uses. renderSide clips
 * and scrolls one page, and that page returns its bottom edge, from which maxScroll follows. Pages
 * record row positions that the tooltip code in m_88315_ hit-tests afterwards. Order buttons send
 * an OrderPacket, and the social tab re-requests history packets periodically.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.entity.Backstory;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.menu.ColonistMenu;
import com.peldavik.rimcraft.mind.thoughts.ThoughtHandler;
import com.peldavik.rimcraft.net.ColonistStatusPacket;
import com.peldavik.rimcraft.net.HistoryPacket;
import com.peldavik.rimcraft.net.Order;
import com.peldavik.rimcraft.net.OrderPacket;
import com.peldavik.rimcraft.net.RimNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The colonist screen: the colonist's inventory and portrait (left) plus a tabbed detail panel (right).
 * The tab bar wraps to a second row when its labels don't fit the panel width.
 */
public class ColonistScreen extends AbstractContainerScreen<ColonistMenu> {

    /**
     * Side panel width. It also bounds the scroll and tooltip hit areas, and page content uses
     * SIDE_W - 12 (210 px) as its width.
     */
    private static final int SIDE_W = 222;
    private static final int SIDE_H = 216;
    private static final int SOCIAL_ROW = 11;

    /**
     * Declaration order matters: tab buttons are created in Tab.values() order, and setTab maps
     * button index i back to Tab.values()[i].
     */
    private enum Tab { NEEDS, MOOD, HEALTH, BIO, SKILLS, SOCIAL, ORDERS }

    /**
     * Initialised only once per screen, so the selected tab survives every run of m_7856_, which
     * re-applies it at its end.
     */
    private Tab tab = Tab.NEEDS;
    private final List<Button> tabButtons = new ArrayList<>();
    private final List<Button> orderButtons = new ArrayList<>();
    /**
     * One entry per order button, each resetting that button's label from its supplier; m_181908_
     * runs them all.
     */
    private final List<Runnable> labelUpdates = new ArrayList<>();
    /**
     * Null until m_7856_ has run, which is why m_181908_ checks it before touching it.
     */
    private Button tend;
    private int shift; // 16 when the tab bar wraps to a second row; pushes the panel content down

    public ColonistScreen(ColonistMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        f_97726_ = 176;
        f_97727_ = 192;
        f_97731_ = 99;
    }

    /**
     * Left edge of the side panel: 2 px past the right edge of the main panel drawn in m_7286_ at
     * f_97735_ with width f_97726_.
     */
    private int sideX() { return f_97735_ + f_97726_ + 2; }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres both panels plus the 2 px gap as one block; for example, with f_96543_ = 480
        // this gives (480 - 176 - 222 - 2) / 2 = 39.
        f_97735_ = (f_96543_ - f_97726_ - SIDE_W - 2) / 2;
        // The lists are cleared before being refilled so that repeated runs do not leave stale
        // buttons behind; without this, setTab's index-to-tab mapping and the label updates would
        // point at old buttons.
        tabButtons.clear();
        orderButtons.clear();
        labelUpdates.clear();
        // sx is the inner left edge, full is 214 px of usable width, and half is 106 px, so two
        // half buttons plus a 2 px gap span exactly full.
        int sx = sideX() + 4;
        int full = SIDE_W - 8;
        int half = full / 2 - 1;

        // Too many tabs for one row: wrap the bar into two and grow the panel to match.
        Tab[] tabs = Tab.values();
        int[] widths = new int[tabs.length];
        int total = 0;
        for (int i = 0; i < tabs.length; i++) {
            // Each tab's width is its translated label width plus 10 px of padding.
            widths[i] = f_96547_.m_92852_(Component.m_237115_("rimcraft.ui.tab." + tabs[i].name().toLowerCase())) + 10;
            // The extra pixel is the 1 px gap after each tab, matching the x += w + 1 step below.
            total += widths[i] + 1;
        }
        // The bar is either one row or two; there is no third row however wide the labels get.
        int rows = total <= full ? 1 : 2;
        // Ceiling division. With 7 tabs in 2 rows, perRow is 4, so NEEDS through SKILLS go in the
        // first row and SOCIAL through ORDERS in the second.
        int perRow = (tabs.length + rows - 1) / rows;
        shift = rows == 2 ? 16 : 0;
        // sideH grows by the same 16 px, so the panel, the clip bottom and every hit-test keep the
        // same content height.
        sideH = SIDE_H + shift;

        for (int r = 0; r < rows; r++) {
            int from = r * perRow;
            int to = Math.min(tabs.length, from + perRow);
            // Grow tabs to fill the row.
            int need = 0;
            for (int i = from; i < to; i++) {
                need += widths[i] + 1;
            }
            // Leftover width is shared evenly among the row's tabs. For example, full 214 with
            // need 190 over 4 tabs gives 6 px each. Math.max(1, ...) guards a row with no tabs.
            int spare = Math.max(0, full - need) / Math.max(1, to - from);
            int x = sx;
            for (int i = from; i < to; i++) {
                Tab t = tabs[i];
                int w = widths[i] + spare;
                if (i == to - 1) {
                    // The last tab absorbs the remainder left by integer division, so its right
                    // edge lands on sx + full.
                    w = sx + full - x; // last tab reaches the panel edge exactly
                }
                Button b = Button
                    .m_253074_(Component.m_237115_("rimcraft.ui.tab." + t.name().toLowerCase()), btn -> setTab(t))
                    .m_252987_(x, f_97736_ + 4 + r * 17, w, 16).m_253136_();
                // The button returned by m_142416_ is kept so setTab can enable and disable it by
                // index.
                tabButtons.add(m_142416_(b));
                x += w + 1;
            }
        }
        // Order buttons sit on a 22px grid: paired when the labels fit half the width, stacked otherwise.
        int by = f_97736_ + 20 + 46 + shift; // below the grid area
        // Both the draft and release labels are tested because that button can show either one.
        // Pairing requires every label to fit in half width with its padding.
        boolean pairs = fits(half, "rimcraft.ui.draft", "rimcraft.ui.release", "rimcraft.ui.follow",
            "rimcraft.ui.hold", "rimcraft.ui.talk");
        // row is 0 when paired and 1 when stacked. Paired, draft and follow share y = by and hold
        // and talk share by + 22. Stacked, the four buttons sit at by, by + 22, by + 44 and by +
        // 66.
        int row = pairs ? 0 : 1;
        // The label and the action both re-check drafted() when they run, so one button toggles
        // between draft and release.
        order(() -> Component.m_237115_(drafted() ? "rimcraft.ui.release" : "rimcraft.ui.draft"), "draft",
            sx, by, pairs ? half : full, () -> send(drafted() ? Order.RELEASE : Order.DRAFT));
        order(() -> Component.m_237115_("rimcraft.ui.follow"), "follow", pairs ? sx + half + 2 : sx,
            by + 22 * row, pairs ? half : full, () -> send(Order.FOLLOW));
        order(() -> Component.m_237115_("rimcraft.ui.hold"), "hold", sx, by + 22 * (1 + row),
            pairs ? half : full, () -> send(Order.HOLD));
        order(() -> Component.m_237115_("rimcraft.ui.talk"), "talk", pairs ? sx + half + 2 : sx,
            by + 22 * (1 + 2 * row), pairs ? half : full, () -> send(Order.TALK));
        // The next free row comes after 2 button rows when paired, or 4 when stacked.
        int ny = by + 22 * (pairs ? 2 : 4);
        order(() -> {
            ColonistStatusPacket s = status();
            // Without a matching status, a short label with no argument is used, because there is
            // no hostility value to show.
            return s == null ? Component.m_237115_("rimcraft.ui.hostility_short")
                : Component.m_237110_("rimcraft.ui.hostility",
                    Component.m_237115_(s.hostility().langKey()));
        }, "hostility", sx, ny, full, () -> send(Order.HOSTILITY));
        // With no status the button reads off, and a click sends DOCTOR_ON. It sends DOCTOR_OFF
        // only when the status says the doctor flag is on.
        order(() -> onOff("rimcraft.ui.work_doctor", status() != null && status().doctor()), "doctor",
            sx, ny + 22, full,
            () -> send(status() != null && status().doctor() ? Order.DOCTOR_OFF : Order.DOCTOR_ON));
        // Placed inside the dark portrait stage drawn at x + 26, y + 18, near its lower edge.
        tend = m_142416_(Button
            .m_253074_(Component.m_237115_("rimcraft.ui.tend"), b -> send(Order.TEND))
            .m_252987_(f_97735_ + 27, f_97736_ + 18 + 55, 48, 14)
            .m_257505_(Tooltip.m_257550_(Component.m_237115_("rimcraft.ui.help.tend"))).m_253136_());
        // Starts hidden; m_181908_ shows it only while the pawn reports isDownedSynced.
        tend.f_93624_ = false;
        // Because tab is unchanged here, setTab keeps the current scroll. It only fixes the button
        // states for the rebuilt lists.
        setTab(tab); // re-apply after any rebuild
    }

    /**
     * Holds the base height until m_7856_ adds shift; the draw, scroll and tooltip code all read
     * this field rather than SIDE_H.
     */
    private int sideH = SIDE_H;

    /**
     * True only when every key's translated width plus 10 px of padding is at most w; an empty key
     * list gives true.
     */
    private boolean fits(int w, String... keys) {
        for (String k : keys) {
            if (f_96547_.m_92852_(Component.m_237115_(k)) + 10 > w) {
                return false;
            }
        }
        return true;
    }

    /** A translated toggle line with an on/off argument. */
    static Component onOff(String key, boolean on) {
        return Component.m_237110_(key, Component.m_237115_(on ? "rimcraft.ui.on" : "rimcraft.ui.off"));
    }

    /** An order button: help-line tooltip + a label that re-reads live pawn state each tick. */
    private void order(Supplier<Component> label, String help, int x, int y, int w,
        Runnable action) {
        // The label is read once now so the button has text before the first label update runs.
        Button b = Button.m_253074_(label.get(), btn -> action.run())
            .m_252987_(x, y, w, 20)
            .m_257505_(Tooltip.m_257550_(Component.m_237115_("rimcraft.ui.help." + help))).m_253136_();
        orderButtons.add(m_142416_(b));
        // Captures this specific button, so each update refreshes only the button it belongs to.
        labelUpdates.add(() -> b.m_93666_(label.get()));
    }

    /**
     * False when there is no matching status, so the draft button then shows draft and sends
     * DRAFT.
     */
    private boolean drafted() {
        ColonistStatusPacket s = status();
        return s != null && s.drafted();
    }

    private void send(Order o) {
        // Orders address a list of entity ids; here the list holds only this menu's entity, and
        // the last argument is null.
        RimNetwork.toServer(new OrderPacket(new int[] {f_97732_.entityId}, o, null));
    }

    private void setTab(Tab t) {
        // Scroll resets only on a real change, so re-applying the same tab after a rebuild keeps
        // the position.
        if (t != tab) {
            scroll = 0; // a new page starts at the top
        }
        tab = t;
        for (int i = 0; i < tabButtons.size(); i++) {
            // Relies on tabButtons being filled in Tab.values() order by m_7856_; the index is the
            // tab's ordinal.
            tabButtons.get(i).f_93623_ = Tab.values()[i] != t; // disable the active tab
        }
        for (Button b : orderButtons) {
            // Order buttons are visible only on the ORDERS tab; on other tabs the page content
            // occupies that area.
            b.f_93624_ = t == Tab.ORDERS;
        }
    }

    private ColonistStatusPacket status() {
        // ClientPackets.lastStatus is shared and may describe another colonist. A mismatched id
        // yields null, which makes the panel show its waiting line.
        ColonistStatusPacket s = ClientPackets.lastStatus;
        return s != null && s.entityId() == f_97732_.entityId ? s : null;
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        for (Runnable r : labelUpdates) {
            // Runs every update, so labels such as draft/release and doctor on/off follow status
            // packets without rebuilding any buttons.
            r.run(); // order buttons show the pawn's current state
        }
        if (tend != null) {
            tend.f_93624_ = f_97732_.pawn != null && f_97732_.pawn.isDownedSynced();
        }
        // The social page keeps its log fresh: ask for the history again every few seconds.
        if (tab == Tab.SOCIAL && f_96541_ != null && f_96541_.f_91074_ != null
            && f_96541_.f_91074_.f_19797_ - historyAsked >= 60) {
            askHistory();
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Order of drawing matters: the background first, then super's drawing, then the m_280072_
        // call, and the page tooltips last so they draw over everything else.
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        this.m_280072_(g, mouseX, mouseY);
        // Hovering a social row explains the opinion.
        if (tab == Tab.SOCIAL) {
            socialTooltip(g, mouseX, mouseY);
        }
        // Hovering a backstory or a trait explains it.
        if (tab == Tab.BIO) {
            backstoryTooltip(g, mouseX, mouseY);
        }
        // Skill rows explain themselves on hover.
        if (tab == Tab.SKILLS && mouseY >= f_97736_ + 64 + shift
            && mouseY < f_97736_ + sideH - 4) {
            // skillRows already hold screen positions (scroll subtracted) and are passed as
            // recorded by the last frame.
            SkillTips.render(g, f_96547_, skillRows, sideX() + 6, 210, mouseX, mouseY);
        }
    }

    /**
     * Refilled by renderSkills on each frame it draws; empty until the skills page has been drawn
     * once.
     */
    private final List<SkillTips.Row> skillRows = new ArrayList<>();

    /**
     * Pixels the page is moved up. It is clamped against maxScroll, which renderSide recomputes
     * every frame from the page's returned bottom.
     */
    private int scroll;
    private int maxScroll;

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        Ui.panel(g, x, y, f_97726_, f_97727_);
        Ui.inset(g, x + 26, y + 18, 50, 70, 0xFF1E1E1E); // dark portrait stage
        // Slot backgrounds for every menu slot.
        for (Slot slot : f_97732_.f_38839_) {
            Ui.slot(g, x + slot.f_40220_, y + slot.f_40221_);
        }
        // Standard paper-doll: the pawn's own equipment renders itself.
        if (f_97732_.pawn != null) {
            // The look offsets are measured from a point above the model's feet, so the doll turns
            // toward the mouse.
            InventoryScreen.m_274545_(g, x + 51, y + 84, 30, x + 51 - mouseX, y + 34 - mouseY, f_97732_.pawn);
        }
        renderSide(g);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // The title sits at the left, and the bag-size label is right-aligned 6 px from the panel
        // edge by subtracting its measured width.
        g.m_280614_(f_96547_, f_96539_, 8, 6, 0xFF404040, false);
        Component bag = Component.m_237110_("rimcraft.ui.bag", f_97732_.bagSize);
        g.m_280614_(f_96547_, bag, f_97726_ - 6 - f_96547_.m_92852_(bag), 6, 0xFF707070, false);
        g.m_280614_(f_96547_, f_169604_, 8, f_97731_, 0xFF404040, false);
    }

    private void renderSide(GuiGraphics g) {
        int x = sideX();
        int y = f_97736_;
        Ui.panel(g, x, y, SIDE_W, sideH);
        ColonistStatusPacket s = status();
        int tx = x + 6;
        // With no matching status, only the waiting line is drawn. No page runs, so maxScroll
        // keeps its last value.
        if (s == null) {
            g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.waiting"), tx, y + 30, 0xFF707070, false);
            return;
        }
        // The header, health bar and activity lines sit at 24, 35 and 46 px below the top, plus
        // shift.
        int hy = y + 24 + shift; // header row clears a wrapped tab bar
        g.m_280614_(f_96547_, Component.m_237110_("rimcraft.ui.age", s.age()), tx, hy, 0xFF404040, false);
        Component arms = Component.m_237115_(s.armed() ? "rimcraft.ui.armed" : "rimcraft.ui.unarmed");
        g.m_280614_(f_96547_, arms, x + SIDE_W - 6 - f_96547_.m_92852_(arms), hy,
            s.armed() ? 0xFF3F9E3F : 0xFF707070, false);
        // Math.max(1f, ...) avoids division by zero. For example, 15 health of 20 gives a 0.75
        // fill.
        float hp = s.health() / Math.max(1f, s.maxHealth());
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.health"), tx, hy + 11, 0xFF404040, false);
        Ui.bar(g, tx + 46, hy + 11, 164, 8, hp, Ui.levelColor(hp));
        // Drafted takes precedence and picks a key from the draft mode. Otherwise an empty
        // activity string shows the idle text, and any other activity string is used directly as a
        // translation key.
        Component act = s.drafted()
            ? Component.m_237115_("rimcraft.ui.drafted." + s.draftMode())
            : (s.activity().isEmpty() ? Component.m_237115_("rimcraft.ui.idle") : Component.m_237115_(s.activity()));
        // Clipped to 210 px so long activity text stays inside the panel.
        g.m_280056_(f_96547_, f_96547_.m_92854_(act, 210).getString(), tx, hy + 22,
            s.drafted() ? 0xFFC03030 : 0xFF707070, false);

        int cy = y + 66 + shift; // content below the activity line (and any wrapped tab row)
        // The ORDERS page is just the hint line; its buttons are drawn as widgets. Returning here
        // skips the clip and the scroll bookkeeping.
        if (tab == Tab.ORDERS) {
            g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.orders_hint"), tx, cy - 10,
                0xFF707070, false);
            return;
        }
        // Scrollable page, clipped to the panel.
        int top = cy - 2;
        int bottom = y + sideH - 4;
        // The clip runs from top to bottom, so content translated upward by scroll is cut at the
        // panel edges.
        g.m_280588_(x + 1, top, x + SIDE_W - 1, bottom);
        g.m_280168_().m_85836_();
        // Pages draw in unscrolled page coordinates; only this translation moves them, which is
        // why hit-tests must add or subtract scroll.
        g.m_280168_().m_252880_(0, -scroll, 0);
        // Each page returns the y just below its last line, which drives the scroll range.
        int end = switch (tab) {
            case NEEDS -> renderNeeds(g, s, tx, cy);
            case MOOD -> renderMood(g, s, tx, cy);
            case HEALTH -> renderHealth(g, s, tx, cy);
            case BIO -> renderBio(g, s, tx, cy);
            case SKILLS -> renderSkills(g, s, tx, cy);
            case SOCIAL -> renderSocial(g, s, tx, cy);
            default -> cy;
        };
        // The pose pop and clip disable undo the push and clip above, in reverse order.
        g.m_280168_().m_85849_();
        g.m_280618_();
        // The scrollbar only shows when the page overflows.
        maxScroll = Math.max(0, end + 4 - bottom);
        // Re-clamps scroll in case the page got shorter since the last frame, for example when
        // status lists shrink.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        if (maxScroll > 0) {
            int track = bottom - top;
            // Thumb height scales with the visible share of the page. Track 150 with maxScroll 50
            // gives 150 * 150 / 200 = 112 px; the minimum is 10.
            int barH = Math.max(10, track * track / (track + maxScroll));
            // The thumb's position is proportional to scroll; with track 150, thumb 112, scroll 25
            // and maxScroll 50, barY = top + 38 * 25 / 50 = top + 19.
            int barY = top + (track - barH) * scroll / maxScroll;
            g.m_280509_(x + SIDE_W - 4, top, x + SIDE_W - 2, bottom, 0x40000000);
            g.m_280509_(x + SIDE_W - 4, barY, x + SIDE_W - 2, barY + barH, 0xFFA0A0A0);
        }
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // The wheel is consumed only over the side panel and only when the page overflows;
        // otherwise the event goes to super.
        if (mx >= sideX() && mx < sideX() + SIDE_W && my >= f_97736_ && my < f_97736_ + sideH
            && maxScroll > 0) {
            // Each unit of delta moves the page 12 px. Positive delta lowers scroll, moving toward
            // the top, and the result is clamped to 0..maxScroll.
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.round(delta * 12)));
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    // ---- pages -----------------------------------------------------------------------------------

    private int renderNeeds(GuiGraphics g, ColonistStatusPacket s, int x, int y) {
        int w = SIDE_W - 12;
        // Mood heads the needs page using the same row layout as the need lines; each row takes 22
        // px.
        renderNeedRow(g, x, y, w, Component.m_237115_("rimcraft.ui.mood"), s.mood(), s.moodLabel());
        y += 22;
        for (ColonistStatusPacket.NeedLine n : s.needs()) {
            renderNeedRow(g, x, y, w, Component.m_237115_(n.labelKey()), n.percent(), n.state());
            y += 22;
        }
        // Work weariness, or the break the colonist is on.
        float tired = Math.min(1f, s.weariness());
        g.m_280614_(f_96547_,
            Component.m_237115_(s.onBreak() ? "rimcraft.ui.on_break" : "rimcraft.ui.work_weariness"),
            x, y, s.onBreak() ? 0xFFB08A10 : 0xFF404040, false);
        // The percentage is right-aligned to the row's edge by its measured width.
        String pct = Math.round(tired * 100) + "%";
        g.m_280056_(f_96547_, pct, x + w - f_96547_.m_92895_(pct), y, 0xFF404040, false);
        Ui.bar(g, x, y + 10, w, 6, tired, tired > 0.75f ? 0xFFC03030 : tired > 0.4f ? 0xFFB08A10 : 0xFF3F9E3F);
        return y + 22;
    }

    private void renderNeedRow(GuiGraphics g, int x, int y, int w, Component label, float frac, Component state) {
        g.m_280614_(f_96547_, label, x, y, 0xFF404040, false);
        String pct = Math.round(frac * 100) + "%";
        // Negative fractions are drawn red, and their percentage shows a minus sign.
        g.m_280056_(f_96547_, pct, x + w - f_96547_.m_92895_(pct), y, frac < 0 ? 0xFFC03030 : 0xFF404040, false);
        Ui.bar(g, x, y + 10, w, 6, frac, Ui.levelColor(frac));
        // The need's state text sits left of the percentage.
        if (!state.getString().isEmpty()) {
            int sw = f_96547_.m_92852_(state);
            g.m_280614_(f_96547_, state, x + w - f_96547_.m_92895_(pct) - 6 - sw, y,
                frac < 0 ? 0xFFC03030 : 0xFF707070, false);
        }
    }

    private int renderMood(GuiGraphics g, ColonistStatusPacket s, int x, int y) {
        int w = SIDE_W - 12;
        renderNeedRow(g, x, y, w, Component.m_237115_("rimcraft.ui.mood"), s.mood(), s.moodLabel());
        // The red sliver marks the break threshold on the mood bar.
        int tx = x + Math.round((w - 2) * s.breakThreshold()) + 1;
        g.m_280509_(tx, y + 9, tx + 1, y + 17, 0xFFFF3030);
        // 20 rather than 22: the band line follows the bar closely.
        y += 20;
        // The mood band, or the mental break in progress, and the break threshold.
        Component band = s.mental().isEmpty()
            ? Component.m_237115_(s.moodBand())
            : Component.m_237110_("rimcraft.ui.breakdown", Component.m_237115_(s.mental()));
        g.m_280056_(f_96547_, f_96547_.m_92854_(band, w).getString(), x, y,
            s.mental().isEmpty() ? 0xFF404040 : 0xFFC03030, false);
        Component thr = Component.m_237110_("rimcraft.ui.break_threshold",
            Math.round(s.breakThreshold() * 100));
        g.m_280614_(f_96547_, thr, x + w - f_96547_.m_92852_(thr), y, 0xFF707070, false);
        y += 12;
        // The inspiration line and its 12 px are added only when an inspiration is present.
        if (!s.inspiration().isEmpty()) {
            Component insp = Component.m_237110_("rimcraft.ui.inspired", Component.m_237115_(s.inspiration()));
            g.m_280056_(f_96547_, f_96547_.m_92854_(insp, w).getString(), x, y, 0xFF2A8FB0, false);
            y += 12;
        }
        // Thoughts; stacked ones show their count.
        if (s.thoughts().isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.no_thoughts"), x, y, 0xFF707070, false);
            y += 10;
        }
        for (ColonistStatusPacket.ThoughtLine t : s.thoughts()) {
            // Only positive values get a plus sign; zero prints as "0" and, like positives, is
            // drawn green.
            String v = (t.value() > 0 ? "+" : "") + t.value();
            g.m_280056_(f_96547_, v, x, y, t.value() >= 0 ? 0xFF3F9E3F : 0xFFC03030, false);
            // A thought with count 3 reads as its label followed by " x3"; single thoughts use the
            // label unchanged.
            Component label = t.count() > 1
                ? t.label().m_6881_().m_130946_(" x" + t.count())
                : t.label();
            // The label starts 22 px in, after the value column, and is clipped to the remaining w
            // - 22.
            g.m_280056_(f_96547_, f_96547_.m_92854_(label, w - 22).getString(), x + 22, y, 0xFF404040, false);
            y += 10;
        }
        y += 4;
        // The opinion line closes the mood page; it is green at zero or above and red below.
        Component op = Component.m_237110_("rimcraft.ui.opinion", s.opinion());
        g.m_280614_(f_96547_, op, x, y, s.opinion() >= 0 ? 0xFF3F9E3F : 0xFFC03030, false);
        return y + 10;
    }

    private int renderHealth(GuiGraphics g, ColonistStatusPacket s, int x, int y) {
        int w = SIDE_W - 12;
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.conditions"), x, y, 0xFF404040, false);
        y += 11;
        // Shows the healthy line when the list is empty; the loop below then draws nothing.
        if (s.conditions().isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.healthy"), x + 4, y, 0xFF3F9E3F, false);
            y += 10;
        }
        // Each condition as "key|healing time|bleeding", followed by its description.
        for (String cond : s.conditions()) {
            // Each entry is split on '|'. For example, "k|5|1" gives key "k", a heals-in argument
            // "5", and bleeding. With fewer than 3 parts only the translated key is shown.
            String[] parts = cond.split("\\|");
            String key = parts[0];
            MutableComponent name = Component.m_237115_(key);
            if (parts.length >= 3) {
                name.m_7220_(Component.m_237110_("rimcraft.ui.heals_in", parts[1])
                    .m_130940_(ChatFormatting.GRAY));
                // Only the exact string "1" marks bleeding.
                if (parts[2].equals("1")) {
                    name.m_7220_(Component.m_237115_("rimcraft.ui.bleeding")
                        .m_130940_(ChatFormatting.DARK_RED));
                }
            }
            g.m_280614_(f_96547_, name, x + 4, y, 0xFFC03030, false);
            y += 10;
            // The description key is the condition key plus ".desc", wrapped to w - 8 and indented
            // 8 px, with 9 px per line.
            for (FormattedCharSequence line : f_96547_.m_92923_(
                Component.m_237115_(key + ".desc"), w - 8)) {
                g.m_280649_(f_96547_, line, x + 8, y, 0xFF707070, false);
                y += 9;
            }
        }
        // Body stats.
        y += 6;
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.body"), x, y, 0xFF404040, false);
        y += 11;
        // statRow returns the y for the next row, 11 px lower, so the calls chain.
        y = statRow(g, x, y, w, "rimcraft.ui.stat.strength", s.strength(),
            Component.m_237110_("rimcraft.ui.stat.strength.note", s.bagSlots()));
        y = statRow(g, x, y, w, "rimcraft.ui.stat.speed", s.speed(), Component.m_237119_());
        // Sight is divided by 18, so a sight of 18 shows 100% and 27 shows 150% in green. The note
        // gives the raw rounded value.
        y = statRow(g, x, y, w, "rimcraft.ui.stat.sight", s.sight() / 18f,
            Component.m_237110_("rimcraft.ui.stat.sight.note", Math.round(s.sight())));
        y = statRow(g, x, y, w, "rimcraft.ui.stat.toughness", s.toughness(),
            Component.m_237110_("rimcraft.ui.stat.toughness.note", Math.round(s.maxHealth())));
        // Body build.
        g.m_280614_(f_96547_, Component.m_237110_("rimcraft.ui.build", Component.m_237115_(s.buildKey())),
            x + 4, y, 0xFF707070, false);
        y += 14;
        g.m_280614_(f_96547_, Component.m_237110_("rimcraft.ui.shelters", s.shelters()), x, y, 0xFF707070,
            false);
        return y + 10;
    }

    /**
     * Each entry is {y, height} in unscrolled page coordinates, matched by index to backstoryIds;
     * backstoryTooltip reads both.
     */
    private final List<int[]> backstoryRows = new ArrayList<>(); // y, height
    private final List<String> backstoryIds = new ArrayList<>();

    /**
     * Each entry is {x, y, width}; x is in screen space, since only vertical scroll applies, and y
     * is unscrolled. It is matched by index to traitKeys.
     */
    private final List<int[]> traitRows = new ArrayList<>(); // x, y, width
    private final List<String> traitKeys = new ArrayList<>();

    private int renderBio(GuiGraphics g, ColonistStatusPacket s, int x, int y) {
        int w = SIDE_W - 12;
        // The nickname, if the colonist has one.
        Component nick = s.nickname().isEmpty()
            ? Component.m_237115_("rimcraft.ui.no_nickname")
            : Component.m_237110_("rimcraft.ui.nickname", s.nickname());
        g.m_280614_(f_96547_, nick, x, y, s.nickname().isEmpty() ? 0xFF707070 : 0xFF404040, false);
        y += 12;
        // Backstories; each row's position is kept for the hover tooltip.
        backstoryRows.clear();
        backstoryIds.clear();
        String[][] past = {
            {"rimcraft.ui.childhood", s.childhood()},
            {"rimcraft.ui.adulthood", s.adulthood()},
        };
        for (String[] p : past) {
            // An empty backstory id skips both its line and its hover row.
            if (p[1].isEmpty()) {
                continue;
            }
            g.m_280614_(f_96547_, Component.m_237115_(p[0]), x, y, 0xFF404040, false);
            // The title only, clipped; the description is one hover away.
            Component title = Component.m_237115_("rimcraft.backstory." + p[1]);
            // The title is drawn at a fixed 66 px column and clipped to the width left after it.
            g.m_280056_(f_96547_, f_96547_.m_92854_(title, w - 66).getString(), x + 66, y, 0xFF2A6FB0,
                false);
            backstoryRows.add(new int[] {y, 10});
            backstoryIds.add(p[1]);
            y += 11;
        }
        y += 3;
        // Traits wrap onto new lines; hover one for its description.
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.traits"), x, y, 0xFF404040, false);
        y += 11;
        if (s.traits().isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("rimcraft.trait.none"), x + 4, y, 0xFF707070, false);
            y += 10;
        }
        traitRows.clear();
        traitKeys.clear();
        int tx = x + 4;
        for (String t : s.traits()) {
            Component name = Component.m_237115_(t);
            int tw = f_96547_.m_92852_(name);
            // Wraps only when the trait is not first on its line and would pass the right edge, so
            // a trait wider than w still gets a line of its own.
            if (tx > x + 4 && tx + tw > x + w) {
                tx = x + 4;
                y += 10;
            }
            g.m_280614_(f_96547_, name, tx, y, 0xFF2A6FB0, false);
            traitRows.add(new int[] {tx, y, tw});
            traitKeys.add(t);
            // The next trait starts 8 px after this one.
            tx += tw + 8;
        }
        // Moves past the last trait line; when there are no traits, the none line above already
        // advanced y.
        if (!s.traits().isEmpty()) {
            y += 10;
        }
        y += 4;
        // Favorite color.
        DyeColor color = DyeColor.m_41053_(s.favoriteColor());
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.favorite_color"), x, y, 0xFF404040, false);
        int fx = x + 84;
        g.m_280509_(fx, y - 1, fx + 9, y + 8, 0xFF000000);
        // The dye colour value is combined with a full alpha byte so the swatch draws opaque
        // inside its black border.
        g.m_280509_(fx + 1, y, fx + 8, y + 7, 0xFF000000 | color.m_41071_());
        g.m_280614_(f_96547_, Component.m_237115_("color.minecraft." + color.m_41065_()), fx + 12, y,
            0xFF707070, false);
        y += 13;
        // Favorite food, shown as the item and its name.
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.favorite_food"), x, y, 0xFF404040, false);
        // When the registry lookup returns null, only the label is drawn, but y still advances by
        // 16.
        Item food = ForgeRegistries.ITEMS
            .getValue(ResourceLocation.m_135820_(s.favoriteFood()));
        if (food != null) {
            ItemStack stack = new ItemStack(food);
            g.m_280480_(stack, fx - 4, y - 5);
            g.m_280056_(f_96547_, f_96547_.m_92854_(stack.m_41786_(), w - 100).getString(), fx + 14, y,
                0xFF707070, false);
        }
        y += 16;
        // Bed, and whether it is in a bedroom.
        g.m_280614_(f_96547_, s.bed().isEmpty()
                ? Component.m_237115_("rimcraft.ui.no_bed")
                : Component.m_237110_(
                    s.bedroom() ? "rimcraft.ui.bedroom_at" : "rimcraft.ui.bed_at", s.bed()),
            x, y, s.bedroom() ? 0xFF3F9E3F : 0xFF707070, false);
        y += 12;
        // The day's schedule, one coloured cell per hour.
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.schedule"), x, y, 0xFF404040, false);
        y += 10;
        // Cell width is w / 24 with a 4 px minimum; 210 / 24 gives 8 px, and each cell is drawn 1
        // px narrower to leave a gap.
        int cw = Math.max(4, w / 24);
        // One schedule character per hour, up to 24; a shorter string draws fewer cells.
        for (int h = 0; h < 24 && h < s.schedule().length(); h++) {
            // The letters J, S and W each get their own colour; any other character is grey.
            int col = switch (s.schedule().charAt(h)) {
                case 'J' -> 0xFF9B59B6;
                case 'S' -> 0xFF3A6EA5;
                case 'W' -> 0xFFD08A2E;
                default -> 0xFF8A8A8A;
            };
            g.m_280509_(x + h * cw, y, x + h * cw + cw - 1, y + 6, col);
        }
        return y + 8;
    }

    private int renderSkills(GuiGraphics g, ColonistStatusPacket s, int x, int y) {
        int w = SIDE_W - 12;
        skillRows.clear();
        for (ColonistStatusPacket.SkillLine l : s.skills()) {
            // Row top in scrolled position, for the hover tooltips.
            skillRows.add(new SkillTips.Row(y - scroll, l));
            // An unavailable skill is drawn faded.
            int text = l.available() ? 0xFF404040 : 0xFF707070;
            g.m_280614_(f_96547_, Component.m_237115_(l.key()), x, y, text, false);
            // Passion marker.
            if (l.passion() > 0) {
                Ui.passion(g, x + 72, y + 1, l.passion());
            }
            int bx = x + 78;
            // Bar width is 210 - 78 - 20 = 112 px, leaving room for the level number on the right.
            int bw = w - 78 - 20;
            // Bar colour follows the level.
            int color = Ui.skillColor(l.level());
            g.m_280509_(bx, y, bx + bw, y + 8, 0xFF373737);
            // The fill covers level / 20 of the inner width; for example, level 10 gives round(110
            // * 0.5) = 55 px.
            g.m_280509_(bx + 1, y + 1, bx + 1 + Math.round((bw - 2) * l.level() / 20f), y + 7,
                l.available() ? color : Ui.dim(color)); // unavailable skills are dimmed
            // Progress strip under the fill, toward the next level.
            g.m_280509_(bx + 1, y + 8, bx + 1 + Math.round((bw - 2) * l.progress()), y + 9,
                0xFFE0E0E0);
            String lv = String.valueOf(l.level());
            g.m_280056_(f_96547_, lv, x + w - f_96547_.m_92895_(lv), y, text, false);
            y += 12;
        }
        y += 2;
        // Help text below the skill list.
        for (FormattedCharSequence line : f_96547_.m_92923_(
            Component.m_237115_("rimcraft.ui.skills_help"), w)) {
            g.m_280649_(f_96547_, line, x, y, 0xFF707070, false);
            y += 9;
        }
        return y;
    }

    /** Comma-separated list of translated topic keys. */
    private Component topics(List<String> list) {
        // Returns an empty component for an empty list; otherwise the topics are joined with ", ".
        MutableComponent out = Component.m_237119_();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                out.m_130946_(", ");
            }
            out.m_7220_(Component.m_237115_("rimcraft.topic." + list.get(i)));
        }
        return out;
    }

    /**
     * A social log line keyed on the entry type; nickname entries show the topic as literal text,
     * others as a translated topic.
     */
    private static Component logLine(String type, String name, String topic) {
        // An empty topic gives an empty argument. Types starting with "nickname" pass the topic as
        // literal text, and every other type translates it as a topic key.
        Component t = topic.isEmpty()
            ? Component.m_237119_()
            : type.startsWith("nickname") ? Component.m_237113_(topic)
            : Component.m_237115_("rimcraft.topic." + topic);
        return Component.m_237110_("rimcraft.social.log." + type, name, t);
    }

    /** The social page: liked topics, relations with opinions, recent interactions and history. */
    private int renderSocial(GuiGraphics g, ColonistStatusPacket s, int x, int y) {
        int w = SIDE_W - 12;
        // Topics this colonist likes and dislikes.
        Component likes = Component.m_237110_("rimcraft.ui.social.likes",
            topics(s.likes()));
        g.m_280056_(f_96547_, f_96547_.m_92854_(likes, w).getString(), x, y, 0xFF707070, false);
        y += 10;
        // The dislike line appears only when set, but the 13 px step below is taken either way.
        if (!s.dislike().isEmpty()) {
            Component bored = Component.m_237110_("rimcraft.ui.social.dislikes",
                Component.m_237115_("rimcraft.topic." + s.dislike()));
            g.m_280056_(f_96547_, f_96547_.m_92854_(bored, w).getString(), x, y, 0xFF707070, false);
        }
        y += 13;
        // Column heads.
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.social.header"), x, y, 0xFF404040, false);
        Component op = Component.m_237115_("rimcraft.ui.social.opinion");
        g.m_280614_(f_96547_, op, x + w - f_96547_.m_92852_(op), y, 0xFF707070, false);
        y += 12;
        // Recorded in unscrolled page coordinates; socialTooltip subtracts scroll before
        // hit-testing.
        socialRowsY = y;
        // Reset each frame, so with no relations socialTooltip finds no row to hit.
        socialRows = 0;
        if (s.social().isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.social.none"), x + 4, y, 0xFF707070, false);
            return renderHistory(g, x, y + 10, w);
        }
        // At most 6 recent log entries are shown.
        int logLines = Math.min(6, s.log().size());
        int rows = s.social().size();
        socialRows = rows;
        // rows equals the list size here, so the loop draws every relation at 11 px each.
        for (int i = 0; i < s.social().size() && i < rows; i++) {
            ColonistStatusPacket.SocialLine l = s.social().get(i);
            int color = relationColor(l.opinionOf());
            g.m_280509_(x, y + 1, x + 5, y + 7, color);
            // Name and relation columns are clipped to 88 and 80 px so they cannot run into each
            // other or into the opinion column.
            g.m_280056_(f_96547_, f_96547_.m_92834_(l.calledAs(), 88), x + 8, y, 0xFF404040, false);
            g.m_280056_(f_96547_, f_96547_.m_92854_(Component.m_237115_(l.relationKey()), 80).getString(),
                x + 98, y, 0xFF707070, false);
            String v = (l.opinionOf() > 0 ? "+" : "") + l.opinionOf();
            g.m_280056_(f_96547_, v, x + w - f_96547_.m_92895_(v), y, l.opinionOf() >= 0 ? 0xFF3F9E3F : 0xFFC03030,
                false);
            y += 11;
        }
        // Recent interactions.
        if (logLines == 0) {
            return renderHistory(g, x, y, w);
        }
        y += 3;
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.social.recent"), x, y, 0xFF404040, false);
        y += 11;
        for (int i = 0; i < logLines; i++) {
            ColonistStatusPacket.LogLine l = s.log().get(i);
            g.m_280056_(f_96547_, f_96547_.m_92854_(logLine(l.type(), l.name(), l.topic()), w - 4).getString(),
                x + 4, y, 0xFF707070, false);
            y += 10;
        }
        return renderHistory(g, x, y, w);
    }

    /** The colonist's history below a separator, or a waiting line until it arrives. */
    private int renderHistory(GuiGraphics g, int x, int y, int w) {
        // The separator line sits 3 px above the history title.
        y += 6;
        g.m_280509_(x, y - 3, x + w, y - 2, 0xFF8B8B8B);
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.history.title"), x, y, 0xFF404040, false);
        y += 11;
        // Histories are looked up by the pawn's m_20148_ value, the same key askHistory sends in
        // its request.
        HistoryPacket h = f_97732_.pawn == null ? null : ClientPackets.histories.get(f_97732_.pawn.m_20148_());
        if (h == null) {
            g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.waiting"), x + 4, y, 0xFF707070, false);
            return y + 10;
        }
        // HistoryView.render returns the bottom y, which becomes this page's end for scrolling.
        return HistoryView.render(g, f_96547_, h.entries(), x, y, w, false);
    }

    /**
     * Starting far below any counter value makes the first check in m_181908_ pass immediately.
     */
    private int historyAsked = -1000;

    private void askHistory() {
        // Returns without updating historyAsked, so the next update tries again.
        if (f_97732_.pawn == null || f_96541_ == null || f_96541_.f_91074_ == null) {
            return;
        }
        historyAsked = f_96541_.f_91074_.f_19797_;
        RimNetwork.toServer(new HistoryPacket.Request(f_97732_.pawn.m_20148_()));
    }

    /** The dot colour for an opinion value. */
    private static int relationColor(int opinion) {
        // Checked from the extremes inward. Examples: 45 is light green, -30 orange, -15 tan, and
        // both -10 and 5 are grey, since the last test is strictly below -10.
        if (opinion >= 60) {
            return 0xFF2E8B57;
        }
        if (opinion >= 20) {
            return 0xFF6CC46C;
        }
        if (opinion <= -50) {
            return 0xFFB02020;
        }
        if (opinion <= -25) {
            return 0xFFE07040;
        }
        if (opinion < -10) {
            return 0xFFC89060;
        }
        return 0xFF9A9A9A;
    }

    /** Tooltip for the hovered trait or backstory row on the bio page. */
    private void backstoryTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int x = sideX();
        // Same vertical window as the page clip, so hidden rows give no tooltip.
        if (mouseX < x || mouseX >= x + SIDE_W || mouseY < f_97736_ + 64 + shift
            || mouseY >= f_97736_ + sideH - 4) {
            return;
        }
        // Backstory and trait rows hold unscrolled y, so the mouse is moved into page coordinates
        // instead.
        int cy = mouseY + scroll; // rows are recorded in unscrolled page coordinates
        // Traits are tested before backstories, and the first hit draws its tooltip and returns.
        for (int i = 0; i < traitRows.size() && i < traitKeys.size(); i++) {
            int[] r = traitRows.get(i);
            // The hit box runs from 1 px above the text to 9 px below its top, across the measured
            // trait width.
            if (mouseX >= r[0] && mouseX < r[0] + r[2] && cy >= r[1] - 1 && cy < r[1] + 9) {
                List<FormattedCharSequence> lines = new ArrayList<>();
                lines.add(Component.m_237115_(traitKeys.get(i)).m_130940_(ChatFormatting.WHITE).m_7532_());
                lines.addAll(f_96547_.m_92923_(Component.m_237115_(traitKeys.get(i) + ".desc")
                    .m_130940_(ChatFormatting.GRAY), 200));
                g.m_280245_(f_96547_, lines, mouseX, mouseY);
                return;
            }
        }
        for (int i = 0; i < backstoryRows.size(); i++) {
            int[] r = backstoryRows.get(i);
            // Backstory rows are hit by height alone, so anywhere across the panel on that row
            // counts.
            if (cy >= r[0] - 1 && cy < r[0] + r[1]) {
                // If byId returns null, the tooltip shows only the title and description.
                Backstory b = Backstory.byId(backstoryIds.get(i));
                List<FormattedCharSequence> lines = new ArrayList<>();
                lines.add(Component.m_237115_("rimcraft.backstory." + backstoryIds.get(i))
                    .m_130940_(ChatFormatting.WHITE).m_7532_());
                lines.addAll(f_96547_.m_92923_(Component.m_237115_("rimcraft.backstory."
                    + backstoryIds.get(i) + ".desc").m_130940_(ChatFormatting.GRAY), 200));
                // Skill bonuses and the trait the backstory grants.
                if (b != null) {
                    // One line per skill bonus, in the map's iteration order, green for positive
                    // values and red otherwise.
                    for (Map.Entry<Skills.Skill, Integer> e : b.skills.entrySet()) {
                        int v = e.getValue();
                        lines.add(Component.m_237113_((v > 0 ? "+" : "") + v + " ")
                            .m_7220_(Component.m_237115_(e.getKey().langKey()))
                            .m_130940_(v > 0 ? ChatFormatting.GREEN : ChatFormatting.RED).m_7532_());
                    }
                    if (b.trait != null) {
                        lines.add(Component.m_237110_("rimcraft.ui.backstory_trait",
                            Component.m_237115_(b.trait.langKey())).m_130940_(ChatFormatting.AQUA).m_7532_());
                    }
                }
                g.m_280245_(f_96547_, lines, mouseX, mouseY);
                return;
            }
        }
    }

    private int socialRowsY;
    private int socialRows;

    /** Tooltip for the hovered relation row on the social page. */
    private void socialTooltip(GuiGraphics g, int mouseX, int mouseY) {
        ColonistStatusPacket s = status();
        if (s == null) {
            return;
        }
        // Row hit-test mirrors the render loop.
        int x = sideX() + 6;
        // Screen y of the first relation row; rows are 11 px tall, as in renderSocial.
        int y = socialRowsY - scroll;
        int w = SIDE_W - 12;
        // The mouse must be within the content width, at or below the first row, and inside the
        // clip window.
        if (mouseX < x || mouseX >= x + w || mouseY < y
            || mouseY < f_97736_ + 64 + shift || mouseY >= f_97736_ + sideH - 4) {
            return;
        }
        // Row index from the offset; for example, 23 px below the first row gives row 2.
        int i = (mouseY - y) / 11;
        // socialRows is 0 when there were no relations, so this rejects every hover then.
        if (i < 0 || i >= socialRows || i >= s.social().size()) {
            return;
        }
        ColonistStatusPacket.SocialLine l = s.social().get(i);
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(l.name()));
        lines.add(Component.m_237110_("rimcraft.ui.social.calls", l.calledAs()));
        lines.add(Component.m_237110_("rimcraft.ui.social.opinion_of", l.opinionOf()));
        for (ThoughtHandler.Reason r : l.reasons()) {
            String v = (r.value() > 0 ? "+" : "") + r.value();
            lines.add(Component.m_237113_("  ")
                .m_7220_(Component.m_237115_(r.labelKey())).m_130946_(": ")
                .m_7220_(Component.m_237113_(v).m_130940_(
                    r.value() >= 0 ? ChatFormatting.GREEN : ChatFormatting.RED)));
        }
        // Their opinion of this colonist, when known.
        if (l.opinionFrom() != Integer.MIN_VALUE) {
            lines.add(Component.m_237110_("rimcraft.ui.social.opinion_from", l.opinionFrom()));
        }
        // Topics they like.
        if (!l.theirLikes().isEmpty()) {
            lines.add(Component.m_237110_("rimcraft.ui.social.their_likes", topics(l.theirLikes())));
        }
        // The last interaction between the two.
        if (!l.lastType().isEmpty()) {
            lines.add(Component.m_237110_("rimcraft.ui.social.last",
                logLine(l.lastType(), l.name(), l.lastTopic())));
        }
        g.m_280666_(f_96547_, lines, mouseX, mouseY);
    }

    /**
     * The value is a ratio where 1.0 shows 100%. It is green at 1.1 or more, red at 0.9 or less,
     * and dark grey otherwise. The note is drawn at x + 92 only when it has text.
     */
    private int statRow(GuiGraphics g, int x, int y, int w, String key, float value, Component note) {
        g.m_280614_(f_96547_, Component.m_237115_(key), x + 4, y, 0xFF404040, false);
        String pct = Math.round(value * 100) + "%";
        int color = value >= 1.1f ? 0xFF3F9E3F : (value <= 0.9f ? 0xFFC03030 : 0xFF404040);
        g.m_280056_(f_96547_, pct, x + 62, y, color, false);
        if (!note.getString().isEmpty()) {
            g.m_280614_(f_96547_, note, x + 92, y, 0xFF707070, false);
        }
        return y + 11;
    }

}
