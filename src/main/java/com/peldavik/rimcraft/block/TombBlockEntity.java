package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.colony.DeadColonists;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.CorpseEntity;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.registry.RimEntities;
import com.peldavik.rimcraft.social.Memorial;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The grave of one colonist: the name of the buried, their register id,
 * their memorial and a vault of up to 27 items carried over from the corpse.
 *
 * The vault can only be taken from; nothing can be put in by hand.
 */
public class TombBlockEntity extends BaseContainerBlockEntity {

    /**
     * The menu loop replaces the first SLOTS slots, so the menu built for this container must hold
     * at least this many.
     */
    public static final int SLOTS = 27;

    private NonNullList<ItemStack> items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
    /** Who lies here — empty while the tomb awaits its first occupant. */
    private String buried = "";
    /** The register id of the buried, used to find their record and the thoughts about them. */
    @Nullable
    private UUID who;
    /** The memorial lines, serialized. */
    private ListTag memorial = new ListTag();

    public TombBlockEntity(BlockPos pos, BlockState state) {
        super(RimBlocks.TOMB_BE.get(), pos, state);
    }

    /**
     * Occupancy rests on the name alone; bury writes "?" for a nameless corpse so it still counts.
     */
    public boolean occupied() { return !buried.isEmpty(); }

    public String buried() { return buried; }

    /** Restores the name, register id and memorial from a tomb item's tag. */
    public void restore(CompoundTag tombOf) {
        buried = tombOf.m_128461_("name");
        // A tag without "who" clears any earlier id instead of keeping it.
        who = tombOf.m_128403_("who") ? tombOf.m_128342_("who") : null;
        memorial = tombOf.m_128437_("memorial", 8);
        m_6596_();
    }

    /** Adds a lore line naming whom the item belonged to, unless it is already there. */
    public static void markBelonged(ItemStack stack, String who) {
        CompoundTag display = stack.m_41698_("display");
        ListTag lore = display.m_128437_("Lore", 8);
        String line = Component.Serializer.m_130703_(Component
                .m_237110_("rimcraft.tomb.belonged", who)
                .m_130938_(s -> s.m_131155_(true).m_131140_(ChatFormatting.GRAY)));
        // Compared as serialized text, so marking the same stack twice with one name adds a single
        // line.
        for (int i = 0; i < lore.size(); i++) if (lore.m_128778_(i).equals(line)) return;
        lore.add(StringTag.m_129297_(line));
        display.m_128365_("Lore", lore);
    }

    public List<Component> memorial() {
        // Written lazily when an occupied tomb has none yet.
        if (memorial.isEmpty() && occupied() && f_58857_ instanceof ServerLevel sl) {
            writeMemorial(sl);
        }
        return Memorial.load(memorial);
    }

    private void writeMemorial(ServerLevel sl) {
        DeadColonists.Dead dead =
                who == null ? null : DeadColonists.get(sl).byWho(who);
        // A missing or absent record gives an empty bio, so lines are still produced from the
        // name.
        CompoundTag bio = dead == null ? new CompoundTag() : dead.bio;
        // The seed comes only from the id, or from the name when there is none, so one colonist
        // always gets the same lines.
        long seed = who == null ? buried.hashCode() : who.getMostSignificantBits() ^ who.getLeastSignificantBits();
        memorial = Memorial.save(Memorial.lines(bio, buried, seed));
        m_6596_();
    }

    @Nullable
    public UUID who() { return who; }

    /**
     * Receives the corpse: its name and register identity, its possessions
     * fill the vault (the rest drops above the tomb) and the corpse is removed.
     */
    public void bury(CorpseEntity body, String byName) {
        // Outside a ServerLevel the corpse is left untouched.
        if (!(f_58857_ instanceof ServerLevel sl)) return;
        buried = body.name.isEmpty() ? "?" : body.name;
        who = body.who;
        int slot = 0;
        for (ItemStack stack : body.items) {
            while (slot < SLOTS && !items.get(slot).m_41619_()) slot++;
            if (slot < SLOTS) {
                items.set(slot, stack.m_41777_());
            } else {
                Containers.m_18992_(sl, f_58858_.m_123341_() + 0.5,
                        f_58858_.m_123342_() + 1, f_58858_.m_123343_() + 0.5, stack.m_41777_());
            }
        }
        // The vault holds copies; the corpse's own list is emptied before it is removed.
        body.items.clear();
        writeMemorial(sl);
        // Dismounted first, then removed.
        if (body.m_20159_()) body.m_8127_();
        body.m_146870_();
        m_6596_();

        sl.m_5594_(null, f_58858_, SoundEvents.f_12447_, SoundSource.BLOCKS, 1.0f, 0.7f);
        sl.m_5594_(null, f_58858_, SoundEvents.f_11700_,
                SoundSource.BLOCKS, 0.3f, 0.6f);
        Component msg = Component.m_237110_("rimcraft.tomb.buried", buried, byName)
                .m_130940_(ChatFormatting.GRAY);
        // Every player in this level is told, not only the one who buried.
        for (ServerPlayer p : sl.m_6907_()) p.m_213846_(msg);

        // Living colonists trade their death thoughts about the buried for mourning.
        if (who == null) return;
        DeadColonists.get(sl).buried(who, f_58858_);
        for (ColonistEntity c : sl.m_143280_(
                RimEntities.COLONIST.get(),
                LivingEntity::m_6084_)) {
            // Both removals run, so both kinds of memory go; a friend mourns with 0, a mere
            // colonist with 1.
            boolean friend = c.thoughts.removeMemoriesAbout("rimcraft:friend_died", who);
            boolean colonist = c.thoughts.removeMemoriesAbout("rimcraft:colonist_died", who);
            if (friend) c.thoughts.gainMemory("rimcraft:mourned", 0, who, buried);
            else if (colonist) c.thoughts.gainMemory("rimcraft:mourned", 1, who, buried);
            // Every living colonist forgets the buried, even one with neither memory.
            c.thoughts.forget(who);
        }
    }

    // --- BaseContainerBlockEntity contract: thin vault ---

    @Override
    protected Component m_6820_() {
        return buried.isEmpty() ? Component.m_237115_("block.rimcraft.tomb")
                : Component.m_237110_("rimcraft.tomb.of", buried);
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
        ChestMenu menu =
                ChestMenu.m_39237_(id, inv, this);
        // The vault slots are take-only: items go in with the body, never by hand.
        for (int i = 0; i < SLOTS; i++) {
            Slot old = menu.f_38839_.get(i);
            Slot s = new Slot(
                    this, old.m_150661_(), old.f_40220_, old.f_40221_) {
                // Keeps the original slot's index and position but refuses every insert.
                @Override public boolean m_5857_(ItemStack stack) { return false; }
            };
            s.f_40219_ = i;
            menu.f_38839_.set(i, s);
        }
        return menu;
    }

    @Override
    public int m_6643_() { return SLOTS; }

    @Override
    public boolean m_7983_() {
        for (ItemStack s : items) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int i) { return items.get(i); }

    @Override
    public ItemStack m_7407_(int i, int count) {
        ItemStack taken = ContainerHelper.m_18969_(items, i, count);
        // Marked changed only when something was actually taken.
        if (!taken.m_41619_()) m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int i) { return ContainerHelper.m_18966_(items, i); }

    @Override
    public void m_6836_(int i, ItemStack stack) { items.set(i, stack); m_6596_(); }

    /**
     * Refuses every stack for every slot, matching the take-only menu slots.
     */
    @Override
    public boolean m_7013_(int i, ItemStack stack) { return false; }

    @Override
    public boolean m_6542_(Player player) { return Container.m_272074_(this, player); }

    @Override
    public void m_6211_() { items.clear(); }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        tag.m_128359_("buried", buried);
        if (who != null) tag.m_128362_("who", who);
        // An empty memorial is not saved.
        if (!memorial.isEmpty()) tag.m_128365_("memorial", memorial);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A fresh list first, so slots missing from the tag come back empty instead of keeping old
        // stacks.
        items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
        buried = tag.m_128461_("buried");
        who = tag.m_128403_("who") ? tag.m_128342_("who") : null;
        memorial = tag.m_128437_("memorial", 8);
    }
}
