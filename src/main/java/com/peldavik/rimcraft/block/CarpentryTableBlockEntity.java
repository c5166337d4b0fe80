package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.menu.CarpentryMenu;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.work.CarpentryRecipes;
import com.peldavik.rimcraft.work.FurnitureMaterials;
import com.peldavik.rimcraft.work.LinkedStorage;
import com.peldavik.rimcraft.work.PrepRecipes;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.IItemHandler;

/**
 * Carpentry table storage and settings: slots 0–8 are the input grid,
 * slot 9 the output, which accepts no insertion. The chosen recipe is
 * prepared from the grid and the linked chests.
 */
public class CarpentryTableBlockEntity extends BaseContainerBlockEntity {
    /**
     * The grid is IN..IN+IN_SLOTS-1 (0..8) and the output is OUT; SLOTS must stay IN_SLOTS + 1 to
     * size items.
     */
    public static final int IN = 0;
    public static final int IN_SLOTS = 9;
    public static final int OUT = 9;
    public static final int SLOTS = 10;

    /** {piece idx, material idx, use chests, linked chests, have[0..4], wool, metal}. */
    public static final int DATA_COUNT = 11;

    private NonNullList<ItemStack> items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
    /** The chosen piece; -1 = none chosen. */
    private int piece = -1;
    private int material; // an index passed to FurnitureMaterials.get
    /** The wool setting, 0..16; 16 by default. */
    private int wool = CarpentryRecipes.ANY_WOOL;
    /** The metal setting for lamps; 0 by default. */
    private int metal = CarpentryRecipes.ANY_METAL;

    /** Whether linked chests are used. */
    private boolean useChests = true;
    /** Players inside the window right now. */
    private int openers;
    /** Chests found by the last count. */
    private int linkedCount;
    /** The last count's stock of each recipe need, capped at 32000. */
    private final int[] have = new int[5];

    public CarpentryTableBlockEntity(BlockPos pos, BlockState state) {
        super(RimBlocks.CARPENTRY_BE.get(), pos, state);
    }

    public void setPiece(int value) {
        this.piece = value;
        m_6596_();
    }

    public void setMaterial(int value) {
        this.material = value;
        m_6596_();
    }

    public void setWool(int value) {
        // Clamped to 0..ANY_WOOL: -3 becomes 0, anything above becomes ANY_WOOL, the any-wool
        // setting.
        this.wool = Math.max(0, Math.min(CarpentryRecipes.ANY_WOOL, value));
        m_6596_();
    }

    public void setMetal(int value) {
        // Only negatives are corrected, to 0; there is no upper bound here.
        this.metal = Math.max(0, value);
        m_6596_();
    }

    public void toggleChests() {
        useChests = !useChests;
        // Which chests count depends on this flag, so LinkedStorage forgets this position on every
        // toggle.
        LinkedStorage.forget(f_58858_);
        m_6596_();
    }

    /** The item handlers of the chests linked to this table; empty when
     *  chest use is off or there is no level. */
    public List<IItemHandler> linked() {
        if (!useChests || f_58857_ == null) return List.of();
        BlockState state = m_58900_();
        // The partner counts as standing when it is the same block; its PART is not checked.
        if (state.m_60734_() instanceof CarpentryTableBlock
                && f_58857_.m_8055_(CarpentryTableBlock.partner(f_58858_, state)).m_60713_(state.m_60734_())) {
            // both halves standing: chests around the whole table
            return LinkedStorage.handlers(f_58857_,
                    LinkedStorage.chests(f_58857_, f_58858_, CarpentryTableBlock.partner(f_58858_, state)));
        }
        // one half standing alone: chests around this half only
        return LinkedStorage.handlers(f_58857_, LinkedStorage.chests(f_58857_, f_58858_));
    }

    /** Prepares the current recipe from the grid and the linked chests.
     *  Returns whether it prepared. */
    public boolean prepare() {
        if (f_58857_ == null) return false;
        boolean done = PrepRecipes.prepare(items, IN, IN_SLOTS, OUT, recipe(), f_58857_, f_58858_, linked());
        if (done) m_6596_();
        return done;
    }

    /** The recipe to prepare: an any-metal or any-wool variant when that
     *  setting is left open, else the chosen recipe. */
    private @Nullable PrepRecipes.Prep recipe() {
        if (f_58857_ == null) return null;
        CarpentryRecipes.Piece p = CarpentryRecipes.piece(f_58857_, piece);
        ResourceLocation m = FurnitureMaterials.get(material);
        SimpleContainer view = new SimpleContainer(IN_SLOTS);
        for (int i = 0; i < IN_SLOTS; i++) view.m_6836_(i, items.get(IN + i));
        // A lamp whose metal setting resolves to null takes whichever metal the grid and chests
        // hold. This check runs before the wool one, so a lamp never reaches it.
        if (p != null && p.lamp() && CarpentryRecipes.metal(metal) == null) {
            List<IItemHandler> chests = linked();
            return CarpentryRecipes.anyMetal(ing -> PrepRecipes.available(view, IN, IN_SLOTS, chests, ing));
        }
        // a cushioned modular piece with the default wool setting takes
        // whichever wool is available
        if (p != null && p.modular() && p.kind().cushioned() && wool == CarpentryRecipes.ANY_WOOL && m != null) {
            List<IItemHandler> chests = linked();
            return CarpentryRecipes.anyWool(p.kind(), m, ing -> PrepRecipes.available(view, IN, IN_SLOTS, chests, ing));
        }
        return CarpentryRecipes.recipe(f_58857_, piece, material, wool, metal);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        LinkedStorage.forget(f_58858_);
    }

    // --- open window tracking -------------------------------------------

    @Override
    public void m_5856_(Player player) {
        // Spectators are not counted; openers only gates the stock count in serverTick.
        if (!player.m_5833_()) openers++;
    }

    @Override
    public void m_5785_(Player player) {
        // Clamped at 0, so an unmatched close cannot leave the count negative, which would keep
        // later openers from reaching above 0.
        if (!player.m_5833_()) openers = Math.max(0, openers - 1);
    }

    /** Every ten ticks while someone looks: count the stock of the
     *  chosen recipe. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CarpentryTableBlockEntity be) {
        // Runs at game time 5, 15, 25 and so on: once every ten ticks, and only while openers > 0.
        if (be.openers > 0 && level.m_46467_() % 10L == 5L) be.countForWindow();
    }

    private void countForWindow() {
        if (f_58857_ == null) return;
        List<IItemHandler> chests = linked();
        linkedCount = chests.size();
        // Zeroed first, so with no recipe the window shows no stock, while linkedCount is still
        // updated.
        Arrays.fill(have, 0);
        // The counts follow the chosen recipe, not the any-metal or any-wool variant that
        // prepare() may use.
        PrepRecipes.Prep p = CarpentryRecipes.recipe(f_58857_, piece, material, wool, metal);
        if (p == null) return;
        SimpleContainer view = new SimpleContainer(IN_SLOTS);
        for (int i = 0; i < IN_SLOTS; i++) view.m_6836_(i, items.get(IN + i));
        // Only the first five needs fit in have; later needs are not counted.
        for (int i = 0; i < Math.min(p.needs().size(), have.length); i++) {
            // The 32000 cap keeps each count inside a short, the width the menu data travels in.
            have[i] = Math.min(32000, PrepRecipes.available(view, IN, IN_SLOTS, chests, p.needs().get(i).what()));
        }
    }

    // --- the window's numbers --------------------------------------------

    /** Eleven ints carry the window: the chosen piece (or -1), material,
     *  chest flag and count, each need's stock, then wool and metal. */
    public final ContainerData data = new ContainerData() {
        // Indices must stay within DATA_COUNT (11). Indices 4..8 read have[0..4], so have must
        // keep exactly five entries.
        @Override public int m_6413_(int index) {
            return switch (index) {
                case 0 -> piece;
                case 1 -> material;
                case 2 -> useChests ? 1 : 0;
                case 3 -> linkedCount;
                case 4, 5, 6, 7, 8 -> have[index - 4];
                case 9 -> wool;
                case 10 -> metal;
                default -> 0;
            };
        }

        @Override public void m_8050_(int index, int value) {
            // only the settings are written; stock counts come from the server
            if (index == 0) piece = value;
            if (index == 1) material = value;
            if (index == 9) wool = value;
            if (index == 10) metal = value;
        }

        @Override public int m_6499_() { return DATA_COUNT; }
    };

    @Override protected Component m_6820_() { return Component.m_237115_("block.rimcraft.carpentry_table"); }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
        return new CarpentryMenu(id, inv, this, data,
                f_58857_ == null ? ContainerLevelAccess.f_39287_
                        : ContainerLevelAccess.m_39289_(f_58857_, f_58858_));
    }

    // --- container ---

    @Override public int m_6643_() { return SLOTS; }
    @Override public boolean m_7983_() { return items.stream().allMatch(ItemStack::m_41619_); }
    @Override public ItemStack m_8020_(int index) { return items.get(index); }

    @Override
    public ItemStack m_7407_(int index, int count) {
        return ContainerHelper.m_18969_(items, index, count);
    }

    @Override
    public ItemStack m_8016_(int index) {
        return ContainerHelper.m_18966_(items, index);
    }

    @Override
    public void m_6836_(int index, ItemStack stack) {
        items.set(index, stack);
        // A stack over the container limit is trimmed after it is stored.
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    @Override
    public boolean m_7013_(int index, ItemStack stack) {
        return index != OUT; // nothing is inserted into the output slot
    }

    @Override
    public boolean m_6542_(Player player) {
        return Container.m_272074_(this, player);
    }

    public void m_6211_() {
        items.clear();
    }

    // --- persistence ---

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        // Layout 2 means the output sits in slot 9; load migrates anything older.
        tag.m_128405_("layout", 2);
        tag.m_128405_("piece", piece);
        tag.m_128405_("material", material);
        tag.m_128379_("use_chests", useChests);
        tag.m_128405_("wool", wool);
        tag.m_128405_("metal", metal);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A fresh list, so slots absent from the tag load empty instead of keeping earlier stacks.
        items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
        // A tag without "layout" reads 0 and is migrated too: slot 5 moves to OUT (9), replacing
        // what slot 9 held.
        if (tag.m_128451_("layout") < 2) {
            // older layouts kept the output in slot 5
            items.set(OUT, items.get(5));
            items.set(5, ItemStack.f_41583_);
        }
        // Missing keys load as on a new table: piece -1, chests on, wool ANY_WOOL; material and
        // metal read 0.
        piece = tag.m_128441_("piece") ? tag.m_128451_("piece") : -1;
        material = tag.m_128451_("material");
        useChests = !tag.m_128441_("use_chests") || tag.m_128471_("use_chests");
        wool = tag.m_128441_("wool") ? tag.m_128451_("wool") : CarpentryRecipes.ANY_WOOL;
        metal = tag.m_128451_("metal");
    }
}
