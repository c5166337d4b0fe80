/*
 * Draws and drives the client screen for the stove menu: a prep bench with a searchable recipe
 * dropdown and a prepare button, and a stove pane with a meal dropdown, cook buttons, fuel gauge,
 * progress bar, cook bars and pantry and output toggles. Setup builds the widgets, and each one
 * sends a numeric button id to the server through the game mode instead of changing state locally.
 * The per-tick hook copies the menu's synced values back into the dropdowns, the toggle labels and
 * the prepare button's active flag. Drawing reads the menu's synced data slots directly, and the
 * background and hover passes repeat the same pixel layout, so positions must change in both.
 * While either dropdown is open, clicks, scrolls and keys reach it first, and it is drawn last
 * together with its row tooltips.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.block.StoveBlockEntity;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.menu.StoveMenu;
import com.peldavik.rimcraft.work.PrepRecipes;
import com.peldavik.rimcraft.work.StoveRecipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The stove screen: the prep bench with its recipe dropdown on the left; the meal picker, fuel
 *  gauge, cook progress, cook bars and the pantry and output toggles around the stove pane. */
public class StoveScreen extends AbstractContainerScreen<StoveMenu> {

    /**
     * Pixel size of one cook bar and of the progress bar. Bars hold 50 units, so each unit is 1.2
     * pixels wide.
     */
    private static final int BAR_W = 60;
    private static final int BAR_H = 8;
    /**
     * Eight ARGB colours handed out to bar segments in turn. The counter does not reset per bar,
     * so a ninth segment reuses the first colour.
     */
    private static final int[] KIND_COLORS = {
            0xFFD9A066, 0xFF6ABE30, 0xFFD95763, 0xFF5FCDE4,
            0xFFFBF236, 0xFFB86F50, 0xFF8F974A, 0xFFCBDBFC};

    /**
     * Top-left corner of the progress bar, relative to the panel. The meal dropdown, the cook
     * buttons and the to-cook label are placed from this same anchor.
     */
    private static final int ARROW_X = 226;
    private static final int ARROW_Y = 102;
    private static final int ARROW_W = 60;

    /**
     * Kept as fields so the tick hook can resync them from the menu and the input handlers can
     * route events to whichever list is open.
     */
    private Dropdown<Integer> meals;
    private Dropdown<Integer> recipes;
    private Button prepare;
    private Button chests;
    private Button output;

    /**
     * Sets the panel to 340 by 242 pixels and moves the inventory title to 89,149, under the
     * centred inventory pane.
     */
    public StoveScreen(StoveMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 340;
        this.f_97727_ = 242;
        this.f_97730_ = 89;
        this.f_97731_ = 149;
    }

    /**
     * Builds every widget relative to the panel's top-left corner. Because of that, it must run
     * after the base class has worked out the panel position.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The bench's recipes, sorted by name after a placeholder entry.
        List<Dropdown.Entry<Integer>> prep = new ArrayList<>();
        // A placeholder with id -1 stands first. Its callback sends nothing, so picking it never
        // reaches the server.
        prep.add(new Dropdown.Entry<>(-1, Component.m_237115_("rimcraft.stove.pick_recipe"), ItemStack.f_41583_));
        if (f_96541_ != null && f_96541_.f_91073_ != null) {
            List<PrepRecipes.Prep> all = PrepRecipes.all(f_96541_.f_91073_);
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) order.add(i);
            // Sorts positions rather than the list itself, so each entry keeps its index into
            // PrepRecipes.all. That index is what the server is sent.
            order.sort((a, b) -> all.get(a).result().m_41786_().getString()
                    .compareToIgnoreCase(all.get(b).result().m_41786_().getString()));
            for (int i : order) {
                ItemStack r = all.get(i).result();
                // A result count above one is appended to the name. For example, a stack of 4
                // reads "Name x4".
                Component label = r.m_41613_() > 1
                        ? r.m_41786_().m_6881_().m_130946_(" x" + r.m_41613_()) : r.m_41786_();
                prep.add(new Dropdown.Entry<>(i, label, r));
            }
        }
        // The dropdown opens on the menu's current recipe. Picking entry i sends RECIPE + i.
        this.recipes = new Dropdown<>(f_97735_ + 8, f_97736_ + 18, 152, prep,
                f_97732_.prepRecipe(),
                index -> {
                    if (index >= 0 && f_96541_ != null && f_96541_.f_91072_ != null) {
                        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, StoveMenu.RECIPE + index);
                    }
                })
                .searchable();
        m_142416_(recipes);
        // Sends PREPARE. The tick hook enables this button only while the chosen recipe's inputs
        // are all present.
        this.prepare = m_142416_(Button.m_253074_(
                        Component.m_237115_("rimcraft.stove.prepare"), b -> {
                            if (f_96541_ != null && f_96541_.f_91072_ != null) {
                                f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, StoveMenu.PREPARE);
                            }
                        }).m_252987_(f_97735_ + 22, f_97736_ + 52, 84, 18)
                .m_253136_());

        // Meal ids: each tier uses its ordinal, then stove recipe i uses 3 + i. mealTip undoes
        // this mapping, reading ids below 3 as tiers.
        List<Dropdown.Entry<Integer>> entries = new ArrayList<>();
        for (MealItem.Tier t : MealItem.Tier.values()) {
            entries.add(new Dropdown.Entry<>(t.ordinal(),
                    Component.m_237115_(t.langKey()), new ItemStack(t.item())));
        }
        List<StoveRecipes.Recipe> foods = StoveRecipes.all();
        for (int i = 0; i < foods.size(); i++) {
            ItemStack r = foods.get(i).result();
            Component label = r.m_41613_() > 1
                    ? r.m_41786_().m_6881_().m_130946_(" x" + r.m_41613_()) : r.m_41786_();
            entries.add(new Dropdown.Entry<>(3 + i, label, r));
        }
        // The chosen meal id is sent as the button id itself. This means meal ids share the button
        // id space with the other StoveMenu constants.
        this.meals = new Dropdown<>(f_97735_ + ARROW_X, f_97736_ + 3, 108, entries, f_97732_.menuMode(), m -> {
            if (f_96541_ != null && f_96541_.f_91072_ != null) {
                f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, m);
            }
        }).tips(StoveScreen::mealTip);
        m_142416_(meals);

        // Three cook buttons in a row under the progress bar: +1 at offset 0, +5 at 24 and stop at
        // 48. Each sends its own id.
        int bx = f_97735_ + ARROW_X;
        int by = f_97736_ + ARROW_Y + 14;
        m_142416_(cookButton(bx, by, 22, "+1", StoveMenu.COOK_ONE, "rimcraft.stove.cook_one"));
        m_142416_(cookButton(bx + 24, by, 22, "+5", StoveMenu.COOK_FIVE, "rimcraft.stove.cook_five"));
        m_142416_(cookButton(bx + 48, by, 14, "x", StoveMenu.STOP, "rimcraft.stove.stop"));
        // The label is built now and refreshed each tick, because the chest count can change while
        // the screen is open.
        this.chests = m_142416_(Button.m_253074_(chestsLabel(),
                        b -> {
                            if (f_96541_ != null && f_96541_.f_91072_ != null) {
                                f_96541_.f_91072_.m_105208_(
                                        f_97732_.f_38840_, StoveMenu.CHESTS);
                            }
                        }).m_252987_(f_97735_ + 8, f_97736_ + 128, 150, 16)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("rimcraft.stove.pantry_tip")))
                .m_253136_());
        // The output toggle under the stove pane.
        this.output = m_142416_(Button.m_253074_(outputLabel(),
                        b -> {
                            if (f_96541_ != null && f_96541_.f_91072_ != null) {
                                f_96541_.f_91072_.m_105208_(
                                        f_97732_.f_38840_, StoveMenu.OUTPUT);
                            }
                        }).m_252987_(f_97735_ + 178, f_97736_ + 132, 156, 16)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("rimcraft.stove.output_tip")))
                .m_253136_());
    }

    /** Hover text for a meal entry: a tier's rules, a fried recipe's tier, or a recipe's ingredients. */
    private static Component mealTip(int m) {
        // Ids 0 to 2 look up a tier's rule text by its lowercase enum name.
        if (m < 3) return Component.m_237115_("rimcraft.stove.tip."
                + MealItem.Tier.values()[m].name().toLowerCase());
        // Reverses the 3 + i offset. An index with no recipe gives an empty tip, which the render
        // pass skips.
        StoveRecipes.Recipe r = StoveRecipes.get(m - 3);
        if (r == null) return Component.m_237119_();
        // A recipe with a tier counts as fried, and its tip names only that tier.
        if (r.tier() != null) {
            return Component.m_237110_("rimcraft.stove.tip.fried",
                    Component.m_237115_(r.tier().langKey()));
        }
        MutableComponent line = Component.m_237119_();
        for (int i = 0; i < r.needs().size(); i++) {
            PrepRecipes.Need n = r.needs().get(i);
            if (i > 0) line.m_130946_(", ");
            // The requirement at the oneKind position is worded as any one fruit kind. Every other
            // requirement names the first item that satisfies it.
            if (i == r.oneKind()) {
                line.m_7220_(Component.m_237110_("rimcraft.stove.one_fruit",
                        n.count()));
            } else {
                line.m_130946_(n.count() + " ")
                        .m_7220_(new ItemStack(PrepRecipes.firstItem(n)).m_41786_());
            }
        }
        return Component.m_237110_("rimcraft.stove.tip.recipe", line);
    }

    private Component chestsLabel() {
        return f_97732_.usesChests()
                ? Component.m_237110_("rimcraft.stove.pantry_on", f_97732_.chests())
                : Component.m_237115_("rimcraft.station.chests_off");
    }

    private Component outputLabel() {
        return f_97732_.outputToChests()
                ? Component.m_237110_("rimcraft.stove.output_on", f_97732_.outputChests())
                : Component.m_237115_("rimcraft.stove.output_off");
    }

    /**
     * Builds a 14-pixel-high button that sends the given id and shows the tip text on hover.
     */
    private Button cookButton(int x, int y, int w, String label, int id, String tip) {
        return Button.m_253074_(Component.m_237113_(label), b -> {
                    if (f_96541_ != null && f_96541_.f_91072_ != null) {
                        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
                    }
                }).m_252987_(x, y, w, 14)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_(tip))).m_253136_();
    }

    /**
     * Runs every client tick. It pulls the server's current choices into both dropdowns, so
     * changes made elsewhere show here.
     */
    @Override
    protected void m_181908_() {
        super.m_181908_();
        recipes.setCurrent(f_97732_.prepRecipe());
        meals.setCurrent(f_97732_.menuMode());
        PrepRecipes.Prep p = chosen();
        // The prepare button is greyed out when no recipe is chosen, including the -1 placeholder,
        // or when any requirement is short.
        prepare.f_93623_ = p != null && haveAll(p);
        chests.m_93666_(chestsLabel());
        output.m_93666_(outputLabel());
    }

    /**
     * Compares the menu's synced per-requirement counts against each need, by position. A recipe
     * with no needs counts as complete.
     */
    private boolean haveAll(PrepRecipes.Prep p) {
        for (int i = 0; i < p.needs().size(); i++) {
            if (f_97732_.prepHave(i) < p.needs().get(i).count()) return false;
        }
        return true;
    }

    /**
     * Gives null when no level is loaded. Callers treat that the same as no recipe being chosen.
     */
    private PrepRecipes.Prep chosen() {
        return f_96541_ != null && f_96541_.f_91073_ != null
                ? PrepRecipes.get(f_96541_.f_91073_, f_97732_.prepRecipe()) : null;
    }

    /**
     * Checks the recipe list first, so if both lists were somehow open, only the recipe list would
     * get events.
     */
    private Dropdown<?> openList() {
        if (recipes.isOpen()) return recipes;
        if (meals.isOpen()) return meals;
        return null;
    }

    /**
     * While a list is open, every click is consumed. A click inside goes to the list, a click
     * outside closes it, and either way widgets underneath never see it.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        Dropdown<?> open = openList();
        if (open != null) {
            if (open.m_5953_(mx, my)) open.m_5716_(mx, my);
            else open.close();
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    /**
     * Scrolling goes only to the open list, if there is one.
     */
    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        Dropdown<?> open = openList();
        if (open != null) return open.m_6050_(mx, my, delta);
        return super.m_6050_(mx, my, delta);
    }

    /**
     * Keys are offered to an open list first. Anything it does not handle falls through to the
     * base screen.
     */
    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (recipes.isOpen() && recipes.key(key)) return true;
        if (meals.isOpen() && meals.key(key)) return true;
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        // Every typed character is offered to the recipe list whether or not it is open. The
        // list's own typed method decides what to accept.
        if (recipes.typed(c)) return true;
        return super.m_5534_(c, mods);
    }

    /**
     * Draws text in panel-relative coordinates: the two pane titles, the inventory title, the
     * pending cook count and the line saying who cooks.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(this.f_96547_, Component.m_237115_("rimcraft.stove.prep_title"),
                8, 6, 0xFF404040, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("rimcraft.stove.stove_title"),
                178, 8, 0xFF404040, false);
        g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_,
                0xFF404040, false);

        // A positive count prints in green as a number still to cook. Zero shows a grey idle line.
        int left = f_97732_.toCook();
        Component n = left > 0
                ? Component.m_237110_("rimcraft.stove.to_cook", left)
                : Component.m_237115_("rimcraft.stove.idle");
        g.m_280614_(this.f_96547_, n, ARROW_X, ARROW_Y - 11, left > 0 ? 0xFF2E7D32 : 0xFF6A6A6A, false);

        // Who cooks: a chained cook or the player, with count and quality; otherwise the stove alone.
        int who = f_97732_.data(24);
        // Values 1 and 2 pick a wording. Both pass the count from slot 25 and the quality from
        // slot 23 divided by 100, so 150 shows as 1.5. Any other value falls back to the
        // stove-alone line, or to nothing when idle.
        Component line = who == 1
                ? Component.m_237110_("rimcraft.stove.cook_at",
                f_97732_.data(25),
                f_97732_.data(23) / 100f)
                : who == 2
                ? Component.m_237110_("rimcraft.stove.you_cook",
                f_97732_.data(25),
                f_97732_.data(23) / 100f)
                : left > 0 ? Component.m_237115_("rimcraft.stove.alone") : Component.m_237119_();
        // A fried recipe cuts the line shorter, clear of the oil icon.
        int room = f_97732_.recipeFood() != null && f_97732_.recipeFood().tier() != null ? 132 : 156;
        // The text is cut to the pixel room. Starting at x 178, 132 pixels ends at 310, just
        // before the "+" drawn at x 315 beside the oil icon.
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(line.getString(), room), 178, 80, 0xFF6A6A6A, false);
    }

    /** Client-side decode of the four synced fill rows into kind -> amount maps. */
    @SuppressWarnings("unchecked")
    private Map<String, Float>[] clientBars() {
        // Each of the four bars uses two data slots for item ids, starting at 6, and two for
        // amounts, starting at 14. Bar b, kind k reads slots 6 + 2b + k and 14 + 2b + k.
        Map<String, Float>[] bars = new Map[4];
        for (int b = 0; b < bars.length; b++) {
            bars[b] = new LinkedHashMap<>();
            for (int k = 0; k < 2; k++) {
                // Masked to 16 bits so a synced short compares cleanly. 0xFFFF marks an empty
                // kind.
                int raw = f_97732_.data(6 + b * 2 + k) & 0xFFFF;
                // Amounts are synced in tenths, so 125 becomes 12.5 units.
                float amount = f_97732_.data(14 + b * 2 + k) / 10f;
                if (raw == 0xFFFF || amount <= 0f) continue;
                Item it = BuiltInRegistries.f_257033_.m_7942_(raw);
                // Kinds are keyed by registry name in insertion order, so segments and tooltip
                // lines follow slot order.
                bars[b].put(String.valueOf(BuiltInRegistries.f_257033_.m_7981_(it)), amount);
            }
        }
        return bars;
    }

    /**
     * Draws the pane backgrounds, slot frames, bench icons, the stove pane's bars or dish row, the
     * fuel gauge and the cook progress bar. This all happens under the slots' items.
     */
    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;
        // The work-bench pane, the stove pane, and the inventory pane.
        panel(g, x, y, 166, 152);
        panel(g, x + 170, y, f_97726_ - 170, 152);
        // The inventory pane is centred on x 89, the same x the inventory title uses, and overlaps
        // the upper panes by 6 pixels.
        panel(g, x + 89 - 8, y + 152 - 6,
                178, f_97727_ - 152 + 6);

        // Frames are drawn one pixel up and left of each slot's item position. The slot with index
        // 9 gets the wide frame.
        for (Slot s : f_97732_.f_38839_) slotFrame(g, x + s.f_40220_ - 1, y + s.f_40221_ - 1, s.f_40219_ == 9);

        // Bench: one icon per requirement of the chosen recipe, lit green when the inputs stand.
        long t = f_96541_ != null && f_96541_.f_91073_ != null ? f_96541_.f_91073_.m_46467_() : 0L;
        PrepRecipes.Prep p = chosen();
        if (p != null) {
            for (int i = 0; i < p.needs().size(); i++) {
                // Flush into the ingredient frames (1-pixel inset).
                needIcon(g, p.needs().get(i), x + 3 + i * 18 + 1, y + 100 - 19, f_97732_.prepHave(i), t);
            }
        }

        StoveRecipes.Recipe food = f_97732_.recipeFood();
        if (food != null && food.tier() != null) {
            // Fried: the bars plus a half-size oil icon.
            drawBars(g, x, y);
            PrepRecipes.Need oil = food.needs().get(0);
            // The oil icon sits to the right of the bars. Its hover box in the render pass repeats
            // these same offsets.
            int ox = x + 242 + 80, oy = y + 24 + 56 - 4;
            // A "+" before the oil's frame, green once enough oil stands.
            g.m_280056_(this.f_96547_, "+", ox - 7, oy, 0xFF404040, false);
            g.m_280509_(ox - 1, oy - 1, ox + 9, oy + 9,
                    f_97732_.recipeHave(0) >= oil.count() ? 0x9040A040 : 0x90A04040);
            // Push, translate, scale and pop draw the 16-pixel item at 8 pixels without leaking
            // the scale into later drawing.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(ox, oy, 0);
            g.m_280168_().m_85841_(0.5f, 0.5f, 1f);
            g.m_280480_(PrepRecipes.shown(oil, t), 0, 0);
            g.m_280168_().m_85849_();
        } else if (food != null) {
            // Baked and pressed: a row of what the dish takes.
            g.m_280614_(this.f_96547_, Component.m_237115_("rimcraft.stove.takes"),
                    x + 242, y + 24 - 2, 0xFF404040, false);
            for (int i = 0; i < food.needs().size(); i++) {
                needIcon(g, food.needs().get(i),
                        x + 242 + i * 20, y + 24 + 10,
                        f_97732_.recipeHave(i), t);
            }
        } else {
            drawBars(g, x, y);
        }

        // The fuel gauge: remaining burn against the current fuel's total, draining down.
        int fx = x + 200 - 12, fy = y + 98, fh = 16;
        // The total is floored at 1 so the division below never divides by zero.
        int lit = f_97732_.data(0), dur = Math.max(1, f_97732_.data(1));
        g.m_280509_(fx, fy, fx + 6, fy + fh, 0xFF373737);
        // Any burn left shows at least one pixel. For example, lit 800 of 1600 fills round(16 ×
        // 0.5) = 8 of the 16 pixels, draining from the top.
        int fill = lit <= 0 ? 0 : Math.max(1, Math.round((float) fh * lit / dur));
        g.m_280509_(fx + 1, fy + fh - fill, fx + 5, fy + fh, 0xFFEC8A2E);

        // Cook progress: a thin bar filling toward the total, capped by a tick lit while cooking.
        int ax = x + ARROW_X, ay = y + ARROW_Y;
        // The total is floored at 1 to avoid dividing by zero.
        int prog = f_97732_.data(2), totalT = Math.max(1, f_97732_.data(3));
        g.m_280509_(ax, ay + 3, ax + BAR_W, ay + 6, 0xFF8B8B8B);
        // Progress is capped at the total so the bar never runs past its 60 pixels. For example,
        // 30 of 120 fills 15 pixels.
        g.m_280509_(ax, ay + 3, ax + Math.round((float) BAR_W * Math.min(prog, totalT) / totalT), ay + 6, 0xFFFFFFFF);
        g.m_280509_(ax + BAR_W, ay, ax + BAR_W + 2, ay + 9,
                prog > 0 ? 0xFFFFFFFF : 0xFF8B8B8B);
    }

    /**
     * Draws one 18-pixel framed requirement icon, then the stack's count overlay. The frame is
     * translucent green when have reaches the need's count, red otherwise.
     */
    private void needIcon(GuiGraphics g, PrepRecipes.Need need, int gx, int gy, int have, long t) {
        // Frame the requirement so the row reads at a glance; lit green once it stands enough.
        g.m_280509_(gx - 1, gy - 1, gx + 17, gy + 17, have >= need.count() ? 0x6040A040 : 0x60A04040);
        ItemStack shown = PrepRecipes.shown(need, t);
        g.m_280480_(shown, gx, gy);
        g.m_280370_(this.f_96547_, shown, gx, gy);
    }

    /** The four cook bars: a coloured block per kind, its icon and colour swatch to the right,
     *  and a tick every 16 units. */
    private void drawBars(GuiGraphics g, int x, int y) {
        Map<String, Float>[] bars = clientBars();
        // Shared across all four bars, not reset per bar.
        int color = 0;
        for (int b = 0; b < bars.length; b++) {
            int bx = x + 242, by = y + 24 + b * 14;
            g.m_280509_(bx - 1, by - 1, bx + BAR_W + 1, by + BAR_H + 1, 0xFF373737);
            g.m_280509_(bx, by, bx + BAR_W, by + BAR_H, 0xFF1E1E1E);
            float at = 0f;
            int k = 0;
            for (var e : bars[b].entrySet()) {
                int c = KIND_COLORS[color++ % KIND_COLORS.length];
                // Segments are stacked by running total. For example, amounts 20 then 40 span
                // pixels 0 to 24 and 24 to 60, because the running total is clamped at 50 before
                // scaling.
                int x0 = bx + Math.round(at / 50f * BAR_W);
                at += e.getValue();
                int x1 = bx + Math.round(Math.min(50f, at) / 50f * BAR_W);
                g.m_280509_(x0, by, x1, by + BAR_H, c);
                // A half-size icon per kind, with a swatch of its colour.
                Item it = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(e.getKey()));
                // Kind icons sit 4 pixels right of the bar, 14 pixels apart. Each gets a 3-pixel
                // colour swatch at its lower right.
                int ix = bx + BAR_W + 4 + k * 14;
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(ix, by, 0);
                g.m_280168_().m_85841_(0.5f, 0.5f, 1f);
                g.m_280480_(new ItemStack(it), 0, 0);
                g.m_280168_().m_85849_();
                g.m_280509_(ix + 9, by + 2, ix + 12, by + 5, c);
                k++;
            }
            // Divider ticks at 16, 32 and 48 units, which land at pixels 19, 38 and 58.
            for (float m = 16f; m < 50f; m += 16f) {
                int lx = bx + Math.round(m / 50f * BAR_W);
                g.m_280509_(lx, by, lx + 1, by + BAR_H, 0x90FFFFFF);
            }
        }
    }

    /**
     * A flat grey fill with a dark one-pixel outline, shared by all three panes.
     */
    static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0xFFC6C6C6);
        g.m_280637_(x, y, w, h, 0xFF555555);
    }

    /** Vanilla slot frame; {@code big} widens it by four pixels an edge. */
    static void slotFrame(GuiGraphics g, int x, int y, boolean big) {
        // Dark top and left edges and light bottom and right edges give the inset look. The pad
        // moves all four edges out together.
        int pad = big ? 4 : 0;
        g.m_280509_(x - pad, y - pad, x + 18 + pad, y + 18 + pad, 0xFF8B8B8B);
        g.m_280509_(x - pad, y - pad, x + 17 + pad, y - pad + 1, 0xFF373737);
        g.m_280509_(x - pad, y - pad, x - pad + 1, y + 17 + pad, 0xFF373737);
        g.m_280509_(x - pad + 1, y + 17 + pad, x + 18 + pad, y + 18 + pad, 0xFFFFFFFF);
        g.m_280509_(x + 17 + pad, y - pad + 1, x + 18 + pad, y + 18 + pad, 0xFFFFFFFF);
    }

    /**
     * Draws the screen in layers: darkened background, then the base screen, then an open dropdown
     * on top. An open dropdown ends the pass, so slot, fuel and bar tooltips are all suppressed.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        Dropdown<?> open = openList();
        if (open != null) {
            open.m_88315_(g, mouseX, mouseY, partial);
            // The open list draws on a raised layer, so its row tooltips must come after it.
            Component tip = open.tipAt(mouseX, mouseY);
            if (tip != null && !tip.getString().isEmpty()) {
                g.m_280168_().m_85836_();
                // Raised to z 600 so the tooltip covers the open list's rows.
                g.m_280168_().m_252880_(0, 0, 600);
                g.m_280557_(this.f_96547_, tip, mouseX, mouseY);
                g.m_280168_().m_85849_();
            }
            return;
        }
        this.m_280072_(g, mouseX, mouseY);

        int fx = f_97735_ + 200 - 12, fy = f_97736_ + 98, fh = 16;
        // The fuel hover box matches the gauge drawn in the background pass. It reports the
        // remaining burn divided by 20 and rounded.
        if (mouseX >= fx && mouseX < fx + 6 && mouseY >= fy && mouseY < fy + fh) {
            g.m_280557_(this.f_96547_, Component.m_237110_("rimcraft.stove.fuel_tip",
                    Math.round(f_97732_.data(0) / 20f)), mouseX, mouseY);
        }
        // A baked recipe shows no bars; otherwise the oil icon and each bar report on hover.
        StoveRecipes.Recipe food = f_97732_.recipeFood();
        // A recipe with no tier draws a dish row instead of bars, so there is nothing to hover.
        if (food != null && food.tier() == null) return;
        if (food != null) {
            int ox = f_97735_ + 242 + 80, oy = f_97736_ + 24 + 56 - 4;
            // The oil tooltip takes priority and ends the pass, so a bar under the same point gets
            // no tooltip.
            if (mouseX >= ox - 1 && mouseX < ox + 9 && mouseY >= oy - 1 && mouseY < oy + 9) {
                g.m_280557_(this.f_96547_, Component.m_237110_(
                                "rimcraft.stove.fried_oil", f_97732_.recipeHave(0)), mouseX, mouseY);
                return;
            }
        }
        Map<String, Float>[] bars = clientBars();
        for (int b = 0; b < bars.length; b++) {
            int bx = f_97735_ + 242, by = f_97736_ + 24 + b * 14;
            // Box the icons to the right in too, so the bar's tooltip covers the whole row.
            if (mouseX < bx - 1 || mouseX >= bx + BAR_W + 2 * 16 || mouseY < by - 1 || mouseY >= by + BAR_H + 2) continue;
            List<Component> lines = new ArrayList<>();
            // The bar total is shown against the 50-unit capacity, with each kind's amount to one
            // decimal place.
            lines.add(Component.m_237110_("rimcraft.stove.bar_tip",
                    Math.round(StoveBlockEntity.total(bars[b])), Math.round(50f)));
            for (var e : bars[b].entrySet()) {
                Item it = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(e.getKey()));
                lines.add(Component.m_237113_("  ").m_7220_(new ItemStack(it).m_41786_())
                        .m_130946_(": " + String.format("%.1f", e.getValue())));
            }
            lines.add(Component.m_237115_("rimcraft.stove.bar_rule")
                    .m_130940_(ChatFormatting.GRAY));
            g.m_280666_(this.f_96547_, lines, mouseX, mouseY);
        }
    }
}
