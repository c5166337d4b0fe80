/*
 * Builds a guided crafting screen in which the player picks a piece, its material, cushion wool
 * and lamp metal from dropdowns, and the screen shows whether the station holds enough of each
 * ingredient. Each pick is sent as one button code to the menu, and every tick the dropdowns are
 * read back from the menu's synced values, so the menu, not the widgets, holds the state.
 * Visibility of the material, wool and metal lists and the enabled state of the make button are
 * recomputed each tick from the piece that is currently resolved against the client level. An open
 * dropdown takes clicks, scrolling and drawing ahead of everything else.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.item.OilLampItem;
import com.peldavik.rimcraft.menu.CarpentryMenu;
import com.peldavik.rimcraft.work.CarpentryRecipes;
import com.peldavik.rimcraft.work.FurnitureMaterials;
import com.peldavik.rimcraft.work.PrepRecipes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Guided crafting: the player picks a {@link CarpentryRecipes} piece, its
 * material, wool, lamp metal and it's ready when the requirements turn green.
 */
public class CarpentryScreen extends AbstractContainerScreen<CarpentryMenu> {

    /**
     * Each dropdown carries integer codes rather than objects, because a pick is sent as the sum
     * of a CarpentryMenu constant and that code.
     */
    private Dropdown<Integer> material;
    private Dropdown<Integer> pieces;
    private Dropdown<Integer> wool;
    private Dropdown<Integer> metal;
    private Button make;
    private Button chests;

    /**
     * The first two sizes frame the background, so the right panel is 340 - 170 = 170 wide and the
     * bottom one is 222 - 132 + 6 = 96 tall; the last two place the label drawn with f_169604_.
     */
    public CarpentryScreen(CarpentryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 340;
        this.f_97727_ = 222;
        this.f_97730_ = 89;
        this.f_97731_ = 129;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        List<Dropdown.Entry<Integer>> piecesList = new ArrayList<>();
        // The -1 entry is a placeholder that the callback below ignores, so choosing it sends
        // nothing to the menu.
        piecesList.add(new Dropdown.Entry<>(-1,
                Component.m_237115_("rimcraft.carpentry.pick"), ItemStack.f_41583_));
        // Without a level, the list holds only the placeholder, and any synced piece index has no
        // entry to show.
        if (this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
            List<CarpentryRecipes.Piece> all = CarpentryRecipes.pieces(this.f_96541_.f_91073_);
            for (int i = 0; i < all.size(); i++) {
                CarpentryRecipes.Piece piece = all.get(i);
                ItemStack icon = piece.icon();
                // The result count is part of the name: "Wooden bowl x4".
                // Count 1 reads plain.
                Component name = icon.m_41613_() > 1
                        ? piece.name().m_6881_().m_130946_(" x" + icon.m_41613_())
                        : piece.name();
                // The entry value is the position in CarpentryRecipes.pieces(level), the same
                // index that modular(), cushioned() and lamp() later resolve, so both lists must
                // keep the same order.
                piecesList.add(new Dropdown.Entry<>(i, name, icon));
            }
        }
        this.pieces = new Dropdown<>(this.f_97735_ + 178, this.f_97736_ + 16, 154,
                piecesList, this.f_97732_.piece(), (Integer value) -> {
                    // A pick travels as one int, CarpentryMenu.PIECE plus the index, so the third
                    // piece sends PIECE + 2.
                    if (value >= 0 && this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                        this.f_96541_.f_91072_.m_105208_(
                                this.f_97732_.f_38840_, CarpentryMenu.PIECE + value);
                    }
                }).searchable();

        List<Dropdown.Entry<Integer>> materialList = new ArrayList<>();
        List<ResourceLocation> materials = FurnitureMaterials.all();
        // The material code is the index into FurnitureMaterials.all(), sent as MATERIAL + index.
        for (int i = 0; i < materials.size(); i++) {
            materialList.add(new Dropdown.Entry<>(i,
                    FurnitureMaterials.name(materials.get(i)),
                    new ItemStack(FurnitureMaterials.item(materials.get(i)))));
        }
        this.material = new Dropdown<>(this.f_97735_ + 178, this.f_97736_ + 36, 154,
                materialList, this.f_97732_.material(), (Integer value) -> {
                    if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                        this.f_96541_.f_91072_.m_105208_(
                                this.f_97732_.f_38840_, CarpentryMenu.MATERIAL + value);
                    }
                }).searchable()
                .prefix(Component.m_237115_("rimcraft.carpentry.material"));

        // Wool only matters for cushioned pieces: the color of the cushion.
        List<Dropdown.Entry<Integer>> woolList = new ArrayList<>();
        // Code 16 sits just past the sixteen dye ids 0 to 15, so "any wool" cannot collide with a
        // real color.
        woolList.add(new Dropdown.Entry<>(16,
                Component.m_237115_("rimcraft.carpentry.any_wool"), new ItemStack(Items.f_41870_)));
        for (DyeColor color : DyeColor.values()) {
            woolList.add(new Dropdown.Entry<>(color.m_41060_(),
                    Component.m_237115_("color.minecraft." + color.m_41065_()),
                    new ItemStack(CarpentryRecipes.wool(color))));
        }
        // The wool and metal lists share the same 72-wide slot at row 62; which of them shows is
        // decided each tick by cushioned() and lamp().
        this.wool = new Dropdown<>(this.f_97735_ + 178, this.f_97736_ + 62, 72,
                woolList, this.f_97732_.wool(), (Integer value) -> {
                    if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                        this.f_96541_.f_91072_.m_105208_(
                                this.f_97732_.f_38840_, CarpentryMenu.WOOL + value);
                    }
                }).searchable();
        m_142416_(this.wool);

        // Lamp metal: any metal, or one specific ingot.
        List<Dropdown.Entry<Integer>> metalList = new ArrayList<>();
        // Code 0 means any metal, so each specific ingot is shifted by one: metals.get(0) has code
        // 1 and is sent as METAL + 1.
        metalList.add(new Dropdown.Entry<>(0,
                Component.m_237115_("rimcraft.carpentry.any_metal"), new ItemStack(Items.f_42416_)));
        List<Item> metals = CarpentryRecipes.metals();
        for (int i = 0; i < metals.size(); i++) {
            metalList.add(new Dropdown.Entry<>(i + 1,
                    OilLampItem.metalName(metals.get(i)), new ItemStack(metals.get(i))));
        }
        this.metal = new Dropdown<>(this.f_97735_ + 178, this.f_97736_ + 62, 72,
                metalList, this.f_97732_.metal(), (Integer value) -> {
                    if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                        this.f_96541_.f_91072_.m_105208_(
                                this.f_97732_.f_38840_, CarpentryMenu.METAL + value);
                    }
                }).searchable();
        m_142416_(this.metal);

        // The material and pieces lists are added after wool and metal, so the order of the
        // m_142416_ calls differs from the vertical order on screen.
        m_142416_(this.material);
        m_142416_(this.pieces);

        // The make button sends only PREPARE; the picks it acts on are the ones already sent.
        // Whether it is enabled is set each tick from the ingredient check.
        this.make = m_142416_(Button.m_253074_(
                Component.m_237115_("rimcraft.carpentry.make"), button -> {
                    if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, CarpentryMenu.PREPARE);
                    }
                }).m_252987_(this.f_97735_ + 252, this.f_97736_ + 62, 50, 18).m_253136_());

        // This label is only the first value; the tick replaces it with chestsLabel() so the count
        // follows the menu.
        this.chests = m_142416_(Button.m_253074_(chestsLabel(), button -> {
                    if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, CarpentryMenu.CHESTS);
                    }
                }).m_252987_(this.f_97735_ + 8, this.f_97736_ + 106, 150, 16)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("rimcraft.station.chests_tip")))
                .m_253136_());
    }

    /**
     * With chests in use, the label includes the menu's chests() value; otherwise it shows a fixed
     * off text.
     */
    private Component chestsLabel() {
        return this.f_97732_.usesChests()
                ? Component.m_237110_("rimcraft.station.chests_on",
                        this.f_97732_.chests())
                : Component.m_237115_("rimcraft.station.chests_off");
    }

    /** The synced picks, resolved against the current level (client prediction). */
    private PrepRecipes.Prep chosen() {
        // This returns null when there is no client level. Callers treat null as "nothing to
        // make", and CarpentryRecipes.recipe may also return null for an incomplete pick.
        return this.f_96541_ != null && this.f_96541_.f_91073_ != null
                ? CarpentryRecipes.recipe(this.f_96541_.f_91073_,
                        this.f_97732_.piece(),
                        this.f_97732_.material(),
                        this.f_97732_.wool(),
                        this.f_97732_.metal())
                : null;
    }

    /**
     * This is false when there is no level or the synced index resolves to no piece, which hides
     * the material list.
     */
    private boolean modular() {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return false;
        }
        CarpentryRecipes.Piece piece = CarpentryRecipes.piece(this.f_96541_.f_91073_,
                this.f_97732_.piece());
        return piece != null && piece.modular();
    }

    private boolean cushioned() {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return false;
        }
        CarpentryRecipes.Piece piece = CarpentryRecipes.piece(this.f_96541_.f_91073_,
                this.f_97732_.piece());
        // A cushion is only considered for modular pieces, so a cushioned kind on a non-modular
        // piece still hides the wool list.
        return piece != null && piece.modular() && piece.kind().cushioned();
    }

    private boolean lamp() {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return false;
        }
        CarpentryRecipes.Piece piece = CarpentryRecipes.piece(this.f_96541_.f_91073_,
                this.f_97732_.piece());
        return piece != null && piece.lamp();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Resyncing from the menu each tick keeps the lists in step with changes that did not come
        // from this screen's own clicks.
        this.pieces.setCurrent(this.f_97732_.piece());
        this.material.setCurrent(this.f_97732_.material());
        // The three flags are re-evaluated every tick because any piece change alters which
        // follow-up lists apply.
        this.material.f_93624_ = modular();
        this.wool.setCurrent(this.f_97732_.wool());
        this.wool.f_93624_ = cushioned();
        this.metal.setCurrent(this.f_97732_.metal());
        this.metal.f_93624_ = lamp();

        PrepRecipes.Prep prep = chosen();
        // A pick is ready only if every need is met. For needs of 4 and 2 with have(0)=4 and
        // have(1)=1, ok ends false. A resolved recipe with no needs counts as ready.
        boolean ok = prep != null;
        if (prep != null) {
            for (int i = 0; i < prep.needs().size(); i++) {
                ok &= this.f_97732_.have(i) >= prep.needs().get(i).count();
            }
        }
        this.make.f_93623_ = ok;
        this.chests.m_93666_(chestsLabel());
    }

    /** The expanded list, if any is open (they render above everything). */
    private Dropdown<?> openList() {
        if (this.pieces.isOpen()) {
            return this.pieces;
        }
        if (this.wool.isOpen()) {
            return this.wool;
        }
        if (this.metal.isOpen()) {
            return this.metal;
        }
        return this.material.isOpen() ? this.material : null;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // While a list is open, every click is consumed: a click inside goes to the list, and any
        // other click only closes it, so widgets underneath never fire.
        Dropdown<?> open = openList();
        if (open != null) {
            if (open.m_5953_(mx, my)) {
                open.m_5716_(mx, my);
            } else {
                open.close();
            }
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        Dropdown<?> open = openList();
        if (open != null) {
            return open.m_6050_(mx, my, delta);
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // A key goes to an open list first, and falls through to the screen only when that list
        // does not handle it.
        if (this.pieces.isOpen() && this.pieces.key(keyCode)) {
            return true;
        }
        if (this.material.isOpen() && this.material.key(keyCode)) {
            return true;
        }
        if (this.wool.isOpen() && this.wool.key(keyCode)) {
            return true;
        }
        if (this.metal.isOpen() && this.metal.key(keyCode)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Every list is offered the character whether or not it is open; the || stops at the first
        // list that accepts it.
        if (this.pieces.typed(codePoint) || this.material.typed(codePoint)
                || this.wool.typed(codePoint) || this.metal.typed(codePoint)) {
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // Headings sit at fixed offsets inside the frame: the setup heading over the left panel
        // and the title over the picker at x 178.
        g.m_280614_(this.f_96547_, Component.m_237115_("rimcraft.carpentry.crafting"), 8, 6, 0xFF404040, false);
        g.m_280614_(this.f_96547_, this.f_96539_, 178, 5, 0xFF404040, false);
        g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0xFF404040, false);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        // Three panels: setup on the left, picker on the right, player
        // inventory below.
        StoveScreen.panel(g, x, y, 166, 132);
        // Each panel width is derived from the frame size, so changing the constructor sizes
        // resizes these panels.
        StoveScreen.panel(g, x + 170, y, this.f_97726_ - 170, 132);
        StoveScreen.panel(g, x + 89 - 8, y + 132 - 6, 178, this.f_97727_ - 132 + 6);
        for (Slot slot : this.f_97732_.f_38839_) {
            // Slots with index 9 and 10 get the large frame; every other slot gets the normal one.
            boolean big = slot.f_40219_ == 9 || slot.f_40219_ == 10;
            StoveScreen.slotFrame(g, x + slot.f_40220_ - 1, y + slot.f_40221_ - 1, big);
        }
        // Arrow from the inputs towards the output.
        int ax = x + 14 + 60;
        int ay = y + 48 + 6;
        g.m_280509_(ax, ay + 2, ax + 34, ay + 4, 0xFF8B8B8B);
        g.m_280509_(ax + 34, ay, ax + 36, ay + 6, 0xFF8B8B8B);

        PrepRecipes.Prep prep = chosen();
        if (prep == null) {
            return;
        }
        // The world time drives PrepRecipes.shown, which picks the stack to show for a need;
        // without a level it stays at 0.
        long time = this.f_96541_ != null && this.f_96541_.f_91073_ != null
                ? this.f_96541_.f_91073_.m_46467_() : 0L;
        for (int i = 0; i < prep.needs().size(); i++) {
            PrepRecipes.Need need = prep.needs().get(i);
            // Needs are laid out 20 pixels apart from x + 177, so need 2 sits at x + 217. Each
            // cell is tinted green when met and red when short.
            int gx = x + 176 + 1 + i * 20;
            int gy = y + 104 - 21;
            boolean ok = this.f_97732_.have(i) >= need.count();
            g.m_280509_(gx - 1, gy - 1, gx + 17, gy + 17,
                    ok ? 0x6040A040 : 0x60A04040);
            ItemStack shown = PrepRecipes.shown(need, time);
            g.m_280480_(shown, gx, gy);
            g.m_280370_(this.f_96547_, shown, gx, gy);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The open list is drawn after super so it covers the slots and widgets, and tooltips are
        // skipped while a list is open so they do not draw over it.
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        Dropdown<?> open = openList();
        if (open != null) {
            open.m_88315_(g, mouseX, mouseY, partialTick);
        } else {
            m_280072_(g, mouseX, mouseY);
        }
    }
}
