/*
 * Shows and edits the storage rules of one chest block from a packet snapshot, and sends every
 * change to the server as an Edit packet rather than changing local state. New snapshots arrive
 * through update(), which rebuilds the widgets only when the set of rows or the mode changed. The
 * init method builds the mode buttons, one visible page of item rows with a cap field in whitelist
 * mode and a remove button, and a searchable picker over all registered items. Rendering draws the
 * rows' icons and names itself, and the scroll offset chooses which page of rows both init and
 * render show.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.net.ChestRulesPacket;
import com.peldavik.rimcraft.net.RimNetwork;
import com.peldavik.rimcraft.work.ChestRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Per-chest storage rules, one row per item with the action that fits the mode:
 * whitelist rows can cap how many fit in this chest, blacklist rows just
 * exclude. Edits are sent to the server.
 */
public class ChestRulesScreen extends Screen {

    /**
     * The list area shows ROWS rows of ROW pixels each, 6 × 20 = 120 pixels, and both init and
     * render page through the rows with the same scroll offset.
     */
    private static final int W = 260;
    private static final int H = 244;
    private static final int ROW = 20;
    private static final int ROWS = 6;

    private ChestRulesPacket data;
    private Dropdown<String> adder;
    private int scroll;

    public ChestRulesScreen(ChestRulesPacket data) {
        super(Component.m_237115_("rimcraft.chest_rules.title"));
        this.data = data;
    }

    public BlockPos pos() {
        return data.pos();
    }

    public void update(ChestRulesPacket fresh) {
        // Rebuild the widgets only when a row or the mode changed.
        boolean sameRows = fresh.mode() == data.mode()
                && fresh.items().keySet().equals(data.items().keySet());
        this.data = fresh;
        if (!sameRows) {
            m_232761_();
        }
    }

    /**
     * Edits are only sent; this screen sees the result only when the server sends a fresh packet
     * through update().
     */
    private void send(ChestRulesPacket.Edit.Action action, String item, int value) {
        RimNetwork.toServer(new ChestRulesPacket.Edit(data.pos(), action, item, value));
    }

    private int left() {
        // The panel is centered: on a 480-wide screen, left() is (480 - 260) / 2 = 110.
        return (this.f_96543_ - W) / 2;
    }

    private int top() {
        return (this.f_96544_ - H) / 2;
    }

    @Override
    protected void m_7856_() {
        int x = left() + 8;
        int y = top() + 20;
        int w = W - 16;
        // One button per mode, three to a row; the active one is disabled so
        // it reads as the current selection.
        ChestRules.Mode[] modes = ChestRules.Mode.values();
        // With w = 244, each button is (244 - 4) / 3 = 80 wide with 2-pixel gaps, at x, x + 82 and
        // x + 164.
        int bw = (w - 4) / 3;
        for (int i = 0; i < modes.length; i++) {
            ChestRules.Mode mode = modes[i];
            Button b = Button.m_253074_(Component.m_237115_(
                    "rimcraft.chest_rules.mode." + mode.name().toLowerCase()),
                    btn -> send(ChestRulesPacket.Edit.Action.MODE, "", mode.ordinal()))
                    .m_252987_(x + i * (bw + 2), y, bw, 18)
                    .m_257505_(Tooltip.m_257550_(Component.m_237115_(
                            "rimcraft.chest_rules.mode." + mode.name().toLowerCase() + ".tip")))
                    .m_253136_();
            // Only the non-current modes stay clickable, and a click sends the mode's ordinal.
            b.f_93623_ = data.mode() != mode;
            m_142416_(b);
        }

        // Existing rows, scrolled. Whitelist rows carry the cap field
        // ("keep at most N here"); every row can be removed.
        List<String> ids = new ArrayList<>(data.items().keySet());
        // Scroll survives rebuilds but is clamped to the new row count. With 8 rows the most it
        // can be is 2; after a removal leaves 5 rows, it drops to 0.
        this.scroll = Math.max(0, Math.min(scroll, Math.max(0, ids.size() - ROWS)));
        int ly = listTop();
        for (int r = 0; r < ROWS && scroll + r < ids.size(); r++) {
            String id = ids.get(scroll + r);
            int ry = ly + r * ROW;
            if (data.mode() == ChestRules.Mode.WHITE) {
                // Only here, on whitelisted items, does a cap make sense.
                EditBox max = new EditBox(this.f_96547_, x + w - 70, ry + 1, 44, 16,
                        Component.m_237115_("rimcraft.chest_rules.max"));
                // The filter allows an empty box or at most six digits, so the largest value,
                // 999999, always parses as an int.
                max.m_94153_(text -> text.isEmpty() || text.matches("\\d{1,6}"));
                // A stored cap of 0 or less shows as an empty box with the no-limit hint.
                int cur = data.items().getOrDefault(id, 0);
                max.m_94144_(cur > 0 ? String.valueOf(cur) : "");
                max.m_257771_(Component.m_237115_("rimcraft.chest_rules.no_limit"));
                // Each keystroke sends an edit at once, and clearing the box sends 0.
                max.m_94151_(text -> send(ChestRulesPacket.Edit.Action.MAX, id,
                        text.isEmpty() ? 0 : Integer.parseInt(text)));
                max.m_257544_(Tooltip.m_257550_(
                        Component.m_237115_("rimcraft.chest_rules.max_tip")));
                m_142416_(max);
            }
            m_142416_(Button.m_253074_(Component.m_237113_("x"),
                    button -> send(ChestRulesPacket.Edit.Action.REMOVE, id, 0))
                    .m_252987_(x + w - 20, ry + 1, 18, 16)
                    .m_257505_(Tooltip.m_257550_(
                            Component.m_237115_("rimcraft.chest_rules.remove"))).m_253136_());
        }

        // Picker: every registered item except air, sorted by display name.
        List<Dropdown.Entry<String>> all = new ArrayList<>();
        // The empty-id placeholder is the dropdown's initial value; choosing it sends nothing
        // because the callback skips empty ids.
        all.add(new Dropdown.Entry<>("", Component.m_237115_("rimcraft.chest_rules.add"), ItemStack.f_41583_));
        List<Item> items = new ArrayList<>();
        for (Item it : ForgeRegistries.ITEMS) {
            if (it != Items.f_41852_) {
                items.add(it);
            }
        }
        // Sorting compares display names without case, building new stacks on every comparison.
        items.sort((first, second) -> new ItemStack(first).m_41786_().getString()
                .compareToIgnoreCase(new ItemStack(second).m_41786_().getString()));
        for (Item it : items) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(it);
            // Items with no registry key are left out of the picker.
            if (id != null) {
                all.add(new Dropdown.Entry<>(id.toString(), new ItemStack(it).m_41786_(),
                        new ItemStack(it)));
            }
        }
        this.adder = new Dropdown<>(x, y + 22, w, all, "", id -> {
            if (!id.isEmpty()) {
                send(ChestRulesPacket.Edit.Action.ADD, id, 0);
            }
        }).searchable();
        m_142416_(this.adder);

        // The done button closes the screen through m_7379_.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> m_7379_())
                .m_252987_(left() + W - 88, top() + H - 26, 80, 20).m_253136_());
    }

    private int listTop() {
        return top() + 84;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Row icons and names are drawn here before super draws the widgets, so the cap fields and
        // remove buttons sit on top of the row backgrounds.
        m_280273_(g);
        int x = left() + 8;
        int w = W - 16;
        Ui.panel(g, left(), top(), W, H);
        g.m_280614_(this.f_96547_, this.f_96539_, left() + 8, top() + 7, 0xFF404040, false);
        BlockPos pos = data.pos();
        // The block coordinates are right-aligned against the panel's right edge by measuring the
        // text width.
        String at = pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
        g.m_280056_(this.f_96547_, at, left() + W - 8 - this.f_96547_.m_92895_(at),
                top() + 7, 0xFF707070, false);

        // Mode description below the toggles.
        Component help = Component.m_237115_("rimcraft.chest_rules.help." + data.mode().name().toLowerCase());
        int hy = top() + 64;
        // The help text is wrapped to the list width, with 9 pixels per line, starting below the
        // mode buttons.
        for (FormattedCharSequence line : this.f_96547_.m_92923_(help, w)) {
            g.m_280649_(this.f_96547_, line, x, hy, 0xFF707070, false);
            hy += 9;
        }

        int ly = listTop();
        Ui.inset(g, x, ly - 2, w, ROWS * ROW + 2, 0xFF8B8B8B);
        List<String> ids = new ArrayList<>(data.items().keySet());
        if (ids.isEmpty()) {
            g.m_280614_(this.f_96547_, Component.m_237115_("rimcraft.chest_rules.empty"),
                    x + 4, ly + 6, 0xFF404040, false);
        }
        for (int r = 0; r < ROWS && scroll + r < ids.size(); r++) {
            String id = ids.get(scroll + r);
            // An id that no longer resolves to an item gets an empty stack, and its row then shows
            // the raw id string as its name.
            Item it = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
            int ry = ly + r * ROW;
            ItemStack s = it == null ? ItemStack.f_41583_ : new ItemStack(it);
            g.m_280480_(s, x + 2, ry + 1);
            // Blacklist rows have no cap field, so the name gets its space.
            int room = data.mode() == ChestRules.Mode.WHITE ? w - 96 : w - 46;
            String name = s.m_41619_() ? id : s.m_41786_().getString();
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(name, room),
                    x + 22, ry + 6, 0xFF404040, false);
        }
        if (ids.size() > ROWS) {
            // With scroll 2 and 9 rows, this reads "3-8 / 9".
            String more = (scroll + 1) + "-" + Math.min(ids.size(), scroll + ROWS)
                    + " / " + ids.size();
            g.m_280056_(this.f_96547_, more, x, ly + ROWS * ROW + 3, 0xFF707070, false);
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);
        // The open picker is drawn last, over the rows and buttons.
        if (this.adder != null && this.adder.isOpen()) {
            this.adder.m_88315_(g, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // An open list takes every click; a click outside it closes the list.
        if (this.adder != null && this.adder.isOpen()) {
            if (this.adder.m_5953_(mx, my)) {
                this.adder.m_5716_(mx, my);
            } else {
                this.adder.close();
            }
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // While the picker is open it takes the scroll; otherwise the rows scroll.
        if (this.adder != null && this.adder.isOpen()) {
            return this.adder.m_6050_(mx, my, delta);
        }
        int n = data.items().size();
        if (n > ROWS) {
            int old = scroll;
            // A positive delta moves up one row. With 9 rows the offset stays within 0 to 3, and
            // the widgets are rebuilt only when it actually moves, so the fields follow the
            // visible rows.
            scroll = Math.max(0, Math.min(n - ROWS, scroll - (int) Math.signum(delta)));
            if (scroll != old) {
                m_232761_();
            }
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (this.adder != null && this.adder.isOpen() && this.adder.key(keyCode)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typed characters are offered to the picker even while it is closed, and reach the
        // screen's other widgets only if it does not accept them.
        if (this.adder != null && this.adder.typed(codePoint)) {
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }
}
