/*
 * Shows the local player's colonist profession, traits and skills in a centered panel, opened from
 * an extra button added to the inventory screen. Constructing the screen sends a request packet,
 * and rendering reads whatever reply ClientPackets.playerInfo holds, drawing a waiting line while
 * it is null. Each frame rebuilds the trait hit boxes and skill rows from the same layout pass
 * that draws them, so hover tooltips match what is on screen. Closing switches back to the screen
 * it was opened from.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.net.PlayerInfoPacket;
import com.peldavik.rimcraft.net.RimNetwork;
import com.peldavik.rimcraft.registry.RimItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Colonist status: profession, traits, passions and skills.
 *
 * Can be opened from a button in the inventory UI.
 */
@Mod.EventBusSubscriber(modid = "rimcraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class PlayerInfoScreen extends Screen {

    /**
     * Panel size in GUI pixels; init and render center it with the same arithmetic, so the Done
     * button lands inside the drawn panel.
     */
    private static final int W = 230;
    private static final int H = 236;

    /** Closing returns to this screen. */
    private final Screen back;
    /** Trait label cells (x, y of rendering and width) for the tooltip. */
    private final List<int[]> traitRows = new ArrayList<>();
    /**
     * Parallel to traitRows: index i holds the translation key of the trait drawn in cell i.
     */
    private final List<String> traitKeys = new ArrayList<>();
    /** Skill rows for the skill tooltips. */
    private final List<SkillTips.Row> skillRows = new ArrayList<>();

    /**
     * The request goes out on every construction, so each opening asks the server again; render
     * shows the waiting text until a reply is stored.
     */
    public PlayerInfoScreen(Screen back) {
        super(Component.m_237115_("rimcraft.player.title"));
        this.back = back;
        RimNetwork.toServer(new PlayerInfoPacket.Request());
    }

    /** Adds a colonist button to the inventory UI. */
    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        // Only the player inventory screen gets the button; other screens pass through untouched.
        if (event.getScreen() instanceof InventoryScreen inv) {
            // 20x18 button 126 px right of the inventory's left edge and 22 px above the screen's
            // vertical middle; its label is empty because an item icon is drawn instead, and
            // clicking opens this screen with the inventory as the screen to return to.
            Button b = new Button(inv.getGuiLeft() + 126, inv.f_96544_ / 2 - 22, 20, 18,
                    Component.m_237119_(),
                    btn -> inv.getMinecraft().m_91152_(new PlayerInfoScreen(inv)),
                    s -> Component.m_237115_("rimcraft.player.title")) {
                @Override protected void m_87963_(net.minecraft.client.gui.GuiGraphics g,
                                                  int mx, int my, float partial) {
                    // The inventory can shift (recipe book), so follow its left edge.
                    m_252865_(inv.getGuiLeft() + 126);
                    super.m_87963_(g, mx, my, partial);
                    // The tablet icon is drawn after the normal button background, offset 2 px
                    // right and 1 px down from the button's corner.
                    g.m_280480_(new net.minecraft.world.item.ItemStack(
                            RimItems.COLONY_TABLET.get()), m_252754_() + 2, m_252907_() + 1);
                }
            };
            b.m_257544_(Tooltip.m_257550_(Component.m_237115_("rimcraft.player.button")));
            // Registering through the event makes the button part of the inventory's widgets, so
            // it is drawn and receives clicks.
            event.addListener(b);
        }
    }

    @Override
    protected void m_7856_() {
        // Centering example: a 430 px wide screen gives left = (430 - 230) / 2 = 100.
        int left = (f_96543_ - W) / 2;
        int top = (f_96544_ - H) / 2;
        // Done sits 88 px in from the panel's right edge and 26 px up from its bottom, and calls
        // the close method below.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(left + W - 88, top + H - 26, 80, 20).m_253136_());
    }

    @Override
    public void m_7379_() {
        // Switches to the stored screen instead of just closing, so opening from the inventory
        // returns to the inventory.
        if (f_96541_ != null) f_96541_.m_91152_(back);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Background first, so the panel and text draw over it.
        m_280273_(g);
        int left = (f_96543_ - W) / 2;
        int top = (f_96544_ - H) / 2;
        Ui.panel(g, left, top, W, H);

        g.m_280614_(f_96547_, f_96539_, left + 8, top + 8, 0xFF404040, false);
        int x = left + 10;
        int y = top + 24;
        int w = W - 20;

        // Null until a player-info reply has been stored on the client.
        com.peldavik.rimcraft.net.PlayerInfoPacket p = com.peldavik.rimcraft.client.ClientPackets.playerInfo;
        // Cleared before either branch, so the hover loop never tests cells left from an earlier
        // frame, even while the reply is missing.
        traitRows.clear();
        traitKeys.clear();
        // The waiting path still calls super so the Done button is drawn.
        if (p == null) {
            g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.waiting"), x, y, 0xFF707070, false);
            super.m_88315_(g, mx, my, partial);
            return;
        }

        // An empty profession key means none; the line is skipped and y does not advance.
        if (!p.profession().isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237110_("rimcraft.profession.was",
                    Component.m_237115_(p.profession())), x, y, 0xFF707070, false);
            y += 12;
        }

        // Traits: wrapping list with a tooltip on hover.
        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.traits"), x, y, 0xFF404040, false);
        y += 11;
        int tx = x + 4;
        for (String t : p.traits()) {
            Component name = Component.m_237115_(t);
            int tw = f_96547_.m_92852_(name);
            // Wraps only if the cell would pass the right edge x + w and is not the first on its
            // line, so a trait wider than the row still gets a line to itself. Example: right edge
            // 220, tx = 180, tw = 50 gives 230 > 220, so it moves to x + 4 on the next line, 10 px
            // lower.
            if (tx > x + 4 && tx + tw > x + w) {
                tx = x + 4;
                y += 10;
            }
            g.m_280614_(f_96547_, name, tx, y, 0xFF2A6FB0, false);
            // Cell stored as text x, text y and width for the hover test below.
            traitRows.add(new int[] { tx, y, tw });
            traitKeys.add(t);
            // Next trait starts 8 px after this one.
            tx += tw + 8;
        }
        // Gap below the last trait line before the skills heading.
        y += 16;

        g.m_280614_(f_96547_, Component.m_237115_("rimcraft.ui.tab.skills"), x, y, 0xFF404040, false);
        y += 12;
        // Rebuilt each frame with each row's y, which SkillTips uses to find the hovered row.
        skillRows.clear();
        for (com.peldavik.rimcraft.net.ColonistStatusPacket.SkillLine l : p.skills()) {
            skillRows.add(new SkillTips.Row(y, l));
            g.m_280614_(f_96547_, Component.m_237115_(l.key()), x, y, 0xFF404040, false);
            // The passion marker is drawn only for a positive passion value.
            if (l.passion() > 0) Ui.passion(g, x + 72, y + 1, l.passion());
            int bx = x + 78;
            // Bar runs from x + 78 to 20 px short of the right edge, leaving room for the level
            // number; with w = 210 that is 112 px.
            int bw = w - 78 - 20;
            int color = Ui.skillColor(l.level());
            g.m_280509_(bx, y, bx + bw, y + 8, 0xFF373737);
            // Fill is level out of 20 across the inner width: level 10 with bw = 112 gives
            // round(110 * 10 / 20) = 55 px.
            g.m_280509_(bx + 1, y + 1,
                    bx + 1 + Math.round((bw - 2) * l.level() / 20f), y + 7, color);
            // One-pixel strip under the bar, using progress() as a fraction of the inner width:
            // 0.5 gives 55 px.
            g.m_280509_(bx + 1, y + 8,
                    bx + 1 + Math.round((bw - 2) * l.progress()), y + 9, 0xFFE0E0E0);
            String lv = String.valueOf(l.level());
            // Level number right-aligned to the content's right edge.
            g.m_280056_(f_96547_, lv, x + w - f_96547_.m_92895_(lv), y, 0xFF404040, false);
            y += 12;
        }

        // Widgets draw after the content, and both tooltip kinds after the widgets, so tooltips
        // stay on top.
        super.m_88315_(g, mx, my, partial);
        SkillTips.render(g, f_96547_, skillRows, x, w, mx, my);

        // Trait tooltips.
        for (int i = 0; i < traitRows.size(); i++) {
            int[] r = traitRows.get(i);
            // Hit box spans the cell's width and from 1 px above the text y to 9 px below it.
            if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] - 1 && my < r[1] + 9) {
                java.util.List<net.minecraft.util.FormattedCharSequence> lines = new java.util.ArrayList<>();
                // Tooltip is the trait name in white, then the key + ".desc" text in grey wrapped
                // at 200 px.
                lines.add(Component.m_237115_(traitKeys.get(i))
                        .m_130940_(net.minecraft.ChatFormatting.WHITE).m_7532_());
                lines.addAll(f_96547_.m_92923_(
                        Component.m_237115_(traitKeys.get(i) + ".desc")
                                .m_130940_(net.minecraft.ChatFormatting.GRAY), 200));
                g.m_280245_(f_96547_, lines, mx, my);
            }
        }
    }
}
