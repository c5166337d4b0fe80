/*
 * Draws a colony command panel from the data the client last received, and turns clicks, drags,
 * keys and scrolls into packets for the server. The colony, stock, request and wealth lists are
 * read from ClientPackets on every frame. tick asks for fresh copies every 20 ticks and sooner
 * after an order, and layoutBoxes re-anchors the threshold boxes onto whichever stock rows are
 * visible. Widgets are created in the init override and filed per tab, and setTab only flips their
 * visibility, so a new tab widget must be registered through add. Painted schedule hours live in
 * scheduleEdits until a new colony list arrives, and typed thresholds are committed on focus loss,
 * Enter, scroll, a view or tab switch, and close. Watching moves the camera to a colonist and is
 * undone through stopWatching, which restores the saved camera mode.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.ai.Schedule;
import com.peldavik.rimcraft.core.RimTime;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.net.ColonyListPacket;
import com.peldavik.rimcraft.net.Order;
import com.peldavik.rimcraft.net.OrderPacket;
import com.peldavik.rimcraft.net.RequestPacket;
import com.peldavik.rimcraft.net.RimNetwork;
import com.peldavik.rimcraft.net.StockPacket;
import com.peldavik.rimcraft.net.StockSetPacket;
import com.peldavik.rimcraft.net.TabletPacket;
import com.peldavik.rimcraft.work.Crafting;
import com.peldavik.rimcraft.work.Materials;
import com.peldavik.rimcraft.work.Stockpile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The colony command tablet. Four tabs over the colony list:
 * <ul>
 *   <li><b>Colonists</b> — state, mood and health, and orders for the selection.</li>
 *   <li><b>Work</b> — job toggles per colonist, colored by the matching skill.</li>
 *   <li><b>Schedule</b> — 24 hour slots, painted with the brush.</li>
 *   <li><b>Resources</b> — stock with editable thresholds, or the request list.</li>
 * </ul>
 * All changes are sent to the server; the screen holds only UI state.
 */
public class TabletScreen extends Screen {

    /**
     * Panel size in pixels. Init either centers a W by H box or pins it to the left, and every
     * other offset is measured from that box's left and top corner.
     */
    private static final int W = 420;

    private static final int H = 238;

    /**
     * Height of one list row. Row hit tests divide the mouse offset by this value, so drawing and
     * clicking stay aligned only while both use it.
     */
    private static final int ROW_H = 16;

    /**
     * Rows shown on the Colonists tab. The other tabs and both Resources views show one fewer,
     * which leaves room for their header line above the list.
     */
    private static final int ROWS = 8;

    /**
     * Offset of the watch eye column from the list's left edge. The glyph is drawn at EYE_X + 12
     * and its click zone spans EYE_X + 10 to EYE_X + 22, in both the live and the dead row
     * layouts.
     */
    private static final int EYE_X = 252;

    /**
     * Where the 24 hour cells start inside a Schedule row. Names on that tab are clipped to 62 px
     * so they end before this point, and paint maps mouse x back to an hour from the same offset.
     */
    private static final int CELLS_X = 82;

    /**
     * Width of one hour cell, of which one pixel is left as a gap. 24 cells span 216 px and end at
     * 298, before the copy button at COPY_X.
     */
    private static final int CELL_W = 9;

    private enum Tab {
        COLONISTS, WORK, SCHEDULE, RESOURCES
    }

    /**
     * Indexed by brush order when the brushes are built and by assignmentIndex when cells are
     * painted, so the two orders must agree. It holds four colors, so the init loop needs
     * Schedule.Assignment to have at most four values.
     */
    private static final int[] ASSIGN_COLORS = {0xFF6E6E6E, 0xFFD08A2E, 0xFF9B59B6, 0xFF3A6EA5};

    /**
     * Left edge of the first job column. Columns are JOB_W wide and JOB_STEP apart, which leaves a
     * 2 px gap that clicks fall through; with 13 jobs the last column ends at 112 + 12 * 22 + 20 =
     * 396.
     */
    private static final int JOB_X = 112;

    private static final int JOB_W = 20;

    private static final int JOB_STEP = 22;

    /**
     * Weariness column, placed to the right of the last job column. The header tooltip and each
     * row's bar both use it.
     */
    private static final int TIRED_X = 400;

    private static final int TIRED_W = 12;

    /**
     * One Work column: the lang key suffix for its label and tooltip, the skill whose level and
     * passion color the cell (null when the column has none), the header icon, and the Kind that
     * picks its flag and toggle orders.
     */
    private record JobCol(String key, @Nullable Skills.Skill skill, Item icon, Kind kind) {}

    /**
     * Kind chooses the colonist flag read in isOn and the on/off order pair sent in clickJob. AUTO
     * and LOCKED have no flag and read as always on and always off.
     */
    private enum Kind { FIRE, REST, CHOP, HAUL, DOCTOR, FISH, COOK, MINE, FARM, BUILD, SOLDIER, CRAFT, AUTO, LOCKED }

    /**
     * List order is the on-screen order from left to right. The click handler turns an x offset
     * back into an index into this list.
     */
    private static final List<JobCol> JOBS = List.of(
            new JobCol("firefight", null, Items.f_42447_, Kind.FIRE),
            new JobCol("bed_rest", null, Items.f_42570_, Kind.REST),
            new JobCol("doctor", Skills.Skill.MEDICINE, Items.f_42546_, Kind.DOCTOR),
            new JobCol("soldier", Skills.Skill.FIGHTING, Items.f_42383_, Kind.SOLDIER),
            new JobCol("craft", Skills.Skill.CRAFTING, Items.f_41960_, Kind.CRAFT),
            new JobCol("cook", Skills.Skill.COOKING, Items.f_42781_, Kind.COOK),
            new JobCol("chop", Skills.Skill.CHOPPING, Items.f_42386_, Kind.CHOP),
            new JobCol("fish", Skills.Skill.FISHING, Items.f_42523_, Kind.FISH),
            new JobCol("animals", Skills.Skill.ANIMALS, Items.f_42655_, Kind.LOCKED),
            new JobCol("farm", Skills.Skill.FARMING, Items.f_42405_, Kind.FARM),
            new JobCol("build", Skills.Skill.CONSTRUCTION, Items.f_41995_, Kind.BUILD),
            new JobCol("mine", Skills.Skill.MINING, Items.f_42385_, Kind.MINE),
            new JobCol("haul", null, Items.f_42009_, Kind.HAUL));

    /**
     * Stock columns, measured from the list's left edge. The count is right-aligned to
     * ST_COUNT_RIGHT, the two number boxes start at ST_UP_X and ST_REFILL_X, and the state text
     * fills the space from ST_STATE_X onward.
     */
    private static final int ST_COUNT_RIGHT = 200;

    private static final int ST_UP_X = 206;

    private static final int ST_REFILL_X = 256;

    private static final int ST_STATE_X = 308;

    /**
     * Width of each threshold box. 46 px fits inside the 50 px between the up-to and refill
     * columns.
     */
    private static final int BOX_W = 46;

    /**
     * Current tab. It survives a rerun of init, which reapplies it through setTab.
     */
    private Tab tab = Tab.COLONISTS;

    /**
     * Panel origin on screen, set in init. listY, rowAt and every layout offset are computed from
     * these two values.
     */
    private int left;

    private int top;

    /**
     * First visible colonist row. render clamps it against the list length, so a scroll past the
     * end is corrected on the next frame.
     */
    private int scroll;

    /**
     * First visible stock row. stockRows clamps it each time it builds the filtered rows.
     */
    private int stockScroll;

    /**
     * Tick counter for the periodic refresh, which fires at 20. Orders set it to 15, so the next
     * refresh arrives five ticks later instead of up to twenty.
     */
    private int refresh;

    /**
     * Footer message set by say. It is drawn in red while flashTicks counts down, and is empty
     * until the first message.
     */
    private Component flash = Component.m_237119_();

    private int flashTicks;

    /** Entity id currently watched, or -1. */
    private int watching = -1;

    /**
     * Camera mode from before the first watch began, or null when not watching. Stepping from one
     * colonist to the next leaves it alone, so stopWatching restores the mode the player had.
     */
    @Nullable
    private CameraType savedCamera;

    /**
     * Assignment painted by a click or drag on the Schedule tab. Init reapplies it through
     * setBrush.
     */
    private Schedule.Assignment brush = Schedule.Assignment.WORK;

    /** Local schedule edits by entity id, shown until the next colony list arrives. */
    private final Map<Integer, char[]> scheduleEdits = new HashMap<>();

    /**
     * The colony list that the local edits were made against. render compares it by reference, so
     * any newly received list object drops every local schedule edit, even when its contents are
     * the same.
     */
    private List<ColonyListPacket.Entry> editsFor = List.of();

    // Widgets shown only on their own tab.
    private final Map<Tab, List<Button>> tabWidgets = new EnumMap<>(Tab.class);

    /**
     * Tab buttons, stored in Tab.values() order. setTab relies on that order to disable the
     * current tab's button.
     */
    private final List<Button> tabButtons = new ArrayList<>();

    /**
     * Brush buttons, stored in Schedule.Assignment.values() order. setBrush relies on that order.
     */
    private final List<Button> brushButtons = new ArrayList<>();

    /**
     * One up-to box and one refill box per visible stock row, seven pairs in all. The boxes never
     * move between rows on their own; layoutBoxes rebinds them to whichever rows are scrolled into
     * view.
     */
    private final EditBox[] upBoxes = new EditBox[ROWS - 1];

    private final EditBox[] refillBoxes = new EditBox[ROWS - 1];

    /**
     * Key of the stock row each box pair currently shows, or null while the pair is hidden.
     * layoutBoxes uses it to tell whether a focused box still sits on the same row, and commit
     * uses it to find the row to send.
     */
    private final String[] boxKeys = new String[ROWS - 1];

    /**
     * Focused element as of the previous tick. When focus changes, tick commits the threshold row
     * that just lost it.
     */
    @Nullable
    private GuiEventListener lastFocus;

    // Spans of the select all / none buttons, shared by three tabs.
    private int selectAllX, selectAllW, selectNoneX, selectNoneW;

    // Resources->Requests sub-view: the materials list hides, a search bar
    // picks a craftable, and a count box files the request for it.
    private static boolean requestsView;

    /** Filters the stock rows. */
    @Nullable
    private EditBox searchBox;

    /**
     * Item search text for the request bar. It shows only in the Requests view of Resources, where
     * it takes the place of the stock search box.
     */
    @Nullable
    private EditBox itemBox;

    /**
     * Count for the request bar. Its filter allows at most four digits.
     */
    @Nullable
    private EditBox qtyBox;

    /**
     * Switches between the stock view and the request view. Its label carries the request count
     * and is refreshed every tick.
     */
    @Nullable
    private Button viewButton;

    @Nullable
    private Button addButton;

    /**
     * Item fixed by choose, or null while the text is still being typed. updateSuggestions clears
     * it as soon as the text stops matching its name.
     */
    @Nullable
    private Item chosen;

    /**
     * Up to SUGGEST ranked items for the query in suggestedFor.
     */
    private List<Item> suggestions = List.of();

    /**
     * The trimmed, lowercased query that the current suggestions were built for. updateSuggestions
     * returns early while the text still matches, so the catalog is scanned only when the text
     * changes.
     */
    private String suggestedFor = "";

    /** Craftable catalog, built lazily once and filtered client-side. */
    @Nullable
    private List<Item> makeable;

    /**
     * First visible request row. renderRequests clamps it to the request list.
     */
    private int reqScroll;

    private static final int SUGGEST = 6;

    /**
     * Left margin that the request click handler adds to its 196 px offset. 16 + 196 = 212 matches
     * the x + 212 where renderRequests draws the handler column.
     */
    private static final int REQ_X_COL = 16;

    public TabletScreen() {
        super(Component.m_237115_("rimcraft.tablet.title"));
    }

    /**
     * Rebuilds every widget from scratch. The per-tab lists are cleared first so a rerun leaves no
     * stale buttons behind. The method ends with setBrush and setTab so the kept brush and tab get
     * their look and visibility back.
     */
    @Override
    protected void m_7856_() {
        // Wide screens pin the panel to the left edge; narrow ones center it.
        left = f_96543_ >= W + 16 ? 8 : Math.max(0, (this.f_96543_ - W) / 2);
        // Keeps at least 4 px above the panel when the window is shorter than H.
        this.top = Math.max(4, (this.f_96544_ - H) / 2);
        tabWidgets.clear();
        tabButtons.clear();
        brushButtons.clear();
        for (Tab t : Tab.values()) {
            tabWidgets.put(t, new ArrayList<>());
        }

        // Left padding shared by every control row below.
        int x0 = left + 8;

        // --- tabs: measured to fit the panel width -------------------------------
        Tab[] tabs = Tab.values();
        // The extra slot lets the Plan button be measured in the same row as the four tabs.
        Component[] tabLabels = new Component[tabs.length + 1];
        for (int i = 0; i < tabs.length; i++) {
            tabLabels[i] = Component.m_237115_("rimcraft.tablet.tab." + tabs[i].name().toLowerCase());
        }
        tabLabels[tabs.length] = Component.m_237115_("rimcraft.tablet.plan");
        // fitRow's result is read as an [x, width] pair for each label, in order. The order row
        // and the lower row below are sized the same way.
        int[][] tabRow = Ui.fitRow(this.f_96547_, x0, W - 16, 2, tabLabels);
        for (int i = 0; i < tabs.length; i++) {
            Tab t = tabs[i];
            tabButtons.add(m_142416_(Button.m_253074_(tabLabels[i], b -> setTab(t))
                    .m_252987_(tabRow[i][0], top + 18, tabRow[i][1], 16).m_253136_()));
        }
        // "Plan" is not a tab: it closes the tablet and enters the planning camera.
        m_142416_(Button.m_253074_(tabLabels[tabs.length], b -> { this.m_7379_(); PlanCamera.enter(); })
                .m_252987_(tabRow[tabs.length][0], top + 18, tabRow[tabs.length][1], 16)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("rimcraft.tablet.plan.help"))).m_253136_());

        // --- row 1: orders for the selection -------------------------------------------
        int y1 = top + H - 48;
        // The two control rows sit 48 px and 26 px above the panel's bottom. The Colonists order
        // buttons and the Schedule brushes share the upper row but are visible on different tabs.
        int y2 = top + H - 26;
        // The three arrays are parallel and matched by index: label key, help key suffix, and the
        // order each button sends.
        String[] orderKeys = {"rimcraft.ui.draft", "rimcraft.ui.release", "rimcraft.ui.follow",
                "rimcraft.ui.hold", "rimcraft.ui.hostility_short"};
        String[] orderHelp = {"draft", "release", "follow", "hold", "hostility"};
        Order[] orders = {Order.DRAFT, Order.RELEASE, Order.FOLLOW, Order.HOLD, Order.HOSTILITY};
        Component[] orderLabels = new Component[orderKeys.length];
        for (int i = 0; i < orderKeys.length; i++) {
            orderLabels[i] = Component.m_237115_(orderKeys[i]);
        }
        int[][] orderRow = Ui.fitRow(this.f_96547_, x0, W - 16, 2, orderLabels);
        for (int i = 0; i < orderKeys.length; i++) {
            addOrder(Tab.COLONISTS, orderKeys[i], orderHelp[i], orderRow[i][0], y1, orderRow[i][1], orders[i]);
        }

        // --- row 2: select all / none, watch, scan here --------------------------------
        int[][] low = Ui.fitRow(this.f_96547_, x0, W - 16, 2,
                Component.m_237115_("rimcraft.tablet.select_all"),
                Component.m_237115_("rimcraft.tablet.select_none"),
                Component.m_237115_("rimcraft.tablet.watch"),
                Component.m_237115_("rimcraft.tablet.scan_here"));
        // The first two spans go into fields because select all and select none are added once per
        // tab in the loop further down.
        selectAllX = low[0][0];
        selectAllW = low[0][1];
        selectNoneX = low[1][0];
        selectNoneW = low[1][1];
        add(Tab.COLONISTS, Button.m_253074_(Component.m_237115_("rimcraft.tablet.watch"),
                        b -> watchNextSelected())
                .m_252987_(low[2][0], y2, low[2][1], 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("rimcraft.ui.help.watch"))).m_253136_());
        add(Tab.COLONISTS, Button.m_253074_(Component.m_237115_("rimcraft.tablet.scan_here"),
                        b -> RimNetwork.toServer(new TabletPacket(TabletPacket.Action.SCAN_HERE, 0)))
                .m_252987_(low[3][0], y2, low[3][1], 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("rimcraft.ui.help.scan"))).m_253136_());

        // Brushes: equal bars across the order row, one color each.
        Schedule.Assignment[] all = Schedule.Assignment.values();
        // The bars share the width left after the gaps. With four assignments, sw = (420 - 22) / 4
        // = 99 and each bar steps 101 px, so the last one ends 402 px past x0, inside the 404 px
        // row.
        int sw = (W - 22) / all.length;
        for (int i = 0; i < all.length; i++) {
            Schedule.Assignment a = all[i];
            Button b = new ColorButton(x0 + i * (sw + 2), y1, sw, 20,
                    Component.m_237115_(a.langKey()), x -> setBrush(a), ASSIGN_COLORS[i]);
            b.m_257544_(Tooltip.m_257550_(Component.m_237115_(a.langKey() + ".desc")));
            // Each brush goes into two lists: brushButtons, which controls its chosen look, and
            // the Schedule tab's list, which controls its visibility.
            brushButtons.add(add(Tab.SCHEDULE, b));
        }

        // Each of these tabs gets its own pair of buttons in the same spot. Only the current tab's
        // pair is visible, so a click sends one SELECT_ALL or SELECT_NONE.
        for (Tab t : new Tab[]{Tab.COLONISTS, Tab.WORK, Tab.SCHEDULE}) {
            add(t, Button.m_253074_(Component.m_237115_("rimcraft.tablet.select_all"),
                            b -> RimNetwork.toServer(new TabletPacket(TabletPacket.Action.SELECT_ALL, 0)))
                    .m_252987_(selectAllX, y2, selectAllW, 20).m_253136_());
            add(t, Button.m_253074_(Component.m_237115_("rimcraft.tablet.select_none"),
                            b -> RimNetwork.toServer(new TabletPacket(TabletPacket.Action.SELECT_NONE, 0)))
                    .m_252987_(selectNoneX, y2, selectNoneW, 20).m_253136_());
        }

        // --- Resources rows: the two editable threshold boxes + request add ---------
        // (the request panel's count + [add] share the filter row).
        for (int i = 0; i < upBoxes.length; i++) {
            // The boxes start hidden at 0,0. Only layoutBoxes places them and shows them.
            upBoxes[i] = numberBox("rimcraft.tablet.stock.up_to");
            refillBoxes[i] = numberBox("rimcraft.tablet.stock.refill");
            boxKeys[i] = null; // forces a reset-fill on first layout
        }
        // The toggle commits any focused threshold first, because layoutBoxes is about to hide the
        // boxes. It then clears focus so that no hidden box keeps receiving keystrokes.
        viewButton = add(Tab.RESOURCES, Button.m_253074_(viewLabel(), b -> {
            commitAll();
            requestsView = !requestsView;
            b.m_93666_(viewLabel());
            m_7522_(null);
            layoutBoxes();
        }).m_252987_(x0, y2, 96, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("rimcraft.tablet.request.view.help")))
                .m_253136_());
        // Search text is kept across layout rebuilds.
        String keepSearch = searchBox == null ? "" : searchBox.m_94155_();
        searchBox = textBox(x0 + 100, y2 + 3, 208, "rimcraft.tablet.stock.search");
        searchBox.m_94144_(keepSearch);
        // itemBox and qtyBox share the filter row with searchBox. layoutBoxes shows either the
        // search box or these two, never both.
        itemBox = textBox(x0 + 100, y2 + 3, 150, "rimcraft.tablet.request.item");
        qtyBox = textBox(x0 + 254, y2 + 3, 36, "rimcraft.tablet.request.count");
        // Allows at most four digits, so a request count never exceeds 9999.
        qtyBox.m_94153_(s -> s.matches("\\d{0,4}"));
        qtyBox.m_94144_("1");
        addButton = add(Tab.RESOURCES, Button.m_253074_(
                        Component.m_237115_("rimcraft.tablet.request.add"), b -> addRequest())
                .m_252987_(x0 + 294, y2, 110, 20).m_253136_());

        // Reapplies the kept brush and tab to the new buttons. setTab also hides the other tabs'
        // widgets and places the edit boxes.
        setBrush(brush);
        setTab(tab);
    }

    /**
     * Builds a threshold box that accepts digits only, up to seven of them, so parse never sees a
     * sign. Since 9999999 fits in an int, the 1,000,000 cap in parse is the only bound applied.
     */
    private EditBox numberBox(String narration) {
        EditBox b = new EditBox(f_96547_, 0, 0, BOX_W, 12, Component.m_237115_(narration));
        b.m_94199_(7);
        b.m_94153_(s -> s.matches("\\d*"));
        b.m_257544_(Tooltip.m_257550_(Component.m_237115_(narration + ".help")));
        b.f_93624_ = false;
        return m_142416_(b);
    }

    /** Text boxes start hidden and show a dark grey hint while empty. */
    private EditBox textBox(int x, int y, int w, String key) {
        EditBox b = new EditBox(f_96547_, x, y, w, 14, Component.m_237115_(key));
        b.m_94199_(48);
        b.m_257771_(Component.m_237115_(key).m_130940_(ChatFormatting.DARK_GRAY));
        b.f_93624_ = false;
        return m_142416_(b);
    }

    /**
     * In the stock view the label names the request view together with the number of requests in
     * the last received list.
     */
    private Component viewLabel() {
        return requestsView
                ? Component.m_237115_("rimcraft.tablet.request.view_stock")
                : Component.m_237110_("rimcraft.tablet.request.view_requests",
                        ClientPackets.requests.size());
    }

    /** The craftable items plus meals, built once and sorted by name. */
    private List<Item> makeable() {
        // Built at most once per screen, and only while a world exists; until then an empty list
        // comes back and the next call tries again. The set removes items that are both craftable
        // and meals before the list is sorted by displayed name.
        if (makeable == null && f_96541_ != null && f_96541_.f_91073_ != null) {
            Set<Item> set = new HashSet<>(Crafting.allMakeable(f_96541_.f_91073_));
            set.addAll(MealItem.all());
            List<Item> list = new ArrayList<>(set);
            list.sort(Comparator.comparing(
                    i -> new ItemStack(i).m_41786_().getString()));
            makeable = list;
        }
        return makeable == null ? List.of() : makeable;
    }

    /** Ranks the craftables against the search text — prefix matches first. */
    private void updateSuggestions() {
        String q = itemBox == null ? "" : itemBox.m_94155_().trim().toLowerCase(Locale.ROOT);
        // Skips the work while the text is unchanged. Because choose sets suggestedFor to the
        // picked item's own lowercased name, this also keeps the pick from being cleared on the
        // next tick.
        if (q.equals(suggestedFor)) return;
        suggestedFor = q;
        if (q.isEmpty() || chosen != null && new ItemStack(chosen)
                .m_41786_().getString().equalsIgnoreCase(q)) {
            // An exact pick leaves the text visible but stops re-suggesting.
            suggestions = List.of();
            return;
        }
        // Any other text means the user has typed past the pick. It is dropped, and addRequest
        // then falls back to the top suggestion.
        chosen = null;
        List<Item> starts = new ArrayList<>();
        List<Item> has = new ArrayList<>();
        for (Item it : makeable()) {
            String name = new ItemStack(it)
                    .m_41786_().getString().toLowerCase(Locale.ROOT);
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(it);
            // Items whose name starts with the query rank first. Next come names that contain it,
            // or registry paths that contain it with spaces turned into underscores, so a query
            // "ab c" also finds a path holding "ab_c".
            if (name.startsWith(q)) {
                starts.add(it);
            } else if (name.contains(q) || id != null && id.m_135815_().contains(q.replace(' ', '_'))) {
                has.add(it);
            }
        }
        starts.addAll(has);
        // Prefix matches were placed first, so cutting the merged list to six keeps them ahead of
        // the contains matches.
        suggestions = starts.size() > SUGGEST ? starts.subList(0, SUGGEST) : starts;
    }

    /**
     * Fills the item box with the picked item's name and syncs suggestedFor so the next tick does
     * not rank again. It then hands both the screen's focus and each box's own focus flag over to
     * the count box.
     */
    private void choose(Item it) {
        chosen = it;
        String name = new ItemStack(it).m_41786_().getString();
        if (itemBox != null) itemBox.m_94144_(name);
        suggestedFor = name.toLowerCase(Locale.ROOT);
        suggestions = List.of();
        // Straight to the count.
        if (qtyBox != null) {
            m_7522_(qtyBox);
            qtyBox.m_93692_(true);
            if (itemBox != null) itemBox.m_93692_(false);
        }
    }

    /** Files a request for the pick (or the top suggestion) times the count. */
    private void addRequest() {
        // Text that was typed but never picked is resolved to the top suggestion.
        if (chosen == null && !suggestions.isEmpty()) choose(suggestions.get(0));
        if (chosen == null) {
            say(Component.m_237115_("rimcraft.tablet.request.pick"));
            return;
        }
        // An empty box, or "0", files one item: "0" parses to 0 and max raises it to 1.
        int n = qtyBox == null ? 1 : Math.max(1, parse(qtyBox.m_94155_().isEmpty() ? "1" : qtyBox.m_94155_()));
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(chosen);
        // An item without a registry key cannot be named in the packet, so nothing is sent.
        if (id == null) return;
        RimNetwork.toServer(RequestPacket.add(id.toString(), n));
        // Clears the bar for the next request. The request list itself changes only when the
        // server's next list arrives.
        chosen = null;
        if (itemBox != null) itemBox.m_94144_("");
        if (qtyBox != null) qtyBox.m_94144_("1");
        suggestedFor = "";
        suggestions = List.of();
        m_7522_(null);
    }

    /** Draws the requests view; returns the hovered row's tooltip. */
    @Nullable
    private List<Component> renderRequests(GuiGraphics g, int x, int y, int w, int mouseX, int mouseY) {
        // Headers are packed against their columns.
        int hy = y - 10;
        // The header x positions match the row layout: names at x + 20, progress at x + 160, and
        // the requester or handler at x + 212.
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.tablet.stock.item"), x + ROW_H + 4, hy, 0xFFB0B0B0, true);
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.tablet.request.made"), x + 160, hy, 0xFFB0B0B0, true);
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.tablet.request.by"), x + 212, hy, 0xFFB0B0B0, true);
        int rowsShown = ROWS - 1;
        g.m_280509_(x, y, x + w, y + rowsShown * ROW_H, 0x60000000);
        List<StockPacket.RequestRow> rows = ClientPackets.requests;
        // For example, with 10 requests and 7 rows shown, reqScroll is held between 0 and 3.
        reqScroll = Math.max(0, Math.min(reqScroll, Math.max(0, rows.size() - rowsShown)));
        if (rows.isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("rimcraft.tablet.request.empty"),
                    x + 6, y + 6, 0xFFFFFFFF, true);
        }
        List<Component> tip = null;
        for (int i = 0; i < rowsShown && i + reqScroll < rows.size(); i++) {
            StockPacket.RequestRow r = rows.get(i + reqScroll);
            int ry = y + i * ROW_H;
            if (Ui.inside(mouseX, mouseY, x, ry, w, ROW_H)) g.m_280509_(x, ry, x + w, ry + ROW_H, 0x20FFFFFF);
            ItemStack icon = icon(r.item());
            g.m_280480_(icon, x + 2, ry);
            // Site requests accept any bed, or any material of the item's group.
            Component name = icon.m_41786_();
            if (r.forSite() && icon.m_204117_(ItemTags.f_13146_)) {
                name = Component.m_237115_("rimcraft.item.any_bed");
            } else if (r.forSite()
                    && Materials.groupOf(icon.m_41720_()) != null) {
                name = Component.m_237110_("rimcraft.item.or_similar", name);
            }
            // The name is clipped to 134 px so it ends before the progress column at x + 160.
            g.m_280056_(f_96547_, f_96547_.m_92854_(name, 134).getString(),
                    x + 20, ry + 4, 0xFFFFFFFF, true);
            // Progress: made / requested.
            g.m_280056_(f_96547_, r.made() + " / " + r.count(), x + 160, ry + 4,
                    0xFFE0E0E0, true);
            // Who asked, or the assigned crafter with their crafting level.
            Component by = r.forSite()
                    ? Component.m_237110_("rimcraft.tablet.request.by_builder", r.by())
                    : Component.m_237113_(r.by());
            // An empty assignee means anyone. A non-empty one that matches no living colonist
            // leaves who as null and is drawn like an unassigned row.
            ColonyListPacket.Entry who = r.assignee().isEmpty() ? null : colonist(r.assignee());
            // Waiting rows are grey and the rest are amber. A known assignee replaces this with a
            // brightened color for their crafting level.
            int byColor = r.waiting() ? 0xFFA0A0A0 : 0xFFFFC060;
            if (who != null) {
                int lv = who.skills()[Skills.Skill.CRAFTING.ordinal()];
                by = Component.m_237110_("rimcraft.tablet.request.for", who.name(), lv);
                byColor = Ui.bright(Ui.skillColor(lv));
            }
            // Hover span of the handler column, from x + 212 up to the 16 px remove column. The
            // click handler tests the same span.
            boolean forHover = Ui.inside(mouseX, mouseY, x + 212, ry, w - 212 - 16, ROW_H);
            if (forHover) g.m_280509_(x + 210, ry + 1, x + w - 16, ry + ROW_H - 1, 0x30FFFFFF);
            g.m_280056_(f_96547_, f_96547_.m_92854_(by, w - 212 - 16 - 4).getString(),
                    x + 212, ry + 4, byColor, true);
            boolean xHover = Ui.inside(mouseX, mouseY, x + w - 16, ry, 16, ROW_H);
            g.m_280056_(f_96547_, "\u2716", x + w - 16 + 4, ry + 4,
                    xHover ? 0xFFFF6060 : 0xFFA06060, true);
            // Tooltip priority within a row: the handler column first, then the rest of the row,
            // then the remove mark. Only the hovered row can match, so at most one tip results.
            if (forHover) {
                tip = List.of(
                        Component.m_237110_(who == null ? "rimcraft.tablet.request.anyone"
                                : "rimcraft.tablet.request.only", who == null ? "" : who.name()),
                        Component.m_237115_("rimcraft.tablet.request.assign_tip")
                                .m_130940_(ChatFormatting.GRAY));
            } else if (Ui.inside(mouseX, mouseY, x, ry, w - 16, ROW_H)) {
                tip = List.of(name.m_6881_(),
                        Component.m_237115_(r.waiting()
                                ? "rimcraft.tablet.request.waiting" : "rimcraft.tablet.request.queued")
                                .m_130940_(ChatFormatting.GRAY));
            } else if (xHover) {
                tip = List.of(Component.m_237115_("rimcraft.tablet.request.remove"));
            }
        }
        return tip;
    }

    /** Selectable handlers as uuid strings; "" stands for anyone. */
    private static List<String> assignees() {
        // "" comes first, so cycling passes through anyone between the last colonist and the
        // first. Dead colonists are left out.
        List<String> out = new ArrayList<>();
        out.add("");
        for (ColonyListPacket.Entry e : ClientPackets.colony) {
            if (!e.isDead()) out.add(e.who().toString());
        }
        return out;
    }

    /**
     * Steps through assignees() with wraparound. With ["", A, B], B + 1 gives floorMod(3, 3) = 0,
     * which is anyone, and "" - 1 gives index 2, which is B. An assignee no longer in the list
     * counts as index 0.
     */
    private static String nextAssignee(String cur, int step) {
        List<String> all = assignees();
        int i = Math.max(0, all.indexOf(cur));
        return all.get(Math.floorMod(i + step, all.size()));
    }

    /**
     * Finds a living colonist by UUID string in the last colony list. Dead entries never match.
     */
    @Nullable
    private static ColonyListPacket.Entry colonist(String uuid) {
        for (ColonyListPacket.Entry e : ClientPackets.colony) {
            if (!e.isDead() && e.who().toString().equals(uuid)) return e;
        }
        return null;
    }

    /** The dropdown above the item box: the live craftable suggestions. */
    private void renderSuggestions(GuiGraphics g, int mouseX, int mouseY) {
        // Draws nothing while the item box is hidden, so the dropdown only appears in the Requests
        // view.
        if (itemBox == null || !itemBox.f_93624_ || suggestions.isEmpty()) return;
        int x = itemBox.m_252754_();
        int w = 190;
        int n = suggestions.size();
        // The dropdown grows upward from just above the box, n rows of 16 px; six suggestions
        // start 98 px above it. suggestionAt repeats this geometry and the 190 px width, so the
        // two must change together.
        int y0 = itemBox.m_252907_() - 2 - n * 16;
        g.m_280509_(x - 1, y0 - 1, x + w + 1, itemBox.m_252907_() - 1, 0xFF505050);
        for (int i = 0; i < n; i++) {
            int ry = y0 + i * 16;
            boolean hover = Ui.inside(mouseX, mouseY, x, ry, w, 16);
            g.m_280509_(x, ry, x + w, ry + 16, hover ? 0xFF3A3A5A : 0xFF202020);
            ItemStack s = new ItemStack(suggestions.get(i));
            g.m_280480_(s, x + 1, ry);
            g.m_280056_(f_96547_, f_96547_.m_92854_(s.m_41786_(), w - 22).getString(),
                    x + 20, ry + 4, 0xFFFFFFFF, true);
        }
    }

    /** The suggestion row under a click, if any. */
    @Nullable
    private Item suggestionAt(double mx, double my) {
        if (itemBox == null || !itemBox.f_93624_ || suggestions.isEmpty()) return null;
        int x = itemBox.m_252754_();
        int n = suggestions.size();
        int y0 = itemBox.m_252907_() - 2 - n * 16;
        if (!Ui.inside(mx, my, x, y0, 190, n * 16)) return null;
        // Turns the offset into a row index and clamps it to 0..n-1 in case the bottom edge rounds
        // to n.
        return suggestions.get(Math.max(0, Math.min(n - 1, (int) ((my - y0) / 16.0))));
    }

    /**
     * Registers the widget with the screen and files it under a tab so setTab can show or hide it.
     */
    private Button add(Tab t, Button b) {
        tabWidgets.get(t).add(m_142416_(b));
        return b;
    }

    /** An order button with its help line as tooltip. */
    private void addOrder(Tab t, String key, String help, int x, int y, int w, Order order) {
        add(t, Button.m_253074_(Component.m_237115_(key), b -> giveOrder(order))
                .m_252987_(x, y, w, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("rimcraft.ui.help." + help)))
                .m_253136_());
    }

    private void setTab(Tab t) {
        // Leaving Resources commits the focused threshold so that a half-typed edit is not lost
        // when the boxes hide.
        if (tab == Tab.RESOURCES && t != Tab.RESOURCES) commitAll();
        tab = t;
        for (int i = 0; i < tabButtons.size(); i++) {
            // The current tab's button is disabled, which marks it as chosen.
            tabButtons.get(i).f_93623_ = Tab.values()[i] != t;
        }
        tabWidgets.forEach((k, list) -> list.forEach(b -> b.f_93624_ = k == t));
        if (t == Tab.RESOURCES) {
            // Asks for fresh stock at once instead of waiting for the periodic refresh.
            RimNetwork.toServer(new TabletPacket(TabletPacket.Action.STOCK, 0));
        }
        layoutBoxes(); // resync edit boxes now; re-anchoring also happens each tick
    }

    private void setBrush(Schedule.Assignment a) {
        brush = a;
        for (int i = 0; i < brushButtons.size(); i++) {
            // The chosen brush is disabled; ColorButton draws a disabled button as the chosen one.
            brushButtons.get(i).f_93623_ = Schedule.Assignment.values()[i] != a;
        }
    }

    private void giveOrder(Order order) {
        // The selection comes from the last colony list, and all selected ids go out together in
        // one packet.
        int[] ids = ClientPackets.colony.stream()
                .filter(ColonyListPacket.Entry::selected)
                .mapToInt(ColonyListPacket.Entry::entityId).toArray();
        if (ids.length == 0) {
            say(Component.m_237115_("rimcraft.tablet.none_selected"));
            return;
        }
        RimNetwork.toServer(new OrderPacket(ids, order, null));
        // Moves the next colony refresh to five ticks away so the order's effect shows up quickly.
        refresh = 15;
    }

    private void say(Component msg) {
        flash = msg;
        // The message shows for 80 ticks, counted down in tick.
        flashTicks = 80;
    }

    /**
     * Steps the camera through the selected colonists; after the last one
     * it hands the camera back to the player.
     */
    private void watchNextSelected() {
        List<ColonyListPacket.Entry> sel = ClientPackets.colony.stream()
                .filter(ColonyListPacket.Entry::selected).toList();
        if (sel.isEmpty()) {
            // Nothing selected: stop watching if we are.
            if (watching >= 0) stopWatching();
            else say(Component.m_237115_("rimcraft.tablet.none_selected"));
            return;
        }
        // next ends up one past the watched colonist's position, or 0 if none is watched. With
        // selection [A, B], watching B gives 2, which stops watching; watching nothing gives A.
        int next = 0;
        for (int i = 0; i < sel.size(); i++) {
            if (sel.get(i).entityId() == watching) next = i + 1;
        }
        if (next >= sel.size()) {
            stopWatching();
        } else {
            watch(sel.get(next).entityId());
        }
    }

    private void toggleWatch(int entityId) {
        // A second click on the eye of the watched colonist ends the watch.
        if (watching == entityId) {
            stopWatching();
        } else {
            watch(entityId);
        }
    }

    private void watch(int entityId) {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return;
        // A null result means the entity is not loaded on this client, so it cannot be watched
        // from here.
        Entity e = f_96541_.f_91073_.m_6815_(entityId);
        if (e == null) {
            say(Component.m_237115_("rimcraft.tablet.too_far_to_watch"));
            return;
        }
        // The mode is saved only on the first watch, so stepping between colonists still restores
        // the player's own mode.
        if (savedCamera == null) savedCamera = f_96541_.f_91066_.m_92176_();
        watching = entityId;
        f_96541_.m_91118_(e);
        // Switches the view to the colonist and forces the third-person rear view.
        f_96541_.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
    }

    private void stopWatching() {
        // Returns the camera to the player only if a watch was active, then restores the saved
        // mode. Calling it while not watching changes nothing.
        if (f_96541_ == null) return;
        if (watching >= 0 && f_96541_.f_91074_ != null) {
            f_96541_.m_91118_(f_96541_.f_91074_);
        }
        watching = -1;
        if (savedCamera != null) {
            f_96541_.f_91066_.m_92157_(savedCamera);
            savedCamera = null;
        }
    }

    /**
     * As the screen is removed, commits any focused threshold edit and gives the camera back to
     * the player.
     */
    @Override
    public void m_7861_() {
        commitAll();
        stopWatching();
        super.m_7861_();
    }

    @Override
    public void m_86600_() {
        // Every 20 ticks this asks for a new colony list and, on the Resources tab, fresh stock as
        // well.
        if (++refresh >= 20) {
            refresh = 0;
            RimNetwork.toServer(new TabletPacket(TabletPacket.Action.REFRESH, 0));
            if (tab == Tab.RESOURCES) {
                RimNetwork.toServer(new TabletPacket(TabletPacket.Action.STOCK, 0));
            }
        }
        if (flashTicks > 0) flashTicks--;
        // Drop the watch once the camera entity is gone or replaced.
        if (watching >= 0 && f_96541_ != null) {
            Entity cam = f_96541_.m_91288_();
            // Ends the watch when the camera entity has been removed or swapped, for example when
            // the watched colonist unloads.
            if (cam == null || cam.m_213877_() || cam.m_19879_() != watching) {
                stopWatching();
            }
        }
        // Every edit box gets its per-tick update, hidden ones included.
        for (EditBox b : upBoxes) b.m_94120_();
        for (EditBox b : refillBoxes) b.m_94120_();
        for (EditBox b : new EditBox[]{searchBox, itemBox, qtyBox}) {
            if (b != null) b.m_94120_();
        }
        // Suggestions are ranked only in the Requests view, and updateSuggestions returns early
        // when the text is unchanged.
        if (tab == Tab.RESOURCES && requestsView) updateSuggestions();
        if (viewButton != null) viewButton.m_93666_(viewLabel());
        GuiEventListener f = m_7222_();
        if (lastFocus != f) {
            // The box that just lost focus gets its row committed, so clicking away from a
            // threshold sends it.
            int row = boxRow(lastFocus);
            if (row >= 0) commit(row);
            lastFocus = f;
        }
        // Runs every tick because the stock list, its filter or the scroll position may have
        // changed since the last layout.
        layoutBoxes();
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while the tablet is open.
        return false;
    }

    // ----------------------------------------------------------------- rendering
    private int listY() {
        // Header lines push the rows down: 10 px for the hour and column
        // labels, 18 px for the job icons.
        return top + 38 + switch (tab) {
            case SCHEDULE -> 10;
            case WORK -> 18;
            case RESOURCES -> 10;
            default -> 0;
        };
    }

    /** Eight rows on the Colonists tab, seven on the others. */
    private int rows() {
        return tab == Tab.COLONISTS ? ROWS : ROWS - 1;
    }

    /**
     * Drawing order: the panel, the count, the list or resources view, the footer, then the
     * widgets, then the dropdown, and the tooltip last so it sits on top of everything.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        Ui.glass(g, left, top, W, H);
        g.m_280614_(f_96547_, f_96539_, left + 8, top + 7, 0xFFFFFFFF, true);

        // A newly received list replaces the painted hours, so local edits are dropped.
        if (ClientPackets.colony != editsFor) {
            scheduleEdits.clear();
            editsFor = ClientPackets.colony;
        }

        List<ColonyListPacket.Entry> list = shown();
        // sel counts the selected entries in the shown list, while alive counts every living
        // colonist in the full list.
        long sel = list.stream().filter(ColonyListPacket.Entry::selected).count();
        long alive = ClientPackets.colony.stream().filter(e -> !e.isDead()).count();
        Component count = Component.m_237110_("rimcraft.tablet.count", alive, sel);
        g.m_280614_(f_96547_, count, left + W - 8 - f_96547_.m_92852_(count), top + 7, 0xFFC0C0C0, true);

        int lx = left + 8;
        int ly = listY();
        int lw = W - 16;
        List<Component> tooltip = null;

        if (tab == Tab.RESOURCES) {
            // Stock thresholds or the request list.
            tooltip = requestsView
                    ? renderRequests(g, lx, ly, lw, mouseX, mouseY)
                    : renderResources(g, lx, ly, lw, mouseX, mouseY);
        } else {
            // listY has already pushed the rows down to make room for these header lines.
            if (tab == Tab.SCHEDULE) renderHourHeader(g, lx, ly - 10);
            if (tab == Tab.WORK) tooltip = renderJobHeader(g, lx, ly - 18, mouseX, mouseY);
            g.m_280509_(lx, ly, lx + lw, ly + rows() * ROW_H, 0x60000000);
            if (list.isEmpty()) {
                g.m_280614_(f_96547_, Component.m_237115_("rimcraft.tablet.empty"),
                        lx + 6, ly + 6, 0xFFFFFFFF, true);
            }
            // For example, with 12 colonists and 7 rows, scroll is held between 0 and 5.
            scroll = Math.max(0, Math.min(scroll, Math.max(0, list.size() - rows())));
            for (int i = 0; i < rows() && i + scroll < list.size(); i++) {
                ColonyListPacket.Entry e = list.get(i + scroll);
                int y = ly + i * ROW_H;
                renderRowStart(g, e, lx, y, lw, mouseX, mouseY);
                // Dead rows get only their own layout from renderRowStart and no tab columns.
                if (!e.isDead()) {
                    switch (tab) {
                        case SCHEDULE -> renderScheduleRow(g, e, lx, y, mouseX, mouseY);
                        case WORK -> {
                            List<Component> t = renderWorkRow(g, e, lx, y, mouseX, mouseY);
                            if (t != null) tooltip = t;
                        }
                        case COLONISTS -> renderColonistRow(g, e, lx, y, lw, mouseX, mouseY);
                    }
                }
            }
        }

        // Footer precedence: a flashed message, then the watching hint, then the requests hint,
        // then the hint for the current tab.
        Component foot = flashTicks > 0 ? flash
                : watching >= 0 ? Component.m_237115_("rimcraft.tablet.watching_hint")
                : tab == Tab.RESOURCES && requestsView
                ? Component.m_237115_("rimcraft.tablet.hint.requests")
                : Component.m_237115_("rimcraft.tablet.hint." + tab.name().toLowerCase());
        // The footer sits below eight rows on every tab, so it does not move when the row count
        // changes.
        int footY = top + 38 + ROWS * ROW_H + 4;
        for (FormattedCharSequence line : this.f_96547_.m_92923_(foot, lw)) {
            g.m_280649_(f_96547_, line, lx, footY, flashTicks > 0 ? 0xFFFF8080 : 0xFFB0B0B0, true);
            footY += 10;
            // Only the Resources hint may wrap onto several lines; the other tabs draw just the
            // first line.
            if (tab != Tab.RESOURCES) break;
        }

        // The widgets are drawn after the rows so that buttons and boxes sit on top of the list.
        super.m_88315_(g, mouseX, mouseY, partial);
        // The dropdown draws over the widgets; the tooltip hides while the mouse is on it.
        if (tab == Tab.RESOURCES && requestsView) renderSuggestions(g, mouseX, mouseY);
        // The tooltip is hidden while the mouse is over a suggestion, so it never covers the
        // dropdown.
        if (tooltip != null && suggestionAt(mouseX, mouseY) == null) {
            g.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
        }
    }

    private List<ColonyListPacket.Entry> shown() {
        // Only the Colonists tab lists the dead; the other tabs filter them out, and rowAt uses
        // this same list so clicks map to the rows drawn.
        if (tab == Tab.COLONISTS) return ClientPackets.colony;
        return ClientPackets.colony.stream().filter(e -> !e.isDead()).toList();
    }

    /** A dead colonist's row: name, where the body lies, and the watch eye if it is loaded. */
    private void renderDeadRow(GuiGraphics g, ColonyListPacket.Entry e, int x, int y, int w,
            int mouseX, int mouseY) {
        if (Ui.inside(mouseX, mouseY, x, y, w, ROW_H)) g.m_280509_(x, y, x + w, y + ROW_H, 0x20FFFFFF);
        // The id check keeps a body with a negative id from matching the idle value -1 of
        // watching.
        if (e.entityId() >= 0 && e.entityId() == watching) {
            g.m_280509_(x, y, x + 2, y + ROW_H, 0xFF60C0FF); // watched marker
        }
        g.m_280056_(f_96547_, "+", x + 6, y + 4, 0xFF8A8A8A, true);
        boolean nameHover = Ui.inside(mouseX, mouseY, x + 16, y, 92, ROW_H);
        g.m_280056_(f_96547_, f_96547_.m_92834_(e.name(), 90), x + 18, y + 4,
                nameHover ? 0xFFFFFF80 : 0xFF8A8A8A, true);
        // The packed position is unpacked into a block position for the displayed coordinates.
        BlockPos p = BlockPos.m_122022_(e.pos());
        // A dead value of 2 selects the buried text and a grey color; any other value selects the
        // dead text in red.
        Component state = Component.m_237110_(e.dead() == 2 ? "rimcraft.tablet.buried_at" : "rimcraft.tablet.dead_at",
                p.m_123341_(), p.m_123342_(), p.m_123343_());
        g.m_280056_(f_96547_, f_96547_.m_92854_(state, 140).getString(), x + 112, y + 4,
                e.dead() == 2 ? 0xFF9A9A9A : 0xFFD07070, true);
        // The eye is drawn only for a body with a non-negative id; clicking that spot on a body
        // without one shows the too-far message.
        if (e.entityId() >= 0) {
            boolean eyeHover = Ui.inside(mouseX, mouseY, x + EYE_X + 10, y, 12, ROW_H);
            g.m_280056_(f_96547_, "\u25c9", x + EYE_X + 12, y + 4,
                    e.entityId() == watching ? 0xFF60C0FF : eyeHover ? 0xFFFFFFFF : 0xFF808080, true);
        }
        // The distance is right-aligned 4 px from the row's right edge.
        String dist = e.distance() + "m";
        g.m_280056_(f_96547_, dist, x + w - 4 - f_96547_.m_92895_(dist), y + 4, 0xFFC0C0C0, true);
    }

    /** The row's selection box + name, shared by every tab. */
    private void renderRowStart(GuiGraphics g, ColonyListPacket.Entry e, int x, int y, int w,
            int mouseX, int mouseY) {
        if (e.isDead()) {
            renderDeadRow(g, e, x, y, w, mouseX, mouseY);
            return;
        }
        boolean hover = Ui.inside(mouseX, mouseY, x, y, w, ROW_H);
        if (hover) g.m_280509_(x, y, x + w, y + ROW_H, 0x30FFFFFF);
        if (e.entityId() == watching) {
            g.m_280509_(x, y, x + 2, y + ROW_H, 0xFF60C0FF); // watched marker
        }

        g.m_280509_(x + 3, y + 3, x + 13, y + 13, 0xFF9A9A9A); // frame
        g.m_280509_(x + 4, y + 4, x + 12, y + 12, 0xFF1E1E1E); // face
        if (e.selected()) {
            g.m_280509_(x + 5, y + 5, x + 11, y + 11, 0xFF55DD55); // check
        }

        // Names are clipped shorter on the Schedule tab, where the hour cells start.
        int nameW = tab == Tab.SCHEDULE ? 62 : 90;
        boolean nameHover = Ui.inside(mouseX, mouseY, x + 16, y, nameW, ROW_H);
        String name = f_96547_.m_92834_(e.name(), nameW);
        // Name color priority: hover yellow first, then orange during a mental break, otherwise
        // white.
        int color = nameHover ? 0xFFFFFF80
                : !e.mental().isEmpty() ? 0xFFFF9A50 : 0xFFFFFFFF;
        g.m_280056_(f_96547_, name, x + 18, y + 4, color, true);
    }

    private void renderColonistRow(GuiGraphics g, ColonyListPacket.Entry e, int x, int y, int w,
            int mouseX, int mouseY) {
        // Mood and health bars.
        Ui.bar(g, x + 112, y + 4, 34, 4, e.mood() / 100f, Ui.levelColor(e.mood() / 100f));
        // Mood is scaled from 0..100 down to a fraction, while health is passed as is, so the
        // entry already holds health as a fraction. A mood of 75 fills 0.75 of its bar.
        Ui.bar(g, x + 112, y + 9, 34, 4, e.health(), Ui.levelColor(e.health()));
        // State: drafted, then a mental break, then the current activity (idle if none).
        Component state = e.drafted() ? Component.m_237115_("rimcraft.ui.drafted")
                : !e.mental().isEmpty() ? Component.m_237115_(e.mental())
                : e.activity().isEmpty() ? Component.m_237115_("rimcraft.ui.idle")
                : Component.m_237115_(e.activity());
        // The color follows the same order as the state text: red when drafted, orange during a
        // break, otherwise light grey.
        int color = e.drafted() ? 0xFFFF7070 : !e.mental().isEmpty() ? 0xFFFF9A50 : 0xFFE0E0E0;
        g.m_280056_(f_96547_, f_96547_.m_92854_(state, 90).getString(),
                x + 150, y + 4, color, true);
        // The crossed swords mark an armed colonist, just before the eye column.
        if (e.armed()) {
            g.m_280056_(f_96547_, "\u2694", x + 246, y + 4, 0xFFE0E0E0, true);
        }
        // Watch toggle.
        boolean eyeHover = Ui.inside(mouseX, mouseY, x + EYE_X + 10, y, 12, ROW_H);
        g.m_280056_(f_96547_, "\u25c9", x + EYE_X + 12, y + 4,
                e.entityId() == watching ? 0xFF60C0FF : eyeHover ? 0xFFFFFFFF : 0xFF808080, true);
        String dist = e.distance() + "m";
        g.m_280056_(f_96547_, dist, x + w - 4 - f_96547_.m_92895_(dist), y + 4, 0xFFC0C0C0, true);
    }

    /** Job icons over the work columns; returns the hovered column's tooltip. */
    @Nullable
    private List<Component> renderJobHeader(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        // Draws each icon 2 px into its 20 px column. The tooltip shows the job's name and its
        // description line.
        List<Component> tip = null;
        for (int i = 0; i < JOBS.size(); i++) {
            JobCol c = JOBS.get(i);
            int cx = x + JOB_X + i * JOB_STEP;
            g.m_280480_(new ItemStack(c.icon()), cx + 2, y);
            if (Ui.inside(mouseX, mouseY, cx, y, JOB_W, ROW_H)) {
                tip = List.of(Component.m_237115_("rimcraft.tablet.job." + c.key()),
                        Component.m_237115_("rimcraft.tablet.job." + c.key() + ".desc")
                                .m_130940_(ChatFormatting.GRAY));
            }
        }
        // The weariness column, here at the far right.
        g.m_280056_(f_96547_, "z", x + TIRED_X + 3, y + 4, 0xFFB0B0B0, true);
        // The weariness header tooltip replaces any job tooltip when the mouse is over it.
        if (Ui.inside(mouseX, mouseY, x + TIRED_X, y, TIRED_W, ROW_H)) {
            tip = List.of(Component.m_237115_("rimcraft.ui.work_weariness"));
        }
        return tip;
    }

    @Nullable
    private List<Component> renderWorkRow(GuiGraphics g, ColonyListPacket.Entry e, int x, int y,
            int mouseX, int mouseY) {
        List<Component> tip = null;
        for (int i = 0; i < JOBS.size(); i++) {
            JobCol c = JOBS.get(i);
            int cx = x + JOB_X + i * JOB_STEP;
            // Columns without a skill get level -1 and no passion.
            int level = c.skill() == null ? -1 : e.skills()[c.skill().ordinal()];
            int passion = c.skill() == null ? 0 : e.passions()[c.skill().ordinal()];
            boolean on = isOn(e, c);
            // The skill level sets the color; disabled or locked jobs are dimmed.
            int color = level < 0 ? 0xFF4A6A8A : Ui.skillColor(level);
            if (c.kind() == Kind.LOCKED || !on) color = Ui.dim(color);
            g.m_280509_(cx, y + 2, cx + JOB_W, y + ROW_H - 2, color);
            // The four frame edges are drawn only on real toggles that are switched on.
            if (on && c.kind() != Kind.AUTO && c.kind() != Kind.LOCKED) {
                // A light frame marks an enabled job.
                g.m_280509_(cx, y + 2, cx + JOB_W, y + 3, 0xFFF0F0F0);
                g.m_280509_(cx, y + ROW_H - 3, cx + JOB_W, y + ROW_H - 2, 0xFFF0F0F0);
                g.m_280509_(cx, y + 2, cx + 1, y + ROW_H - 2, 0xFFF0F0F0);
                g.m_280509_(cx + JOB_W - 1, y + 2, cx + JOB_W, y + ROW_H - 2, 0xFFF0F0F0);
            }
            // Skill columns show the level; columns without a skill show a check mark when on and
            // a dash when off.
            String text = level >= 0 ? String.valueOf(level) : (on ? "\u2714" : "-");
            int tc = c.kind() == Kind.LOCKED ? 0xFF909090 : (on ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280056_(f_96547_, text, cx + JOB_W / 2 - f_96547_.m_92895_(text) / 2, y + 4, tc, true);
            // The passion marker sits in the cell's top right corner.
            if (passion > 0) Ui.passion(g, cx + JOB_W - 4, y + 3, passion);
            boolean hover = Ui.inside(mouseX, mouseY, cx, y + 2, JOB_W, ROW_H - 4);
            if (hover) {
                g.m_280509_(cx, y + 2, cx + JOB_W, y + ROW_H - 2, 0x30FFFFFF);
                tip = jobTooltip(e, c, level, passion, on);
            }
        }
        // Weariness bar: green, then orange, then red as it builds.
        float tired = Math.min(1f, e.weariness());
        // Weariness is capped at 1 before drawing. For example, 0.5 gives an orange bar and 0.8 a
        // red one, and the tooltip shows 50% or 80%.
        int bx = x + TIRED_X;
        Ui.bar(g, bx, y + 6, TIRED_W, 5, tired, tired > 0.75f ? 0xFFD03A2E
                : tired > 0.4f ? 0xFFD9A400 : 0xFF4CAF50);
        if (Ui.inside(mouseX, mouseY, bx, y, TIRED_W, ROW_H)) {
            // A colonist on break gets the on-break title in place of the plain weariness title.
            tip = List.of(Component.m_237115_(e.onBreak() ? "rimcraft.tablet.on_break"
                    : "rimcraft.ui.work_weariness"),
                    Component.m_237113_(Math.round(tired * 100) + "%"));
        }
        return tip;
    }

    /**
     * Reads the colonist flag that matches the column's Kind. AUTO always counts as on and LOCKED
     * as off.
     */
    private static boolean isOn(ColonyListPacket.Entry e, JobCol c) {
        return switch (c.kind()) {
            case FIRE -> e.firefight();
            case REST -> e.bedRest();
            case DOCTOR -> e.doctor();
            case CRAFT -> e.craft();
            case COOK -> e.cook();
            case CHOP -> e.chop();
            case FISH -> e.fish();
            case MINE -> e.mine();
            case FARM -> e.farm();
            case BUILD -> e.build();
            case HAUL -> e.haul();
            case SOLDIER -> e.soldier();
            case AUTO -> true;
            case LOCKED -> false;
        };
    }

    /**
     * Builds the tooltip: the job name, then for skill columns the level with its passion and the
     * work factor, then a status line for the job.
     */
    private List<Component> jobTooltip(ColonyListPacket.Entry e, JobCol c, int level, int passion,
            boolean on) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237115_("rimcraft.tablet.job." + c.key()).m_130940_(ChatFormatting.WHITE));
        if (c.skill() != null) {
            Component p = passion == 0 ? Component.m_237119_() : Component.m_237115_(
                    passion == 2 ? "rimcraft.skill.passion.major" : "rimcraft.skill.passion.minor");
            lines.add(Component.m_237110_("rimcraft.tablet.skill_line",
                    Component.m_237115_(c.skill().langKey()), level, p));
            // The work factor this level gives.
            int pct = Math.round(Skills.factor(level) * 100f);
            // The factor from Skills is shown as a rounded percent; a factor of 1.25 reads as 125.
            lines.add(Component.m_237110_("rimcraft.skill.effect." + c.skill().name().toLowerCase(), pct)
                    .m_130940_(ChatFormatting.GRAY));
        }
        // AUTO and LOCKED get fixed explanations, and the other columns show on or off in green or
        // dark grey.
        lines.add(switch (c.kind()) {
            case AUTO -> Component.m_237115_("rimcraft.tablet.job_auto").m_130940_(ChatFormatting.GRAY);
            case LOCKED -> Component.m_237115_("rimcraft.tablet.job_locked").m_130940_(ChatFormatting.DARK_GRAY);
            default -> Component.m_237115_(on ? "rimcraft.tablet.job_on" : "rimcraft.tablet.job_off")
                    .m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY);
        });
        return lines;
    }

    /**
     * Labels every third hour above its cell. The label of the three-hour block holding the
     * current hour is white; at hour 14 that is 14 - 14 % 3 = 12.
     */
    private void renderHourHeader(GuiGraphics g, int x, int y) {
        int now = f_96541_ != null && f_96541_.f_91073_ != null
                ? RimTime.hourOfDay(f_96541_.f_91073_) : -1;
        for (int h = 0; h < 24; h += 3) {
            g.m_280056_(f_96547_, String.valueOf(h), x + CELLS_X + h * CELL_W, y,
                    h == now - now % 3 ? 0xFFFFFFFF : 0xFFB0B0B0, true);
        }
    }

    private void renderScheduleRow(GuiGraphics g, ColonyListPacket.Entry e, int x, int y,
            int mouseX, int mouseY) {
        char[] s = schedule(e);
        int now = f_96541_ != null && f_96541_.f_91073_ != null
                ? RimTime.hourOfDay(f_96541_.f_91073_) : -1;
        for (int h = 0; h < 24; h++) {
            int cx = x + CELLS_X + h * CELL_W;
            // Unknown letters map to index 0, so every cell gets a color.
            int a = assignmentIndex(s[h]);
            g.m_280509_(cx, y + 2, cx + CELL_W - 1, y + ROW_H - 2, ASSIGN_COLORS[a]);
            // A white underline marks the current hour.
            if (h == now) g.m_280509_(cx, y + ROW_H - 3, cx + CELL_W - 1, y + ROW_H - 2, 0xFFFFFFFF);
            if (Ui.inside(mouseX, mouseY, cx, y + 2, CELL_W, ROW_H - 4)) {
                g.m_280509_(cx, y + 2, cx + CELL_W - 1, y + ROW_H - 2, 0x50FFFFFF);
            }
        }
        // The copy and paste buttons sit to the right of the cells, from COPY_X onward.
        renderCopyPaste(g, x, y, mouseX, mouseY);
    }

    /**
     * A brush button filled with its assignment's color. The chosen brush is
     * the inactive one; it gets a white border and an underline.
     */
    private static final class ColorButton extends Button {

        private final int color;

        ColorButton(int x, int y, int w, int h, Component msg, Button.OnPress press, int color) {
            // The button keeps the press action, so a click goes through the usual button handling
            // to setBrush.
            super(x, y, w, h, msg, press, f_252438_);
            this.color = color;
        }

        /**
         * Paints a frame, a color fill and a centered label, in place of the usual button texture.
         */
        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            int x = m_252754_();
            int y = m_252907_();
            int w = m_5711_();
            int h = m_93694_();
            boolean chosen = !f_93623_;
            g.m_280509_(x, y, x + w, y + h, chosen ? 0xFFFFFFFF : 0xFF202020);
            // Hover brightens only the brushes that can still be chosen.
            int fill = m_198029_() && f_93623_ ? Ui.bright(color) : color;
            g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, fill);
            if (chosen) {
                // Underline the chosen brush.
                g.m_280509_(x + 2, y + h - 3, x + w - 2, y + h - 2, 0xFFFFFFFF);
            }
            // As a static nested class it has no screen font, so it reads the client's font
            // instead.
            Font font = Minecraft.m_91087_().f_91062_;
            g.m_280653_(font, m_6035_(), x + w / 2, y + (h - 8) / 2, 0xFFFFFFFF);
        }
    }

    // In-memory schedule clipboard, kept across tablet openings.
    @Nullable
    private static char[] copiedSchedule;

    /**
     * Copy spans 306 to 350 and paste spans 354 to 398, both right of the hour cells, which end at
     * 298.
     */
    private static final int COPY_X = 306;

    private static final int COPY_W = 44;

    private static final int WEALTH_W = 96;

    /**
     * Paste is greyed out and shows no hover until something has been copied.
     */
    private void renderCopyPaste(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        for (int i = 0; i < 2; i++) {
            int bx = x + COPY_X + i * (COPY_W + 4);
            boolean can = i == 0 || copiedSchedule != null;
            boolean hover = can && Ui.inside(mouseX, mouseY, bx, y + 2, COPY_W, ROW_H - 4);
            g.m_280509_(bx, y + 2, bx + COPY_W, y + ROW_H - 2, hover ? 0xFF5A5A5A : 0xFF3A3A3A);
            Component label = Component.m_237115_(i == 0
                    ? "rimcraft.tablet.schedule.copy" : "rimcraft.tablet.schedule.paste");
            g.m_280653_(f_96547_, label, bx + COPY_W / 2, y + 4, can ? 0xFFFFFFFF : 0xFF808080);
        }
    }

    /** Copy / paste clipboard — stores the schedule and pushes it
     *   onto the colonist on the server. */
    private boolean clickCopyPaste(ColonyListPacket.Entry e, double rx) {
        if (rx >= COPY_X && rx < COPY_X + COPY_W) {
            // The copy is cloned so later painting on the source row leaves the clipboard
            // unchanged.
            copiedSchedule = schedule(e).clone();
            say(Component.m_237110_("rimcraft.tablet.schedule.copied", e.name()));
            return true;
        }
        if (rx >= COPY_X + COPY_W + 4 && rx < COPY_X + 2 * COPY_W + 4) {
            // With an empty clipboard the click is still consumed, so it does not fall through to
            // paint.
            if (copiedSchedule == null) return true;
            // One schedule packet per hour that differs.
            char[] s = schedule(e).clone();
            // Only hours that differ are sent: pasting onto a schedule that differs in 3 hours
            // sends 3 packets.
            for (int h = 0; h < 24; h++) {
                if (s[h] != copiedSchedule[h]) {
                    s[h] = copiedSchedule[h];
                    RimNetwork.toServer(TabletPacket.schedule(e.entityId(), h,
                            assignmentOf(copiedSchedule[h])));
                }
            }
            // The merged schedule is shown at once and kept until the next colony list arrives.
            scheduleEdits.put(e.entityId(), s);
            return true;
        }
        return false;
    }

    private static Schedule.Assignment assignmentOf(char c) {
        // Depends on Assignment ordinals matching assignmentIndex's numbering, the same agreement
        // ASSIGN_COLORS needs.
        return Schedule.Assignment.values()[assignmentIndex(c)];
    }

    private char[] schedule(ColonyListPacket.Entry e) {
        char[] edit = scheduleEdits.get(e.entityId());
        // A local edit takes priority over the server's copy.
        if (edit != null) return edit;
        String s = e.schedule();
        // A schedule that is not exactly 24 letters is replaced by a fixed default: five 'S'
        // hours, fourteen 'A' hours, then five 'S' hours.
        return s.length() == 24 ? s.toCharArray() : "SSSSSAAAAAAAAAAAAAASSSSS".toCharArray();
    }

    private static int assignmentIndex(char c) {
        // Maps a stored letter to its index, and any letter not listed maps to 0. paint stores the
        // brush's first letter, so each brush's first letter must map back to that brush's
        // ordinal.
        return switch (c) {
            case 'W' -> 1;
            case 'J' -> 2;
            case 'S' -> 3;
            default -> 0;
        };
    }

    // --------------------------------------------------------------------- stock
    /** The filtered view the rows draw; editing rides the same list. */
    private List<Stockpile.Row> stockRows() {
        // With no query the received list is returned as is; otherwise a filtered copy is returned
        // and the edit boxes are bound to its rows.
        List<Stockpile.Row> rows = ClientPackets.stock;
        String q = searchBox == null ? "" : searchBox.m_94155_().trim().toLowerCase(Locale.ROOT);
        if (!q.isEmpty()) {
            rows = rows.stream().filter(r -> {
                // Group keys start with '#' and are matched against the group's translated name;
                // other keys are matched against the item's display name.
                String name = r.key().startsWith("#")
                        ? Component.m_237115_("rimcraft.tablet.stock.group."
                                + r.key().substring(1)).getString()
                        : icon(r.icon()).m_41786_().getString();
                // Also matches the raw key with spaces turned into underscores.
                return name.toLowerCase(Locale.ROOT).contains(q)
                        || r.key().contains(q.replace(' ', '_'));
            }).toList();
        }
        // Clamps against seven visible rows; 10 matching rows allow a scroll of at most 3.
        stockScroll = Math.max(0, Math.min(stockScroll, Math.max(0, rows.size() - (ROWS - 1))));
        return rows;
    }

    /** The resources panel: icon, amount, the two editable thresholds and the
     *  state of each row. Returns a tip. */
    @Nullable
    private List<Component> renderResources(GuiGraphics g, int x, int y, int w, int mouseX, int mouseY) {
        // Draws the wealth label, the headers and the stock rows, and returns the last hovered
        // tip; a row tip replaces the wealth tip.
        List<Component> tip = null;
        // The search bar's trailing label: the whole colony's wealth, itemized
        // on hover.
        if (searchBox != null) {
            int[] wl = ClientPackets.wealth;
            // The three wealth parts are items, buildings and colonists, added into the shown
            // total.
            int total = wl[0] + wl[1] + wl[2];
            // The wealth label is drawn 6 px right of the search box and clipped to 90 px; its
            // hover box uses the same 90 px width.
            int wx = searchBox.m_252754_() + searchBox.m_5711_() + 6;
            int wy = searchBox.m_252907_() + 3;
            Component label = Component.m_237110_("rimcraft.tablet.wealth",
                    String.format(Locale.ROOT, "%,d", total));
            g.m_280056_(f_96547_, f_96547_.m_92854_(label, 90).getString(),
                    wx, wy, 0xFFFFE080, true);
            if (Ui.inside(mouseX, mouseY, wx, wy - 3, 90, 14)) {
                tip = new ArrayList<>(List.of(
                        Component.m_237115_("rimcraft.tablet.wealth.title"),
                        Component.m_237110_("rimcraft.tablet.wealth.items", wl[0]),
                        Component.m_237110_("rimcraft.tablet.wealth.buildings", wl[1]),
                        Component.m_237110_("rimcraft.tablet.wealth.colonists", wl[2]),
                        Component.m_237115_("rimcraft.tablet.wealth.help")
                                .m_130940_(ChatFormatting.GRAY)));
            }
        }
        // Headers sit over their columns; the count header is right-aligned.
        int hy = y - 10;
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.tablet.stock.item"),
                x + ROW_H + 4, hy, 0xFFB0B0B0, true);
        Component stored = Component.m_237115_("rimcraft.tablet.stock.stored");
        // Right-aligned so the header ends at the same x as the counts below it.
        g.m_280614_(f_96547_, stored, x + ST_COUNT_RIGHT - f_96547_.m_92852_(stored), hy, 0xFFB0B0B0, true);
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.tablet.stock.up_to"), x + ST_UP_X, hy, 0xFFB0B0B0, true);
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.tablet.stock.refill"), x + ST_REFILL_X, hy, 0xFFB0B0B0, true);
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.tablet.stock.state"), x + ST_STATE_X, hy, 0xFFB0B0B0, true);
        int rowsShown = ROWS - 1;
        g.m_280509_(x, y, x + w, y + rowsShown * ROW_H, 0x60000000);
        List<Stockpile.Row> rows = stockRows();
        if (rows.isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("rimcraft.tablet.stock.empty"),
                    x + 6, y + 6, 0xFFFFFFFF, true);
        }
        for (int i = 0; i < rowsShown && i + stockScroll < rows.size(); i++) {
            Stockpile.Row r = rows.get(i + stockScroll);
            int ry = y + i * ROW_H;
            if (Ui.inside(mouseX, mouseY, x, ry, w, ROW_H)) g.m_280509_(x, ry, x + w, ry + ROW_H, 0x20FFFFFF);
            ItemStack icon = icon(r.icon());
            g.m_280480_(icon, x + 2, ry);
            // Groups (keys starting with '#') show their group name; customized
            // rows are tinted.
            Component name = r.key().startsWith("#")
                    ? Component.m_237115_("rimcraft.tablet.stock.group." + r.key().substring(1))
                    : icon.m_41786_();
            // Names are clipped to 128 px so they end before the count column; customized rows are
            // tinted yellow.
            g.m_280056_(f_96547_, f_96547_.m_92854_(name, 128).getString(),
                    x + ROW_H + 4, ry + 4, r.custom() ? 0xFFFFE080 : 0xFFFFFFFF, true);
            // Count, right-aligned against its column.
            String n = String.valueOf(r.count());
            g.m_280056_(f_96547_, n, x + ST_COUNT_RIGHT - f_96547_.m_92895_(n), ry + 4, 0xFFE0E0E0, true);
            Component state;
            int sc;
            // State precedence: full when count reaches upTo (64 of 64 is full), otherwise
            // collecting or wanted, otherwise waiting, with the refill level shown.
            if (r.count() >= r.upTo()) {
                state = Component.m_237115_("rimcraft.tablet.stock.full");
                sc = 0xFF70C070;
            } else if (r.collecting()) {
                state = Component.m_237115_(r.job().isEmpty()
                        ? "rimcraft.tablet.stock.wanted" : "rimcraft.tablet.stock.collecting");
                sc = 0xFFFFC060;
            } else {
                state = Component.m_237110_("rimcraft.tablet.stock.waiting", r.refill());
                sc = 0xFFA0A0A0;
            }
            g.m_280056_(f_96547_, f_96547_.m_92854_(state, w - ST_STATE_X - 2).getString(),
                    x + ST_STATE_X, ry + 4, sc, true);
            // The tip covers the icon, name and count, up to 2 px past the count column.
            if (Ui.inside(mouseX, mouseY, x, ry, ST_COUNT_RIGHT + 2, ROW_H)) {
                // Counts are also shown in stacks: 100 items of a 64-item stack read as 1.6.
                int stack = Math.max(1, icon.m_41741_());
                tip = new ArrayList<>(List.of(name.m_6881_(),
                        Component.m_237110_("rimcraft.tablet.stock.tip_count", r.count(),
                                String.format("%.1f", r.count() / (float) stack)),
                        Component.m_237115_(r.job().isEmpty()
                                ? "rimcraft.tablet.stock.tip_nojob"
                                : "rimcraft.tablet.stock.tip_job." + r.job())
                                .m_130940_(ChatFormatting.GRAY)));
            }
        }
        return tip;
    }

    private static ItemStack icon(String id) {
        // An id with no registered item falls back to a fixed item, so an icon is always drawn.
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
        return new ItemStack(item == null ? Items.f_42127_ : item);
    }

    /** Match the number boxes to the visible rows. A focused box keeps its
     *  text while it stays on the same row; otherwise it shows the row's values. */
    private void layoutBoxes() {
        // Stock view: the search box and the row boxes. Requests view: the item box, the count box
        // and the add button.
        boolean res = tab == Tab.RESOURCES;
        if (searchBox != null) searchBox.f_93624_ = res && !requestsView;
        if (itemBox != null) itemBox.f_93624_ = res && requestsView;
        if (qtyBox != null) qtyBox.f_93624_ = res && requestsView;
        if (addButton != null) addButton.f_93624_ = res && requestsView;
        boolean show = res && !requestsView;
        List<Stockpile.Row> rows = show ? stockRows() : List.of();
        int x = left + 8;
        int y = listY();
        for (int i = 0; i < upBoxes.length; i++) {
            EditBox up = upBoxes[i];
            EditBox re = refillBoxes[i];
            // Skipped until init has created the boxes.
            if (up == null) continue; // not created yet
            // Rows past the end of the list, or any row outside the stock view, hide their pair
            // and forget their key.
            boolean has = show && i + stockScroll < rows.size();
            re.f_93624_ = has;
            up.f_93624_ = has;
            if (!has) {
                boxKeys[i] = null;
                continue;
            }
            Stockpile.Row r = rows.get(i + stockScroll);
            up.m_252865_(x + ST_UP_X);
            re.m_252865_(x + ST_REFILL_X);
            up.m_253211_(y + i * ROW_H + 2);
            re.m_253211_(y + i * ROW_H + 2);
            // When a scroll moves a new row under a focused box, sameRow is false, so the box
            // drops the typed text and shows the new row's values.
            boolean sameRow = r.key().equals(boxKeys[i]);
            boxKeys[i] = r.key();
            // An unfocused box always mirrors the server's values, and a focused box keeps what
            // the user typed.
            if (!up.m_93696_() || !sameRow) up.m_94144_(String.valueOf(r.upTo()));
            if (!re.m_93696_() || !sameRow) re.m_94144_(String.valueOf(r.refill()));
            // Customized rows are tinted.
            up.m_94202_(r.custom() ? 0xFFFFE080 : 0xFFE0E0E0);
            re.m_94202_(r.custom() ? 0xFFFFE080 : 0xFFE0E0E0);
        }
    }

    /**
     * Maps a listener to its threshold row, or returns -1 for null or any other widget.
     */
    private int boxRow(@Nullable GuiEventListener l) {
        if (l == null) return -1;
        for (int i = 0; i < upBoxes.length; i++) {
            if (upBoxes[i] == l || refillBoxes[i] == l) return i;
        }
        return -1;
    }

    /** Sends a row's thresholds if they changed; an empty or unparseable box
     *  is sent as -1. */
    private void commit(int row) {
        String key = boxKeys[row];
        if (key == null) return;
        Stockpile.Row cur = null;
        // Finds the row by key in the unfiltered list; if the key appears twice, the last match
        // wins.
        for (Stockpile.Row r : ClientPackets.stock) {
            if (r.key().equals(key)) cur = r;
        }
        // A row that vanished from the stock list is not sent.
        if (cur == null) return;
        String us = upBoxes[row].m_94155_().trim();
        String rs = refillBoxes[row].m_94155_().trim();
        int up = us.isEmpty() ? -1 : parse(us);
        int refill = rs.isEmpty() ? -1 : parse(rs);
        // Sends nothing when both values equal what the server last reported.
        if (up == cur.upTo() && refill == cur.refill()) return; // nothing changed
        // A refill level above the limit could never be reached; clamp it.
        if (up >= 0 && refill > up) refill = up;
        // For example, boxes holding 50 and 80 go out as 50 and 50; an empty limit (-1) leaves
        // refill unclamped.
        RimNetwork.toServer(new StockSetPacket(key, up, refill));
    }

    private void commitAll() {
        // Only a row with a focused box can hold unsent text, so only that row is committed.
        for (int i = 0; i < upBoxes.length; i++) {
            if (upBoxes[i] != null && (upBoxes[i].m_93696_() || refillBoxes[i].m_93696_())) {
                commit(i);
            }
        }
    }

    /**
     * Caps values at 1,000,000 and returns -1 for text that cannot be parsed.
     */
    private static int parse(String s) {
        try {
            return Math.min(1_000_000, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // The two key codes below count as Enter.
        int row = boxRow(m_7222_());
        boolean enter = key == 257 || key == 335;
        // Enter in a threshold box commits its row and clears focus. lastFocus is cleared too, so
        // tick does not commit the row a second time.
        if (row >= 0 && enter) {
            commit(row);
            m_7522_(null);
            lastFocus = null;
            return true;
        }
        // Enter in the request bar takes the top suggestion, and a second Enter
        // (count focused) files it: search -> count -> add, no mouse needed.
        if (enter && m_7222_() == itemBox && itemBox != null) {
            // First Enter in the item box takes the top suggestion and moves focus to the count
            // box.
            if (!suggestions.isEmpty()) choose(suggestions.get(0));
            return true;
        }
        if (enter && m_7222_() == qtyBox) {
            // Second Enter, now in the count box, files the request.
            addRequest();
            return true;
        }
        if (enter && m_7222_() == searchBox) {
            // Enter in the stock search box just leaves it; the filter already applies as the user
            // types.
            m_7522_(null);
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    // --------------------------------------------------------------------- input
    @Nullable
    private ColonyListPacket.Entry rowAt(double mx, double my) {
        // Returns the shown entry under the mouse, or null outside the list or past its end.
        int lx = left + 8;
        int ly = listY();
        int lw = W - 16;
        if (!Ui.inside(mx, my, lx, ly, lw, rows() * ROW_H)) return null;
        // The row index is the y offset divided by row height, plus scroll.
        int i = (int) ((my - ly) / ROW_H) + scroll;
        List<ColonyListPacket.Entry> list = shown();
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // On Resources, rows are not colonists, so this branch handles its own clicks and then
        // passes the rest on.
        if (tab == Tab.RESOURCES) {
            // A click on a suggestion wins over whatever lies under the dropdown.
            Item pick = suggestionAt(mx, my);
            if (pick != null) {
                choose(pick);
                return true;
            }
            if (requestsView && (button == 0 || button == 1)) {
                int lx = left + 8;
                int ly = listY();
                int lw = W - 16;
                // The right-hand column removes the request.
                if (button == 0 && Ui.inside(mx, my, lx + lw - 16, ly, 16, (ROWS - 1) * ROW_H)) {
                    // The row index is computed the same way as in rowAt, but with reqScroll.
                    int i = (int) ((my - ly) / ROW_H) + reqScroll;
                    if (i >= 0 && i < ClientPackets.requests.size()) {
                        RimNetwork.toServer(RequestPacket.remove(ClientPackets.requests.get(i).id()));
                        return true;
                    }
                }
                // The handler column cycles through the living colonists (and
                // anyone): left click forward, right click back.
                if (Ui.inside(mx, my, lx + REQ_X_COL + 196, ly, lw - REQ_X_COL - 196 - 16, (ROWS - 1) * ROW_H)) {
                    // The handler column runs from 212 px to the remove column, matching
                    // renderRequests.
                    int i = (int) ((my - ly) / ROW_H) + reqScroll;
                    if (i >= 0 && i < ClientPackets.requests.size()) {
                        StockPacket.RequestRow r = ClientPackets.requests.get(i);
                        RimNetwork.toServer(RequestPacket.assign(r.id(),
                                nextAssignee(r.assignee(), button == 0 ? 1 : -1)));
                        return true;
                    }
                }
            }
            // Passes unhandled clicks on so the edit boxes and buttons still receive them.
            return super.m_6375_(mx, my, button);
        }
        // Only left clicks reach the rows; right clicks and clicks outside the list go to the
        // widgets.
        ColonyListPacket.Entry e = button == 0 ? rowAt(mx, my) : null;
        if (e == null) return super.m_6375_(mx, my, button);
        int lx = left + 8;
        double rx = mx - lx;
        if (e.isDead()) {
            // Body rows: the eye follows the body while it is loaded, the name
            // opens the history, anywhere else marks where the body lies.
            if (rx >= EYE_X + 10 && rx < EYE_X + 22) {
                if (e.entityId() >= 0) toggleWatch(e.entityId());
                else say(Component.m_237115_("rimcraft.tablet.body_far"));
            } else if (rx >= 16 && rx < 108 && f_96541_ != null) {
                // Opens the colonist's history with this screen as parent.
                f_96541_.m_91152_(ReadScreen.history(e.who(), e.name(), this));
            } else {
                // Any other spot on a dead row marks where the body lies and flashes the result.
                say(BodyMarker.mark(BlockPos.m_122022_(e.pos()), e.entityId(), e.name()));
            }
            return true;
        }
        // The checkbox (instant, no menu)...
        if (rx < 16) {
            // The checkbox area, the first 16 px of the row, toggles selection on the server.
            RimNetwork.toServer(new TabletPacket(TabletPacket.Action.TOGGLE, e.entityId()));
            return true;
        }
        // ...and the name area opens that colonist's order menu.
        switch (tab) {
            // Only the name opens the menu; the painting band owns the hours.
            case SCHEDULE -> {
                // Offsets below 80 open the menu; the cells start at 82, and the gap between maps
                // to a negative hour that paint ignores.
                if (rx < 80) {
                    RimNetwork.toServer(new OrderPacket(new int[]{e.entityId()}, Order.OPEN_MENU, null));
                } else if (!clickCopyPaste(e, rx)) {
                    paint(e, mx);
                }
            }
            // One job column per click; the weariness column is informational.
            case WORK -> {
                // Offsets below 108 cover the name; between 108 and JOB_X a click does nothing.
                if (rx < 108) {
                    RimNetwork.toServer(new OrderPacket(new int[]{e.entityId()}, Order.OPEN_MENU, null));
                } else if (rx >= JOB_X) {
                    // For example, rx 135 gives i = 1 with 1 px into that column, so job 1
                    // toggles; rx 132 gives i = 0 at offset 20, which is the gap, so nothing
                    // happens.
                    int i = (int) ((rx - JOB_X) / JOB_STEP);
                    if (i < JOBS.size() && (rx - JOB_X - i * (double) JOB_STEP) < JOB_W) {
                        clickJob(e, JOBS.get(i));
                    }
                }
            }
            // The name opens the menu; the eye toggles watching.
            case COLONISTS -> {
                if (rx < 108) {
                    RimNetwork.toServer(new OrderPacket(new int[]{e.entityId()}, Order.OPEN_MENU, null));
                } else if (rx >= EYE_X + 10 && rx < EYE_X + 22) {
                    toggleWatch(e.entityId());
                }
            }
            default -> {}
        }
        return true;
    }

    /**
     * Sends the opposite of the colonist's current flag. AUTO and LOCKED only flash their
     * explanation.
     */
    private void clickJob(ColonyListPacket.Entry e, JobCol c) {
        switch (c.kind()) {
            case FIRE -> sendOne(e, e.firefight() ? Order.FIREFIGHT_OFF : Order.FIREFIGHT_ON);
            case REST -> sendOne(e, e.bedRest() ? Order.BED_REST_OFF : Order.BED_REST_ON);
            case CHOP -> sendOne(e, e.chop() ? Order.CHOP_OFF : Order.CHOP_ON);
            case HAUL -> sendOne(e, e.haul() ? Order.HAUL_OFF : Order.HAUL_ON);
            case DOCTOR -> sendOne(e, e.doctor() ? Order.DOCTOR_OFF : Order.DOCTOR_ON);
            case FISH -> sendOne(e, e.fish() ? Order.FISH_OFF : Order.FISH_ON);
            case COOK -> sendOne(e, e.cook() ? Order.COOK_OFF : Order.COOK_ON);
            case MINE -> sendOne(e, e.mine() ? Order.MINE_OFF : Order.MINE_ON);
            case FARM -> sendOne(e, e.farm() ? Order.FARM_OFF : Order.FARM_ON);
            case BUILD -> sendOne(e, e.build() ? Order.BUILD_OFF : Order.BUILD_ON);
            case SOLDIER -> sendOne(e, e.soldier() ? Order.SOLDIER_OFF : Order.SOLDIER_ON);
            case CRAFT -> sendOne(e, e.craft() ? Order.CRAFT_OFF : Order.CRAFT_ON);
            case AUTO -> say(Component.m_237115_("rimcraft.tablet.job_auto"));
            case LOCKED -> say(Component.m_237115_("rimcraft.tablet.job_locked"));
        }
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Dragging with the left button paints each hour the mouse crosses on the Schedule tab.
        if (tab == Tab.SCHEDULE && button == 0) {
            ColonyListPacket.Entry e = rowAt(mx, my);
            if (e != null) {
                paint(e, mx);
                return true;
            }
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    private void paint(ColonyListPacket.Entry e, double mx) {
        // Turns the mouse x into an hour. With the list at left + 8 and cells at CELLS_X, a mouse
        // at left + 8 + 82 + 20 gives hour 2.
        int h = (int) Math.floor((mx - (left + 8 + CELLS_X)) / (double) CELL_W);
        if (h < 0 || h >= 24) return;
        char[] s = schedule(e).clone();
        // The stored letter is the brush's first letter, which assignmentIndex must map back to
        // that brush.
        char c = brush.name().charAt(0);
        // A cell that already holds the brush is skipped, so dragging along a row sends one packet
        // per changed hour.
        if (s[h] == c) return;
        s[h] = c;
        scheduleEdits.put(e.entityId(), s);
        RimNetwork.toServer(TabletPacket.schedule(e.entityId(), h, brush));
    }

    /**
     * Sends an order for one colonist and moves the refresh forward, like giveOrder.
     */
    private void sendOne(ColonyListPacket.Entry e, Order o) {
        RimNetwork.toServer(new OrderPacket(new int[]{e.entityId()}, o, null));
        refresh = 15;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (tab == Tab.RESOURCES && requestsView) {
            // One step per wheel notch; renderRequests clamps the result.
            reqScroll -= (int) Math.signum(delta);
        } else if (tab == Tab.RESOURCES) {
            // Commits and unfocuses before scrolling, because the boxes are about to be rebound to
            // different rows.
            commitAll();
            m_7522_(null);
            stockScroll -= (int) Math.signum(delta);
            layoutBoxes();
        } else {
            // One step per wheel notch; render clamps the colonist scroll.
            scroll -= (int) Math.signum(delta);
        }
        return true;
    }
}
