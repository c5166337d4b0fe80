package com.peldavik.rimcraft.mind.needs;

import com.peldavik.rimcraft.core.RimTime;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-pawn need storage. Built from the loaded NeedDef catalogue; one Need
 * instance per definition.
 *
 * Convenience accessors (food(), rest(), joy(), mood()) keep call sites
 * readable.
 */
public class NeedsTracker {

    private final ColonistEntity pawn;
    private final List<Need> needs = new ArrayList<>();
    /** Pending NBT loaded before the need list was built. */
    private CompoundTag pendingLoad;

    public NeedsTracker(ColonistEntity pawn) {
        this.pawn = pawn;
    }

    /** Build the needs list lazily on first access, once defs are loaded. */
    private void ensureBuilt() {
        // An empty list doubles as "not built". If no def yields a need, the build is retried on
        // every call.
        if (!needs.isEmpty()) return;
        for (NeedDef def : NeedDef.all()) {
            Need n = NeedClasses.create(pawn, def);
            if (n != null) {
                // The initial level is set before any pending save is applied, so saved values
                // overwrite it.
                n.setInitialLevel();
                needs.add(n);
            }
        }
        // If a save was loaded before init, apply it now.
        if (pendingLoad != null && !needs.isEmpty()) {
            // Needs missing from the save keep their fresh initial level.
            applyLoad(pendingLoad);
            pendingLoad = null;
        }
    }

    public void tick() {
        ensureBuilt();
        // Needs update once every 60 ticks.
        if (pawn.f_19797_ % RimTime.NEED_INTERVAL != 0) return;
        // Needs run in def order, highest listOrder first.
        for (Need n : needs) n.interval();
    }

    /* ── Accessors ─────────────────────────────────────────────────────── */

    public List<Need> all() { ensureBuilt(); return needs; }

    @SuppressWarnings("unchecked")
    public <T extends Need> T get(Class<T> cls) {
        ensureBuilt();
        // Returns the first need of that class, or null when no def uses it, so callers of food()
        // and the like must handle null.
        for (Need n : needs) if (cls.isInstance(n)) return (T) n;
        return null;
    }
    public NeedFood  food() { return get(NeedFood.class); }
    public NeedRest  rest() { return get(NeedRest.class); }
    public NeedJoy   joy()  { return get(NeedJoy.class);  }
    public NeedMood  mood() { return get(NeedMood.class); }

    /* ── Save / load ─────────────────────────────────────────────────── */

    public CompoundTag save() {
        CompoundTag out = new CompoundTag();
        for (Need n : needs) {
            // Keyed by def id. Joy tolerances go under id + "#tolerances", which applyLoad reads
            // back.
            out.m_128350_(n.def.id, n.level());
            if (n instanceof NeedJoy joy) {
                out.m_128365_(n.def.id + "#tolerances", joy.saveTolerances());
            }
        }
        // If we never had a chance to build the list, carry the load forward
        // rather than dropping it on the next save.
        if (needs.isEmpty() && pendingLoad != null) return pendingLoad;
        return out;
    }

    public void load(CompoundTag tag) {
        if (needs.isEmpty()) {
            // Held until ensureBuilt runs. A second load before then replaces the first.
            pendingLoad = tag;
        } else {
            applyLoad(tag);
        }
    }

    private void applyLoad(CompoundTag tag) {
        for (Need n : needs) {
            // Goes through setLevel, so each need's own bounds apply. For example, food may load a
            // negative level.
            if (tag.m_128441_(n.def.id)) n.setLevel(tag.m_128457_(n.def.id));
            if (n instanceof NeedJoy joy && tag.m_128441_(n.def.id + "#tolerances")) {
                joy.loadTolerances(tag.m_128469_(n.def.id + "#tolerances"));
            }
        }
    }
}
