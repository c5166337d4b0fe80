/*
 * Shows a conversation panel for the wild entity whose id comes in a WildOpenPacket: the name, the
 * opinion with a standing bar, the wrapped reply and the player's main-hand item, above a row of
 * action buttons and a Done button. Each action button sends a WildActionPacket built from the
 * current packet's entity id and one action. A later packet passed to update swaps in new text
 * without rebuilding the buttons. The left and top offsets are set during widget layout and reused
 * when drawing, so drawing relies on layout having run first.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.net.RimNetwork;
import com.peldavik.rimcraft.net.WildActionPacket;
import com.peldavik.rimcraft.net.WildOpenPacket;
import com.peldavik.rimcraft.social.WildTalk;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Talking to the wild: name, opinion, and the reply, drawn on a stone panel.
 * The player talks through {@link WildActionPacket} and hears back through
 * {@link WildOpenPacket}. The screen doesn't hold an entity reference; it
 * looks the id up each tick and closes itself when the entity is gone, dead,
 * or out of range.
 */
public class WildScreen extends Screen {
    /**
     * Fixed panel size; the reply, held-item line and both button rows are all placed relative to
     * top + H.
     */
    private static final int W = 240;
    private static final int H = 164;

    /**
     * Replaced by update; the button lambdas read data.entity() at click time, so they follow the
     * newest packet.
     */
    private WildOpenPacket data;
    private int left;
    private int top;

    public WildScreen(WildOpenPacket data) {
        super(Component.m_237113_(data.name()));
        this.data = data;
    }

    /** Replaces the shown opinion/reply with a fresh packet. */
    public void update(WildOpenPacket p) {
        this.data = p;
    }

    public int entity() {
        return data.entity();
    }

    @Override
    protected void m_7856_() {
        left = (this.f_96543_ - W) / 2;
        top = Math.max(4, (this.f_96544_ - H) / 2);
        // Button i is bound to actions[i], so these labels must stay in WildTalk.Action
        // declaration order, and at least four actions must exist.
        Component[] labels = {Component.m_237115_("rimcraft.wild.speak"), Component.m_237115_("rimcraft.wild.gift"),
                Component.m_237115_("rimcraft.wild.trade"), Component.m_237115_("rimcraft.wild.join")};
        // The row starts 8 px inside the panel and spans W - 16 = 224 px; with three 4 px gaps,
        // the four buttons share 212 px.
        int[][] row = Ui.fitRow(this.f_96547_, left + 8, W - 16, 4, labels);
        WildTalk.Action[] actions = WildTalk.Action.values();
        for (int i = 0; i < labels.length; i++) {
            WildTalk.Action action = actions[i];
            Button b = Button.m_253074_(labels[i], btn -> RimNetwork.toServer(
                    new WildActionPacket(data.entity(), action)))
                    .m_252987_(row[i][0], top + H - 50, row[i][1], 20).m_253136_();
            // The tooltip key is the action's enum name in lower case, appended to
            // rimcraft.wild.tip.
            b.m_257544_(Tooltip.m_257550_(
                    Component.m_237115_("rimcraft.wild.tip." + action.name().toLowerCase())));
            m_142416_(b);
        }
        m_142416_(Button.m_253074_(Component.m_237115_("rimcraft.ui.done"), b -> m_7379_())
                .m_252987_(left + W / 2 - 40, top + H - 26, 80, 20).m_253136_());
    }

    @Override
    public boolean m_7043_() {
        return false;     // the world keeps running behind the screen
    }

    @Override
    public void m_86600_() {
        Minecraft mc = this.f_96541_;
        // With no client player or level there is nothing to check, so the screen stays open.
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        Entity e = mc.f_91073_.m_6815_(data.entity());
        if (e == null || !e.m_6084_() || e.m_20280_(mc.f_91074_) > 64.0) {
            m_7379_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        Ui.panel(g, left, top, W, H);
        int x = left + 10;
        int y = top + 8;
        g.m_280614_(this.f_96547_, this.f_96539_, x, y, Ui.TEXT, false);
        y += 14;
        // opinion, colored by standing
        int op = data.opinion();
        // An opinion of 60 or more is drawn in GOOD, below 0 in BAD, and 0 to 59 in TEXT.
        int col = op >= 60 ? Ui.GOOD : op < 0 ? Ui.BAD : Ui.TEXT;
        g.m_280614_(this.f_96547_, Component.m_237110_("rimcraft.wild.opinion", op), x, y, col, false);
        y += 11;
        // standing bar -100..100, with a tick at opinion 60
        int bw = W - 20;
        // Maps opinion -100..100 onto 0..1, so 60 gives 160/200 = 0.8; Ui.bar clamps values
        // outside that range.
        Ui.bar(g, x, y, bw, 7, (op + 100) / 200f, op >= 60 ? 0xFF4CAF50 : op < 0 ? 0xFFD03A2E : 0xFFD9A400);
        // Uses the same scale as the bar fill: 218 * 160 / 200 = 174.4, which rounds to 174, so
        // the tick sits at x + 175.
        int mark = x + 1 + Math.round((bw - 2) * 160 / 200f);
        g.m_280509_(mark, y - 2, mark + 1, y + 9, 0xFF2050A0);
        y += 12;
        // the reply, word-wrapped
        for (FormattedCharSequence line : this.f_96547_.m_92923_(data.reply(), W - 20)) {
            // Stops wrapping before the held-item line at top + H - 70, so a long reply is cut off
            // rather than overlapping the buttons.
            if (y + 10 > top + H - 76) {
                break;
            }
            g.m_280649_(this.f_96547_, line, x, y, 0xFF303060, false);
            y += 10;
        }
        // --- what the player is holding ---
        LocalPlayer player = this.f_96541_ == null ? null : this.f_96541_.f_91074_;
        if (player != null) {
            ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
            int hy = top + H - 70;
            if (!held.m_41619_()) {
                g.m_280480_(held, x, hy - 4);
                g.m_280370_(this.f_96547_, held, x, hy - 4);
                g.m_280614_(this.f_96547_, Component.m_237110_("rimcraft.wild.holding", held.m_41786_()),
                        x + 20, hy, Ui.MUTED, false);
            } else {
                g.m_280614_(this.f_96547_, Component.m_237115_("rimcraft.wild.holding_nothing"), x, hy, Ui.MUTED, false);
            }
        }
        // Called last so the buttons are drawn on top of the panel.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
