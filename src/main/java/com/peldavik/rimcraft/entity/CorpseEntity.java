package com.peldavik.rimcraft.entity;

import com.peldavik.rimcraft.registry.RimEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The body a colonist leaves behind when they die.
 *
 * It keeps the colonist's inventory and equipment, which a player can loot,
 * periodically reports itself to the dead-colonist ledger, can be carried by
 * a player, and burns to ashes after enough time in fire, lava or a lit
 * campfire.
 */
public class CorpseEntity extends Entity {

    /**
     * Holds the dead colonist's UUID so clients can pick the body's appearance. It stays empty
     * until set by of() or loaded, and look() then falls back to the corpse's own UUID.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_LOOK =
            SynchedEntityData.m_135353_(CorpseEntity.class, EntityDataSerializers.f_135041_);
    /** scale and flags ride along so every client renders the right body size / ashes look. */
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(CorpseEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_BURNT =
            SynchedEntityData.m_135353_(CorpseEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Counts consecutive ticks only. Any tick outside fire resets it to 0.
     */
    private int burning;                        // ticks spent in fire, lava or a lit campfire
    /**
     * 80 ticks at 20 ticks per second is about 4 seconds of unbroken burning.
     */
    private static final int BURN_TICKS = 80;   // ~4s of fire to render a body to ash

    /** UUID of the dead colonist. */
    @Nullable
    public UUID who;
    /**
     * Stays empty unless set by of() or loaded. The ashes name is built from it.
     */
    public String name = "";
    /** the dead colonist's items, lootable from the body. */
    public final List<ItemStack> items = new ArrayList<>();
    /** game time of death. */
    public long diedAt;
    /** the container currently shown to players looting this body, shared while any of them has it open. */
    @Nullable
    private net.minecraft.world.SimpleContainer lootBox;

    public CorpseEntity(EntityType<? extends CorpseEntity> type, Level level) {
        super(type, level);
    }

    /** Client hook deciding whether the corpse glows; always false unless replaced. */
    public static Predicate<CorpseEntity> clientGlow = c -> false;

    @Override
    public boolean m_142038_() {
        // The glow hook is consulted only on the client side, so server logic never depends on it.
        return super.m_142038_() || m_9236_().f_46443_ && clientGlow.test(this);
    }

    /** Creates the corpse of a colonist and moves their inventory and equipment onto it. */
    public static CorpseEntity of(ColonistEntity c) {
        CorpseEntity e = new CorpseEntity(RimEntities.CORPSE.get(), c.m_9236_());
        // The body takes the colonist's position and yaw, with pitch levelled to 0.
        e.m_7678_(c.m_20185_(), c.m_20186_(), c.m_20189_(), c.m_146908_(), 0);
        e.who = c.m_20148_();
        e.name = c.m_7755_().getString();
        e.f_19804_.m_135381_(DATA_LOOK, Optional.of(c.m_20148_()));
        e.f_19804_.m_135381_(DATA_SIZE, c.m_6134_());
        e.m_6593_(net.minecraft.network.chat.Component.m_237110_(
                "rimcraft.corpse.name", new Object[]{c.m_7755_()}));
        e.m_20340_(true);
        e.diedAt = c.m_9236_().m_46467_();
        // the body keeps the colonist's inventory and equipment
        for (int i = 0; i < c.inventory.m_6643_(); i++) {
            ItemStack s = c.inventory.m_8016_(i);
            // Empty slots are skipped, so items holds only real stacks and its size drives the
            // loot menu's row count.
            if (!s.m_41619_()) e.items.add(s);
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = c.m_6844_(slot);
            if (!s.m_41619_()) {
                // Equipment is copied and the slot then emptied, so each stack ends up on the body
                // only.
                e.items.add(s.m_41777_());
                c.m_8061_(slot, ItemStack.f_41583_);
            }
        }
        return e;
    }

    @Override
    protected void m_8097_() {
        // These defaults (no look UUID, size 1, not burnt) apply until of() or a load overwrites
        // them.
        f_19804_.m_135372_(DATA_LOOK, Optional.empty());
        f_19804_.m_135372_(DATA_SIZE, 1.0f);
        f_19804_.m_135372_(DATA_BURNT, false);
    }

    /** synced so clients can render the ashes. */
    public boolean burnt() { return f_19804_.m_135370_(DATA_BURNT); }

    /** Fire reduces the body to ashes. */
    private void burnToAshes() {
        // Setting the flag first makes later ticks skip the burn check, so this runs once per
        // body.
        f_19804_.m_135381_(DATA_BURNT, true);
        m_20095_();
        m_6593_(net.minecraft.network.chat.Component.m_237110_(
                "rimcraft.corpse.ashes_name", new Object[]{name}));
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11937_, SoundSource.NEUTRAL, 0.6f, 0.8f);
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.2,
                    m_20189_(), 12, 0.3, 0.1, 0.3, 0.01);
        }
    }

    /** The UUID whose appearance the body renders with; falls back to the corpse's own. */
    public UUID look() {
        return f_19804_.m_135370_(DATA_LOOK).orElse(m_20148_());
    }

    public float size() { return f_19804_.m_135370_(DATA_SIZE); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // every 5 seconds, report where the body lies to the dead-colonist ledger
        if (f_19797_ % 100 == 0 && who != null && m_9236_() instanceof ServerLevel sl) {
            com.peldavik.rimcraft.colony.DeadColonists.get(sl).seen(
                    who, name, m_20148_(), m_20183_(), sl.m_46467_());
        }
        // enough time in fire, lava or a lit campfire burns the body to ashes
        if (!m_9236_().f_46443_ && !burnt()) {
            BlockState here = m_9236_().m_8055_(m_20183_());
            // A campfire only counts while its lit property is true. An unlit one resets the
            // counter like any other block.
            boolean campfire = here.m_60734_() instanceof net.minecraft.world.level.block.CampfireBlock
                    && here.m_61143_(net.minecraft.world.level.block.CampfireBlock.f_51227_);
            if (m_6060_() || m_20077_() || campfire) {
                if (++burning >= BURN_TICKS) { burnToAshes(); }
            } else {
                burning = 0;
            }
        }
        // While carried, gravity and drag are skipped so the carrier alone decides where the body
        // is.
        if (m_20159_()) return; // carried
        // lie still: just settle to the ground
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        m_6478_(net.minecraft.world.entity.MoverType.SELF, m_20184_());
        // Drag keeps 60% of horizontal speed and 98% of vertical speed per tick.
        m_20256_(m_20184_().m_82542_(0.6, 0.98, 0.6));
        // On the ground, horizontal speed is halved and vertical speed flips and halves. For
        // example, -0.2 becomes 0.1, a small bounce that dies out quickly.
        if (m_20096_()) m_20256_(m_20184_().m_82542_(0.5, -0.5, 0.5));
    }

    /**
     * Bodies can be targeted only while lying on the ground, not while on a carrier.
     */
    @Override public boolean m_6087_() { return !m_20159_(); }            // bodies open to inspect
    @Override public boolean m_6094_() { return false; }                   // not pushed around
    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource src, float amount) {
        return false; // corpses take no damage
    }

    @Override
    public boolean m_5825_() { return burnt(); } // ashes no longer burn

    /** Punching a body: sneaking opens its inventory, an empty hand lifts it. */
    @Override
    public boolean m_7313_(Entity attacker) {
        // Only server players act. On the client the hit is just swallowed.
        if (attacker instanceof net.minecraft.server.level.ServerPlayer sp) {
            if (sp.m_6144_()) openInventory(sp);
            else if (sp.m_21205_().m_41619_()) lift(sp);
        }
        return true; // swallow the hit
    }

    /** a real container the player can open like any other — the dead keep their kit. */
    public void openInventory(net.minecraft.server.level.ServerPlayer sp) {
        final int rows;
        final net.minecraft.world.SimpleContainer box;
        // While another player has the box open, the same container is reused so both see the same
        // stacks. Rows come from its size, e.g. 27 slots gives 3 rows.
        if (lootOpen()) {
            // someone is already looting this body: share their container
            rows = lootBox.m_6643_() / 9;
            box = lootBox;
        } else {
            // A new box is built only when nobody has the previous one open.
            rows = com.peldavik.rimcraft.menu.LootMenu.rowsFor(items.size());
            box = new net.minecraft.world.SimpleContainer(rows * 9);
            // The copy is capped at the menu's slots. For example, 30 items in 3 rows shows 27 and
            // keeps 3 in extra.
            int n = Math.min(rows * 9, items.size());
            for (int i = 0; i < n; i++) box.m_6836_(i, items.get(i));
            // stacks that don't fit the menu are kept aside and re-appended on every change
            java.util.List<net.minecraft.world.item.ItemStack> extra =
                    new java.util.ArrayList<>(items.subList(n, items.size()));
            // On every change, items is rebuilt from the box. Empty slots are dropped, so the list
            // compacts, and the hidden extra stacks go last. extra is a snapshot taken when the
            // box was built.
            box.m_19164_(c -> {
                items.clear();
                for (int i = 0; i < box.m_6643_(); i++) if (!box.m_8020_(i).m_41619_()) items.add(box.m_8020_(i));
                items.addAll(extra);
            });
            // Kept so later openers share this box while anyone has it open.
            lootBox = box;
        }
        // The row count is written to the buffer so the client builds a menu of the same size as
        // the server.
        net.minecraftforge.network.NetworkHooks.openScreen(sp,
                new net.minecraft.world.SimpleMenuProvider(
                        (id, inv, p) -> new com.peldavik.rimcraft.menu.LootMenu(id, inv, box, rows),
                        m_7770_() != null ? m_7770_() : net.minecraft.network.chat.Component.m_237113_(name)),
                buf -> buf.m_130130_(rows));
    }

    /** Whether some player still has this body's loot container open. */
    private boolean lootOpen() {
        if (lootBox == null) return false;
        // Scans every player's open menu for a slot backed by lootBox. The cost grows with player
        // count.
        for (Player p : m_9236_().m_6907_()) {
            for (net.minecraft.world.inventory.Slot s : p.f_36096_.f_38839_) {
                if (s.f_40218_ == lootBox) return true;
            }
        }
        return false;
    }

    private void lift(net.minecraft.server.level.ServerPlayer player) {
        // A player carries at most one passenger. A body already riding something is not lifted
        // again.
        if (m_20159_() || !player.m_20197_().isEmpty()) return;
        if (m_7998_(player, true)) {
            // The passenger list is sent to the carrier's own client so it shows the body at once.
            player.f_8906_.m_9829_(
                    new net.minecraft.network.protocol.game.ClientboundSetPassengersPacket(player));
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11678_,
                    SoundSource.PLAYERS, 0.8f, 0.7f);
            player.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                    "rimcraft.corpse.picked_up", new Object[]{m_7770_()})
                    .m_130940_(net.minecraft.ChatFormatting.GRAY), true);
        }
    }

    @Override
    public net.minecraft.world.InteractionResult m_6096_(
            Player player, net.minecraft.world.InteractionHand hand) {
        // The off-hand call passes so one click is handled only once.
        if (hand != net.minecraft.world.InteractionHand.MAIN_HAND)
            return net.minecraft.world.InteractionResult.PASS;
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            // Sneaking opens the loot only while the body lies on the ground.
            if (sp.m_6144_() && !m_20159_()) {
                openInventory(sp);
                return net.minecraft.world.InteractionResult.CONSUME;
            }
            if (m_20159_() || !player.m_20197_().isEmpty())
                return net.minecraft.world.InteractionResult.PASS;
            lift(sp);
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        // The client reports success while the server decides the outcome.
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    // ---- carrying by a player ----

    @Nullable
    public static CorpseEntity carriedBy(net.minecraft.world.entity.Entity carrier) {
        for (net.minecraft.world.entity.Entity e : carrier.m_20197_()) {
            // Returns the first corpse among the passengers, or null if there is none.
            if (e instanceof CorpseEntity c) return c;
        }
        return null;
    }

    public void putDown(net.minecraft.world.phys.Vec3 at) {
        // The carrier is read before dismounting, because afterwards the body no longer has a
        // vehicle.
        net.minecraft.world.entity.Entity carrier = m_20202_();
        m_8127_();
        // The body is moved only after it has dismounted.
        m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        if (carrier instanceof net.minecraft.server.level.ServerPlayer sp) {
            sp.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetPassengersPacket(sp));
        }
    }

    /** Rides slightly lower on the carrier. */
    @Override
    public double m_6049_() { return -0.2; }

    // ---- save data ----

    @Override
    protected void m_7378_(CompoundTag c) {
        // Restoring who also restores the look UUID. Saves without who keep the empty default.
        if (c.m_128403_("who")) { who = c.m_128342_("who"); f_19804_.m_135381_(DATA_LOOK, Optional.of(who)); }
        // A save without a size falls back to 1.0, the same as the synced default.
        f_19804_.m_135381_(DATA_SIZE, c.m_128441_("size") ? c.m_128457_("size") : 1.0f);
        f_19804_.m_135381_(DATA_BURNT, c.m_128471_("burnt"));
        diedAt = c.m_128454_("died_at");
        name = c.m_128461_("dead_name");
        items.clear();
        // Type 10 selects compound entries. Stacks that load empty are dropped.
        for (net.minecraft.nbt.Tag t : c.m_128437_("items", 10)) {
            net.minecraft.world.item.ItemStack s =
                    net.minecraft.world.item.ItemStack.m_41712_((CompoundTag) t);
            if (!s.m_41619_()) items.add(s);
        }
    }

    @Override
    protected void m_7380_(CompoundTag c) {
        // Omitted when null, matching the presence check in load.
        if (who != null) c.m_128362_("who", who);
        c.m_128350_("size", size());
        c.m_128379_("burnt", burnt());
        c.m_128356_("died_at", diedAt);
        c.m_128359_("dead_name", name);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (net.minecraft.world.item.ItemStack s : items) list.add(s.m_41739_(new CompoundTag()));
        c.m_128365_("items", list);
    }
}
