package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.block.BigFurnitureBlockEntity;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.perception.FoodPrefs;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * La bolsa del colono en números: qué se queda encima, qué sobra y a qué cajón llevarlo.
 */
public final class Storage {
    /**
     * Static helpers only; never instantiated.
     */
    private Storage() {}

    /** Etiquetas que cuentan como "la misma clase" de cosa al agrupar en cajones. */
    private static final List<TagKey<Item>> KINDS = List.of(
            ItemTags.f_13182_, ItemTags.f_13168_, ItemTags.f_13180_,
            ItemTags.f_13143_, ItemTags.f_13167_, ItemTags.f_13165_,
            ItemTags.f_13160_, ItemTags.f_13149_, ItemTags.f_13161_);

    /** Alcance, en bloques, de los cajones de la colonia. */
    public static final int COLONY_STORE_RANGE = 96;

    /** Unidades sueltas a partir de las cuales va sobrecargado. */
    public static final int LOOSE_MAX = 32;

    /**
     * Used twice: as the limit on distinct loose item types in overloaded, and as the cap on extra
     * slots kept for work in keepMask.
     */
    public static final int LOOSE_KINDS = 3;

    /** ¿Cabrían en la misma caja? Mismo objeto, misma etiqueta, o ambos comida. */
    public static boolean sameKind(ItemStack a, ItemStack b) {
        // A stack failing m_41619_ on either side matches nothing, not even another such stack.
        if (a.m_41619_() || b.m_41619_()) return false;
        if (ItemStack.m_150942_(a, b)) return true;
        for (TagKey<Item> kind : KINDS) {
            // Both stacks must share the same tag; the first shared tag in the list is enough.
            if (a.m_204117_(kind) && b.m_204117_(kind)) return true;
        }
        // Toda la comida va al mismo cajón, sea cual sea su calidad.
        boolean foodA = FoodPrefs.tierOf(a) != null;
        boolean foodB = FoodPrefs.tierOf(b) != null;
        // Any two food tiers match, so high and low quality food end up in the same box.
        return foodA && foodB;
    }

    /** ¿Sirve de cajón? Cofre, barril o un mueble grande con inventario. */
    public static boolean isBox(@Nullable BlockEntity be) {
        // && binds tighter than ||, so the slot count applies only to BigFurnitureBlockEntity; any
        // chest or barrel qualifies. A null block entity fails every instanceof and gives false.
        return be instanceof ChestBlockEntity || be instanceof BarrelBlockEntity
                || be instanceof BigFurnitureBlockEntity big && big.m_6643_() > 0;
    }

    @Nullable
    public static IItemHandler handler(ColonistEntity pawn, BlockPos pos) {
        BlockEntity be = pawn.m_9236_().m_7702_(pos);
        // Null when there is no block entity or it exposes no item handler; the side is left null.
        return be == null ? null : be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElse(null);
    }

    /** Menor mejor; -1 no cabe. 0 ya hay lo mismo, 1 hay de su clase, 2 vacío, 3 otra cosa. */
    public static int fitness(IItemHandler h, ItemStack stack) {
        // The simulated insert leaves the handler untouched. If the remainder equals the whole
        // count, nothing would go in; a partial fit still counts as fitting.
        if (ItemHandlerHelper.insertItemStacked(h, stack.m_41777_(), true).m_41613_() == stack.m_41613_()) return -1;
        boolean empty = true, kind = false;
        for (int i = 0; i < h.getSlots(); i++) {
            ItemStack s = h.getStackInSlot(i);
            if (s.m_41619_()) continue;
            empty = false;
            // One exact match anywhere returns 0 at once, even if a same-kind slot was seen
            // earlier.
            if (ItemStack.m_150942_(s, stack)) return 0;
            if (sameKind(s, stack)) kind = true;
        }
        // Same kind beats empty, and empty means every slot is empty; one unrelated item makes it
        // 3.
        return kind ? 1 : empty ? 2 : 3;
    }

    /** Lo mismo, respetando las reglas del cajón: solo cuenta lo que se permite meter. */
    public static int fitness(Level level, BlockPos pos, IItemHandler h, ItemStack stack) {
        int ok = ChestRules.allowedIn(level, pos, h, stack);
        // Zero or less from the rules means the box forbids this stack.
        if (ok <= 0) return -1;
        // When the rules allow fewer than the stack holds, only the trimmed stack is tested.
        int fit = fitness(h, ok < stack.m_41613_() ? stack.m_255036_(ok) : stack);
        // Un cajón que pide esto expresamente va por delante de cualquier otro.
        if (fit >= 0 && ChestRules.wantedIn(level, pos, stack)) fit -= 20;
        return fit;
    }

    /** Mete lo que permitan las reglas y quepa; devuelve lo que sobra. */
    public static ItemStack insert(Level level, BlockPos pos, IItemHandler h, ItemStack stack) {
        int ok = ChestRules.allowedIn(level, pos, h, stack);
        if (ok <= 0) return stack;
        ItemStack part = stack.m_255036_(ok);
        ItemStack rest = ItemHandlerHelper.insertItemStacked(h, part, false);
        // Leftover = original count - allowed + not inserted. Example: 64 held, 40 allowed, 5
        // bounced gives 29 back.
        return stack.m_255036_(stack.m_41613_() - ok + rest.m_41613_());
    }

    /** Adónde llevarlo: el cajón que mejor encaje, el más cerca si hay empate. */
    @Nullable
    public static BlockPos bestContainer(final ColonistEntity pawn, final ItemStack stack) {
        BlockPos best = null;
        // Starts at the maximum so the first usable box always wins.
        int bestFit = Integer.MAX_VALUE;
        double bestD = Double.MAX_VALUE;
        // En orden y sin repetidos.
        final java.util.LinkedHashSet<BlockPos> candidates =
                new java.util.LinkedHashSet<BlockPos>(pawn.surroundings.containers());
        // Se suman los cajones de la colonia que estén dentro del alcance.
        Stockpile stock = null;
        // Colony boxes are only added on the server; elsewhere stock stays null and no box gets
        // the +10 penalty.
        if (pawn.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
            stock = Stockpile.get(sl);
            for (final BlockPos p : stock.colonyContainers(sl)) {
                // Compared against the square of the range: 96 * 96 = 9216.
                if (p.m_123331_(pawn.m_20183_()) > COLONY_STORE_RANGE * COLONY_STORE_RANGE) continue;
                final BlockEntity at = sl.m_7702_(p);
                // Colony positions whose block is no longer a box are dropped.
                if (isBox(at)) candidates.add(p);
            }
        }
        for (final BlockPos p : candidates) {
            if (!com.peldavik.rimcraft.ai.Reservations.canReserve(pawn, p)) continue;
            final IItemHandler h = handler(pawn, p);
            if (h == null) continue;
            int fit = fitness(pawn.m_9236_(), p, h, stack);
            // Solo se descarta lo que no cabe; los cajones que lo piden quedan muy por debajo de -10.
            if (fit < 0 && fit > -10) continue;
            // Los cajones que no son de la colonia quedan detrás.
            if (stock != null && !stock.isColonyContainer((net.minecraft.server.level.ServerLevel) pawn.m_9236_(), p))
                fit += 10;
            final double d = p.m_123331_(pawn.m_20183_());
            // On equal fit the nearer box wins; on equal distance the earlier candidate stays.
            if (fit < bestFit || (fit == bestFit && d < bestD)) {
                best = p; bestFit = fit; bestD = d;
            }
        }
        // Null when every candidate is reserved, has no handler or cannot take the stack.
        return best;
    }

    /** Qué ranuras se quedan encima: arma, comida de almuerzo, una herramienta por tipo que haga falta,
     *  munición del arma a distancia y lo que pida el oficio. El resto, al cajón. */
    public static boolean[] keepMask(ColonistEntity pawn) {
        int n = pawn.inventory.m_6643_();
        boolean[] keep = new boolean[n];
        int weapon = -1, food = -1;
        // A slot counts as the weapon only if it scores above this threshold; strict > keeps the
        // first slot on ties.
        float weaponScore = 4.99f;
        // La mejor herramienta de cada tipo.
        int[] tools = new int[Gear.ToolKind.values().length];
        // Java fills this with 0, so a tool needs a tier above 0 to be picked.
        float[] toolTier = new float[tools.length];
        java.util.Arrays.fill(tools, -1);
        // Una pila de semillas por especie.
        Set<Item> seeds = new HashSet<>();
        // La munición que acepta el arma a distancia que lleva.
        ItemStack ranged = Gear.rangedWeapon(pawn);
        // Without a projectile weapon, ammo matches nothing.
        Predicate<ItemStack> ammo = ranged.m_41720_() instanceof ProjectileWeaponItem p
                ? p.m_6437_() : s -> false;
        for (int i = 0; i < n; i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (s.m_41619_()) continue;
            // Every matching ammo stack is kept, with no count limit.
            if (ammo.test(s)) keep[i] = true;
            float score = Gear.combatScore(pawn, s);
            if (score > weaponScore) { weaponScore = score; weapon = i; }
            if (s.m_41720_() instanceof FishingRodItem && pawn.work.fish) keep[i] = true;
            // El médico guarda sus vendas.
            if (pawn.work.doctor && s.m_150930_(com.peldavik.rimcraft.registry.RimItems.BANDAGE.get())) keep[i] = true;
            // Bebidas, solo si son dos o menos.
            if (s.m_41720_() instanceof com.peldavik.rimcraft.item.DrinkItem && s.m_41613_() <= 2) keep[i] = true;
            // El agricultor guarda la primera pila de cada semilla.
            if (pawn.work.farm && com.peldavik.rimcraft.colony.ColonyZones.Crop.of(s.m_41720_()) != null
                    && seeds.add(s.m_41720_())) keep[i] = true;
            Gear.ToolKind tk = Gear.toolKind(s);
            if (tk != null && Gear.wantsTool(pawn, tk) && Gear.toolTier(s, tk) > toolTier[tk.ordinal()]) {
                toolTier[tk.ordinal()] = Gear.toolTier(s, tk); tools[tk.ordinal()] = i;
            }
            // La mejor comida de almuerzo que lleve.
            FoodPrefs.Tier t = FoodPrefs.tierOf(s);
            // lunchFood runs first, so t is non-null here; the stored slot also passed lunchFood,
            // so its tier is non-null too. Strict > keeps the earliest slot on ties.
            if (lunchFood(s) && (food < 0
                    || t.ordinal() > FoodPrefs.tierOf(pawn.inventory.m_8020_(food)).ordinal())) food = i;
        }
        // Applied only after the loop, because the best weapon, food and tools are known only at
        // the end.
        if (weapon >= 0) keep[weapon] = true;
        if (food >= 0) keep[food] = true;
        for (int t : tools) if (t >= 0) keep[t] = true;
        // Hasta tres ranuras más que el oficio quiera llevar encima.
        int kept = 0;
        // Runs last, so it only looks at slots nothing else kept, in slot order, and stops after
        // LOOSE_KINDS (3) of them.
        for (int i = 0; i < n && kept < LOOSE_KINDS; i++) {
            if (!keep[i] && pawn.work.keepsForWork(pawn.inventory.m_8020_(i), pawn.f_19797_)) { keep[i] = true; kept++; }
        }
        return keep;
    }

    /** Comida de almuerzo: de calidad RAW_TASTY o mejor. */
    public static boolean lunchFood(ItemStack s) {
        FoodPrefs.Tier t = FoodPrefs.tierOf(s);
        // Relies on Tier's declaration order: RAW_TASTY and every tier declared after it count.
        return t != null && t.ordinal() >= FoodPrefs.Tier.RAW_TASTY.ordinal();
    }

    /** ¿Lleva algo que cumpla? En la mano o en el inventario. */
    public static boolean carries(ColonistEntity pawn, Predicate<ItemStack> what) {
        // The predicate also receives stacks that fail m_41619_, so it has to handle them.
        if (what.test(pawn.m_21205_())) return true;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) if (what.test(pawn.inventory.m_8020_(i))) return true;
        return false;
    }

    /** ¿Va sobrado encima? Más de {@link #LOOSE_MAX} suelto, o más de {@link #LOOSE_KINDS} cosas. */
    public static boolean overloaded(ColonistEntity pawn) {
        boolean[] keep = keepMask(pawn);
        int n = 0; Set<Item> kinds = new HashSet<>();
        for (int i = 0; i < keep.length; i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (keep[i] || s.m_41619_()) continue;
            n += s.m_41613_(); kinds.add(s.m_41720_());
        }
        // Only slots not kept count. Example: 3 types totalling 32 units is fine; 33 units, or a
        // fourth type, means overloaded.
        return n > LOOSE_MAX || kinds.size() > LOOSE_KINDS;
    }

    /** ¿Le sobra algo que guardar? */
    public static boolean hasStoreables(ColonistEntity pawn) {
        boolean[] keep = keepMask(pawn);
        for (int i = 0; i < keep.length; i++)
            if (!keep[i] && !pawn.inventory.m_8020_(i).m_41619_()) return true;
        return false;
    }

    /** ¿Hay algo que cumpla en alguno de los cajones conocidos? */
    public static boolean containerHas(ColonistEntity pawn, Predicate<ItemStack> what) {
        // Only surroundings.containers() is searched, not the colony boxes that bestContainer
        // adds.
        for (BlockPos p : pawn.surroundings.containers()) {
            IItemHandler h = handler(pawn, p);
            if (h == null) continue;
            for (int i = 0; i < h.getSlots(); i++)
                if (what.test(h.getStackInSlot(i))) return true;
        }
        return false;
    }

    /** Ranuras vacías del inventario. */
    public static int freeSlots(ColonistEntity pawn) {
        int free = 0;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) if (pawn.inventory.m_8020_(i).m_41619_()) free++;
        return free;
    }

    /** ¿Le cabe en el inventario? */
    public static boolean canCarry(ColonistEntity pawn, ItemStack stack) {
        return pawn.inventory.m_19183_(stack);
    }

    /** Madera que lleva encima, toda. */
    public static int carriedWood(ColonistEntity pawn) {
        int n = 0;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            // A stack with both tags is counted once.
            if (s.m_204117_(ItemTags.f_13182_) || s.m_204117_(ItemTags.f_13168_)) n += s.m_41613_();
        }
        return n;
    }

    /** Madera suelta: la que no se queda encima. */
    public static int looseWood(ColonistEntity pawn) {
        boolean[] keep = keepMask(pawn);
        int n = 0;
        for (int i = 0; i < keep.length; i++) {
            final ItemStack s = pawn.inventory.m_8020_(i);
            if (!keep[i] && (s.m_204117_(ItemTags.f_13182_) || s.m_204117_(ItemTags.f_13168_))) n += s.m_41613_();
        }
        return n;
    }

    /** Un encargo: qué ranura, a qué cajón y una copia del stack. */
    public record StoreTarget(int slot, BlockPos container, ItemStack stack) {}

    /** La primera ranura suelta que tenga cajón. */
    @Nullable
    public static StoreTarget nextToStore(ColonistEntity pawn) {
        boolean[] keep = keepMask(pawn);
        for (int i = 0; i < keep.length; i++) {
            final ItemStack s = pawn.inventory.m_8020_(i);
            if (keep[i] || s.m_41619_()) continue;
            final BlockPos c = bestContainer(pawn, s);
            // The first loose slot that has a box wins, in slot order, not the best pair overall.
            if (c != null) return new StoreTarget(i, c, s.m_41777_());
        }
        return null;
    }

    /** ¿Cabe alguna ranura suelta en alguno de todos los cajones de alrededor? */
    public static boolean anyRoomAround(ColonistEntity pawn) {
        boolean[] keep = keepMask(pawn);
        // Searches allContainers and skips reservations, so this can be true while nextToStore
        // returns null.
        for (final BlockPos p : pawn.surroundings.allContainers()) {
            final IItemHandler h = handler(pawn, p);
            if (h == null) continue;
            for (int i = 0; i < keep.length; i++) {
                final ItemStack s = pawn.inventory.m_8020_(i);
                // Wanted boxes score -20..-17, so they count as room too.
                if (!keep[i] && !s.m_41619_() && fitness(pawn.m_9236_(), p, h, s) != -1) return true;
            }
        }
        return false;
    }

    /** Reparte el stack por los cajones dentro del radio; devuelve lo que no ha cabido. */
    public static ItemStack putNearby(ColonistEntity pawn, ItemStack stack, int radius) {
        for (BlockPos p : pawn.surroundings.containers()) {
            // Stops as soon as everything has been placed.
            if (stack.m_41619_()) break;
            // Squared distance against the squared radius.
            if (p.m_123331_(pawn.m_20183_()) > radius * radius) continue;
            IItemHandler h = handler(pawn, p);
            // Boxes that forbid the stack or are full are skipped before inserting.
            if (h != null && fitness(pawn.m_9236_(), p, h, stack) != -1) {
                stack = insert(pawn.m_9236_(), p, h, stack);
            }
        }
        return stack;
    }
}
