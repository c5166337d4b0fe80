package com.peldavik.rimcraft.item;

import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.net.ChestRulesPacket;
import com.peldavik.rimcraft.net.ColonyListPacket;
import com.peldavik.rimcraft.net.Order;
import com.peldavik.rimcraft.net.RimNetwork;
import com.peldavik.rimcraft.net.RoomReportPacket;
import com.peldavik.rimcraft.perception.BedOwners;
import com.peldavik.rimcraft.rooms.RoomReport;
import com.peldavik.rimcraft.rooms.RoomRole;
import com.peldavik.rimcraft.rooms.RoomScanner;
import com.peldavik.rimcraft.work.Storage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

/**
 * The colony tablet: a hand-held controller for the colony.
 * <p>
 * Using it on a colonist toggles them in the tablet's selection (NBT {@code Selected}, a list of
 * UUIDs stored on the tablet).
 * <table><caption>Tablet controls</caption>
 * <tr><th>Action</th><th>Result</th></tr>
 * <tr><td>use on a colonist</td><td>toggle selection (green/grey message, sound)</td></tr>
 * <tr><td>sneak-use on a block</td><td>scans the room next to the clicked face</td></tr>
 * <tr><td>use on a storage box</td><td>opens the box's storage rules</td></tr>
 * <tr><td>use on a bed, exactly 1 selected</td><td>assigns that bed to the selected colonist</td></tr>
 * <tr><td>use on any other block</td><td>every selected colonist is ordered to walk next to that
 *     block; a grey message if nobody is selected</td></tr>
 * <tr><td>use in the air</td><td>opens the colony list; sneaking scans the room instead</td></tr>
 * </table>
 * The tablet is not consumed when used in crafting.
 */
public class ColonyTabletItem extends Item {

    public ColonyTabletItem(Properties props) { super(props); }

    /** Crafting gives back one tablet. */
    @Override
    public boolean hasCraftingRemainingItem(net.minecraft.world.item.ItemStack stack) { return true; }

    @Override
    public net.minecraft.world.item.ItemStack getCraftingRemainingItem(
            net.minecraft.world.item.ItemStack stack) {
        // The remainder is built from the input stack, so one crafting step never returns more
        // than one tablet.
        return stack.m_255036_(1);
    }

    private static final String TAG_SELECTED = "Selected";

    /** The tablet's current selection (NBT-persisted UUID list). */
    public static Set<UUID> selected(ItemStack tablet) {
        // Each call returns a fresh set, so changes to it reach the tablet only through store.
        Set<UUID> out = new HashSet<>();
        CompoundTag tag = tablet.m_41783_();
        // A tablet that was never written to has no tag; reading it gives an empty selection and
        // creates no tag.
        if (tag == null) return out;
        // 11 = int array tags, the form UUIDs are stored in
        for (var elem : tag.m_128437_(TAG_SELECTED, 11)) {
            out.add(NbtUtils.m_129233_(elem));
        }
        return out;
    }

    /**
     * Rewrites the whole Selected list from the set, replacing the previous one; duplicates cannot
     * survive.
     */
    private static void store(ItemStack tablet, Set<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) list.add(NbtUtils.m_129226_(id));
        tablet.m_41784_().m_128365_(TAG_SELECTED, list);
    }

    /** Toggles a colonist's selection; returns whether they are selected afterwards. */
    public static boolean toggle(ItemStack tablet, UUID id) {
        Set<UUID> s = selected(tablet);
        // remove reports whether the id was present, so a present id ends up removed and an absent
        // one added.
        boolean now = !s.remove(id);
        if (now) s.add(id);
        store(tablet, s);
        return now;
    }

    /** Adds or removes one colonist from the tablet's selection. */
    public static void select(ItemStack tablet, UUID id, boolean on) {
        Set<UUID> s = selected(tablet);
        if (on) s.add(id); else s.remove(id);
        store(tablet, s);
    }

    /** Clears the tablet's selection. */
    public static void clearSelection(ItemStack tablet) {
        store(tablet, new HashSet<>());
    }

    /** The held tablet (main or off hand), or empty. */
    public static ItemStack held(Player player) {
        // Hands are tried in enum order, so with a tablet in each hand the main-hand one wins.
        for (InteractionHand h : InteractionHand.values()) {
            if (player.m_21120_(h).m_41720_() instanceof ColonyTabletItem) return player.m_21120_(h);
        }
        return ItemStack.f_41583_;
    }

    /** Nearby colonists, sorted by name. */
    public static List<ColonistEntity> colonistsNear(Player player) {
        // Only live colonists within 128 blocks of the player's box count; the result is sorted
        // case-insensitively by name.
        List<ColonistEntity> list = player.m_9236_().m_6443_(ColonistEntity.class,
                player.m_20191_().m_82400_(128.0),
                c -> c.m_6084_() && c.isColonist());
        list.sort((a, b) -> a.m_7755_().getString().compareToIgnoreCase(b.m_7755_().getString()));
        return list;
    }

    /** Selected colonists that are currently nearby. */
    public static List<ColonistEntity> selectedColonists(Player player, ItemStack tablet) {
        Set<UUID> sel = selected(tablet);
        // UUIDs of colonists out of range or unloaded stay stored on the tablet but are left out
        // here, so orders only reach nearby ones.
        return colonistsNear(player).stream().filter(c -> sel.contains(c.m_20148_())).toList();
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target,
                                     InteractionHand hand) {
        if (target instanceof ColonistEntity c) {
            if (!player.m_9236_().f_46443_) {
                // The selection is written to the stack currently in the given hand.
                ItemStack tablet = player.m_21120_(hand);
                boolean on = toggle(tablet, c.m_20148_());
                // The count covers every stored UUID, including colonists far away or unloaded.
                int n = selected(tablet).size();
                player.m_5661_(Component.m_237110_(on ? "rimcraft.tablet.selected"
                                : "rimcraft.tablet.deselected", c.m_7755_(), n)
                        .m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.GRAY), true);
                player.m_6330_(SoundEvents.f_12490_.m_203334_(), SoundSource.PLAYERS,
                        0.4f, on ? 1.4f : 0.9f);
            }
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }
        // Non-colonist targets pass, leaving the interaction to other handlers.
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Player player = ctx.m_43723_();
        // A use with no player does nothing.
        if (player == null) return InteractionResult.PASS;
        // The client stops here, so everything below runs server-side and the ServerPlayer cast
        // holds.
        if (ctx.m_43725_().f_46443_) return InteractionResult.SUCCESS;
        ServerPlayer sp = (ServerPlayer) player;
        // Sneak scans and goto orders use this neighbouring block; the box and bed checks use the
        // clicked block itself.
        BlockPos target = ctx.m_8083_().m_121945_(ctx.m_43719_()); // the block next to the clicked face
        // Only nearby selected colonists are counted, so the one-colonist bed rule ignores stored
        // but distant selections.
        List<ColonistEntity> sel = selectedColonists(sp, ctx.m_43722_());
        BlockState clicked = ctx.m_43725_().m_8055_(ctx.m_8083_());

        // Branch order matters: sneaking beats a box or bed, a box beats a bed, and a bed with
        // nobody selected falls through to the grey no-selection message.
        if (player.m_6144_()) {
            scanRoom(sp, target);            // sneak = read the room, never assign
        } else if (Storage.isBox(ctx.m_43725_().m_7702_(ctx.m_8083_()))
                && ctx.m_43725_() instanceof ServerLevel sl0) {
            // a storage box: open its storage rules
            RimNetwork.toPlayer(sp, ChestRulesPacket.of(sl0, ctx.m_8083_(), true));
        } else if (clicked.m_60734_() instanceof BedBlock && !sel.isEmpty()) {
            // assign the bed to the single selected colonist
            if (sel.size() > 1) {
                sp.m_5661_(Component.m_237115_("rimcraft.tablet.bed_one").m_130940_(ChatFormatting.RED), true);
            } else {
                // A bed is claimed by its head block; from the foot, one step along the bed's
                // facing reaches the head.
                BlockPos head = clicked.m_61143_(BedBlock.f_49440_) == BedPart.HEAD
                        ? ctx.m_8083_()
                        : ctx.m_8083_().m_121945_(clicked.m_61143_(BedBlock.f_54117_));
                assignBed(sp, sel.get(0), head);
            }
        } else if (sel.isEmpty()) {
            sp.m_5661_(Component.m_237115_("rimcraft.tablet.none_selected_click")
                    .m_130940_(ChatFormatting.GRAY), true);
        } else {
            // Every selected colonist gets the same target, so they all head for one spot.
            for (ColonistEntity c : sel) Order.GOTO.apply(sp, c, target);
            sp.m_5661_(Component.m_237110_("rimcraft.tablet.goto", sel.size(), target.m_123344_())
                    .m_130940_(ChatFormatting.YELLOW), true);
            if (ctx.m_43725_() instanceof ServerLevel sl) {
                sl.m_8624_(sp, ParticleTypes.f_123748_, true, target.m_123341_() + 0.5,
                        target.m_123342_() + 0.2, target.m_123343_() + 0.5, 8, 0.3, 0.1, 0.3, 0.0);
            }
        }
        // The server consumes the use whatever branch ran.
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // Sneaking in the air scans the room at the player's own block position.
            if (player.m_6144_()) scanRoom(sp, sp.m_20183_()); // sneak-tap the air = read the room
            else RimNetwork.toPlayer(sp, ColonyListPacket.build(sp, stack, true));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /** Gives the bed at {@code head} to the colonist, evicting a previous owner that is still
     *  loaded, and reports whether the bed stands in a bedroom, a barracks or neither. */
    public static void assignBed(ServerPlayer player, ColonistEntity c, BlockPos head) {
        ServerLevel level = player.m_284548_();
        // one owner per bed: evict the previous owner if they are still in the world
        java.util.UUID previous = BedOwners.ownerOf(level, head);
        // Reassigning a colonist its own bed evicts nobody; an owner who is not loaded keeps its
        // claim here while the new colonist still claims the bed.
        if (previous != null && !previous.equals(c.m_20148_())
                && level.m_8791_(previous) instanceof ColonistEntity old) {
            // The old colonist's own bed reference is cleared as well as the shared owner record,
            // so neither still points at this bed.
            old.ownedBed = null;
            BedOwners.unclaim(level, head, previous);
            Dialogue.bark(old, "bed_lost", 200);
        }
        c.claimBed(head);
        var report = RoomScanner.scan(level, head);
        // An unenclosed room always gives the plain message whatever its role, as does an enclosed
        // room that is neither bedroom nor barracks.
        String key = !report.enclosed() ? "rimcraft.tablet.bed_assigned"
                : report.role == RoomRole.BEDROOM ? "rimcraft.tablet.bedroom_assigned"
                : report.role == RoomRole.BARRACKS ? "rimcraft.tablet.barracks_assigned"
                : "rimcraft.tablet.bed_assigned";
        player.m_5661_(Component.m_237110_(key, c.m_7755_()).m_130940_(ChatFormatting.GREEN), true);
        Dialogue.bark(c, "bed_assigned", 100);
        level.m_8624_(player, ParticleTypes.f_123750_, true, head.m_123341_() + 0.5,
                head.m_123342_() + 0.8, head.m_123343_() + 0.5, 5, 0.4, 0.2, 0.4, 0.0);
        player.m_6330_(SoundEvents.f_12490_.m_203334_(), SoundSource.PLAYERS, 0.5f, 1.2f);
    }

    /** Scans the room at {@code at} and sends the report panel to the player; an enclosed room
     *  is added to the colony as a building, with a chat message when it is new. */
    public static void scanRoom(ServerPlayer player, BlockPos at) {
        RoomReport report = RoomScanner.scan(player.m_284548_(), at);
        // The report panel is sent even for rooms that are not enclosed.
        RimNetwork.toPlayer(player, new RoomReportPacket(report));
        if (report.enclosed()) {
            ColonyBase base = ColonyBase.get(player.m_284548_());
            // Checked before add so that the first building added reports the colony as founded.
            boolean first = base.buildings().isEmpty();
            // add is only true for a newly added building; the role name is lowercased, e.g.
            // BEDROOM gives "bedroom".
            if (base.add(player.m_284548_(), report.origin, report.role.name().toLowerCase())) {
                player.m_213846_(Component.m_237110_(first ? "rimcraft.colony.founded"
                        : "rimcraft.colony.building_added", base.buildings().size())
                    .m_130940_(ChatFormatting.GREEN));
            }
        }
        // A higher pitch marks a proper room, a lower one anything else.
        player.m_6330_(SoundEvents.f_144243_, SoundSource.PLAYERS, 0.6f,
                report.proper() ? 1.5f : 0.7f);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        int n = selected(stack).size();
        tooltip.add(Component.m_237110_("rimcraft.tablet.tooltip.selected", n)
                .m_130940_(ChatFormatting.GRAY));
        // Five fixed help lines, keys tooltip.1 to tooltip.5.
        for (int i = 1; i <= 5; i++) {
            tooltip.add(Component.m_237115_("rimcraft.tablet.tooltip." + i).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
