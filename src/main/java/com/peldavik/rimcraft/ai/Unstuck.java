package com.peldavik.rimcraft.ai;

import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gets a pawn out of a hole. When a flood fill over walking moves from the
 * pawn's feet reaches no more than a few hundred cells, the pawn is boxed in
 * and works its way out by stepping, digging, placing a block to walk on, or
 * pillaring up. A pawn idling inside a pit walks a found route out instead.
 */
public class Unstuck {

    /**
     * In pawn ticks: at least 200 ticks between trap checks while inactive.
     */
    private static final int CHECK_EVERY = 200;
    /**
     * More reachable cells than this means the pawn is not trapped.
     */
    private static final int FREE_CELLS = 300;
    private static final int MAX_MOVES = 40;
    /**
     * 3600 ticks from start() before giving up.
     */
    private static final int MAX_TICKS = 3600;

    private static enum Kind {
        DIG, PLACE, STEP, PILLAR
    }

    /**
     * pos is the cell to dig, the cell to place into, the feet cell to reach, or the pawn's feet
     * cell for a pillar.
     */
    private static record Move(Kind kind, BlockPos pos) {
    }

    private final ColonistEntity pawn;

    private int nextCheck;
    private int retryAfter;
    /** Trapped and actively fixing — owns the pawn until the pocket is open. */
    private boolean active;
    private int startedAt;
    private int moves;
    /** The current step, a dig in progress, or a pillar in progress. */
    @Nullable
    private Move move;
    private int moveTicks;
    private int moveTime;
    private boolean pillarPlaced;
    /** Steps that dead-ended, skipped on replan. */
    private final java.util.List<Direction> badDirs = new java.util.ArrayList<>();

    /** Waypoints leading out of a pit. */
    @Nullable
    private java.util.List<BlockPos> route;
    private int routeIndex;
    private int routeTicks;

    /** Consecutive checks where the pawn read as idle inside a pit. */
    private int pitChecks;

    public Unstuck(ColonistEntity pawn) {
        this.pawn = pawn;
    }

    public boolean active() {
        return active;
    }

    public void tick() {
        if (!(pawn.m_9236_() instanceof ServerLevel)) return;

        if (!active) {
            if (pawn.f_19797_ < nextCheck) return;
            // Adds a random extra delay on top of CHECK_EVERY, so several pawns do not all check
            // on the same tick.
            nextCheck = pawn.f_19797_ + CHECK_EVERY + pawn.m_217043_().m_188503_(40);
            if (!canCheck()) return;
            if (isTrapped(pawn.m_9236_(), pawn.m_20183_())) {
                start();
                return;
            }
            // Not boxed in, but idling inside a pit: only act after two
            // checks in a row.
            if (idle() && inPit(pawn.m_9236_(), pawn.m_20183_())) {
                if (++pitChecks >= 2) {
                    java.util.List<BlockPos> way = wayOut(pawn.m_9236_(), pawn.m_20183_());
                    // Reset whether or not a route is found, so a failed search waits two more
                    // checks.
                    pitChecks = 0;
                    if (way != null) {
                        start();
                        // Set after start(), which does not touch the route. While a route is set,
                        // tick walks it instead of planning moves.
                        route = way;
                        routeIndex = 0;
                        routeTicks = 0;
                    }
                }
            } else {
                pitChecks = 0;
            }
            return;
        }

        // Any of these ends the episode at once and clears any dig progress.
        if (pawn.isDowned() || pawn.combat.isDrafted() || pawn.m_20159_()) {
            stop();
            return;
        }

        if (route != null) {
            tickRoute();
        } else if (move != null) {
            tickMove();
        } else {
            // Rebuild the plan from fresh state.
            if (!isTrapped(pawn.m_9236_(), pawn.m_20183_())) {
                Dialogue.bark(pawn, "unstuck", 600);
                stop();
                return;
            }
            // Limits counted from start(): 40 planned moves or 3600 ticks, whichever comes first.
            if (moves >= MAX_MOVES || pawn.f_19797_ - startedAt > MAX_TICKS) {
                giveUp();
                return;
            }
            move = plan();
            moveTicks = 0;
            if (move == null) {
                giveUp();
                return;
            }
            moves++;
            // Only digs use moveTime. Place, step and pillar moves run on fixed tick counts.
            if (move.kind == Kind.DIG) moveTime = breakTime(move.pos);
        }
    }

    private boolean canCheck() {
        return pawn.f_19797_ >= retryAfter
                && !pawn.isAsleep()
                && !pawn.isDowned()
                && !pawn.combat.isDrafted()
                && !pawn.m_20159_()
                && (pawn.m_20096_() || pawn.m_20069_()); // leave mid-air fallers alone
    }

    private void start() {
        active = true;
        startedAt = pawn.f_19797_;
        moves = 0;
        move = null;
        badDirs.clear();
        pawn.jobs.interrupt();
        pawn.m_21573_().m_26573_();
        pawn.setActivity("rimcraft.job.unstuck");
        Dialogue.bark(pawn, "trapped", 1200);
        if (pawn.debugThink) pawn.debugLog("[unstuck] trapped at " + pawn.m_20183_().m_123344_());
    }

    private void stop() {
        if (move != null && move.kind == Kind.DIG) {
            // Uses the same id and position as the progress shown in tickMove, with -1, so an
            // abandoned dig leaves no progress showing.
            pawn.m_9236_().m_6801_(pawn.m_19879_() + 2, move.pos, -1);
        }
        active = false;
        move = null;
        route = null;
        // stop() leaves retryAfter as it is, so giveUp() must set it afterwards.
        nextCheck = pawn.f_19797_ + CHECK_EVERY;
        pawn.setActivity("");
    }

    private void giveUp() {
        Dialogue.bark(pawn, "stuck", 1200);
        stop();
        // Too boxed in to get out alone; don't retry for a while.
        retryAfter = pawn.f_19797_ + 1200;
    }

    // === Detection ==========================================================

    private boolean idle() {
        com.peldavik.rimcraft.ai.job.Job job = pawn.jobs.current();
        return job == null || job.def == com.peldavik.rimcraft.ai.job.JobDefs.WANDER
                || job.def == com.peldavik.rimcraft.ai.job.JobDefs.WALK_JOY;
    }

    /**
     * True when at least three quarters of the ring two blocks out from
     * {@code center} is walled up for three blocks of height.
     */
    public static boolean inPit(Level level, BlockPos center) {
        int blocked = 0;
        int total = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) < 2 && Math.abs(dz) < 2) continue;
                total++;
                boolean wall = true;
                // A column counts as wall only if all three heights are blocked. The loop stops at
                // the first passable cell.
                for (int dy = 0; dy <= 2 && wall; dy++) {
                    wall = !passable(level, cursor.m_122178_(
                            center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz));
                }
                if (wall) blocked++;
            }
        }
        // Integer form of "at least 3/4". The ring is the 5x5 square minus its inner 3x3, so 16
        // cells, and 12 walled columns are enough.
        return blocked * 4 >= total * 3;
    }

    /**
     * BFS over walking moves for any cell at >= 2 blocks above start that is
     * not itself a pit. Returns the path there without the start cell, or null
     * if none is found within 4000 cells.
     */
    @Nullable
    public static java.util.List<BlockPos> wayOut(Level level, BlockPos start) {
        if (!standable(level, start)) return null;
        Long2LongOpenHashMap from = new Long2LongOpenHashMap();
        java.util.ArrayDeque<BlockPos> queue = new java.util.ArrayDeque<>();
        from.put(start.m_121878_(), start.m_121878_());
        queue.add(start);
        // The cap counts every cell recorded in the map, including ones still queued, so the
        // search can stop with cells recorded but never expanded.
        while (!queue.isEmpty() && from.size() < 4000) {
            BlockPos cell = queue.poll();
            if (cell.m_123342_() >= start.m_123342_() + 2 && !inPit(level, cell)) {
                java.util.List<BlockPos> way = new java.util.ArrayList<>();
                // The start cell maps to itself, so following parents from the goal ends at the
                // start and leaves it out of the path. Inserting at index 0 puts the waypoints in
                // walking order, for example start, A, B, goal gives [A, B, goal].
                for (long key = cell.m_121878_(); key != start.m_121878_(); key = from.get(key)) {
                    way.add(0, BlockPos.m_122022_(key));
                }
                return way;
            }
            for (BlockPos neighbor : neighbors(level, cell)) {
                if (from.containsKey(neighbor.m_121878_())) continue;
                from.put(neighbor.m_121878_(), cell.m_121878_());
                queue.add(neighbor);
            }
        }
        return null;
    }

    /** Walk the saved waypoints out; drop the route if progress stalls. */
    private void tickRoute() {
        if (routeIndex >= route.size()) {
            Dialogue.bark(pawn, "unstuck", 600);
            stop();
            return;
        }
        BlockPos next = route.get(routeIndex);
        pawn.m_21573_().m_26573_();
        pawn.m_21566_().m_6849_(next.m_123341_() + 0.5, next.m_123342_(), next.m_123343_() + 0.5, 1.0);
        if (next.m_123342_() > pawn.m_146904_() && pawn.m_20096_()) pawn.m_21569_().m_24901_();
        double dx = pawn.m_20185_() - (next.m_123341_() + 0.5);
        double dz = pawn.m_20189_() - (next.m_123343_() + 0.5);
        // Within about 0.44 blocks horizontally (0.19 squared) and with the feet no more than 0.2
        // below the waypoint's floor.
        if (dx * dx + dz * dz < 0.19 && pawn.m_20186_() >= next.m_123342_() - 0.2) {
            routeIndex++;
            routeTicks = 0;
        } else if (++routeTicks > 80) {
            route = null; // stuck on the route itself: give it up
        }
    }

    /**
     * Flood fill over walking moves from start. Trapped when the fill runs out
     * before reaching more than 300 cells.
     */
    public static boolean isTrapped(Level level, BlockPos start) {
        // A pawn that cannot stand where it is, such as one falling or wedged in a block, is never
        // reported trapped.
        if (!standable(level, start)) return false;
        LongOpenHashSet seen = new LongOpenHashSet();
        java.util.ArrayDeque<BlockPos> queue = new java.util.ArrayDeque<>();
        seen.add(start.m_121878_());
        queue.add(start);
        while (!queue.isEmpty()) {
            BlockPos cell = queue.poll();
            for (BlockPos next : neighbors(level, cell)) {
                if (!seen.add(next.m_121878_())) continue;
                // The start is already in the set, so it counts toward the limit. Trapped means at
                // most 300 cells, start included, can be reached.
                if (seen.size() > FREE_CELLS) return false;
                queue.add(next);
            }
        }
        return true;
    }

    private static java.util.List<BlockPos> neighbors(Level level, BlockPos cell) {
        java.util.List<BlockPos> out = new java.util.ArrayList<>(6);
        // In water or on a ladder the pawn can also move straight up.
        boolean swimming = level.m_6425_(cell).m_205070_(FluidTags.f_13131_)
                || level.m_8055_(cell).m_60734_() instanceof LadderBlock;
        if (swimming && passable(level, cell.m_7494_()) && passable(level, cell.m_6630_(2))) {
            out.add(cell.m_7494_());
        }
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos next = cell.m_121945_(dir);
            if (standable(level, next)) {
                out.add(next); // level step
            } else if (passable(level, cell.m_6630_(2)) && standable(level, next.m_7494_())) {
                out.add(next.m_7494_()); // step up
            } else if (passable(level, next) && passable(level, next.m_7494_())) {
                // A drop is offered only if firm ground lies within three blocks. A longer fall,
                // or a solid cell first, gives no move.
                for (int k = 1; k <= 3; k++) { // fall down
                    BlockPos below = next.m_6625_(k);
                    if (standable(level, below)) {
                        out.add(below);
                        break;
                    }
                    if (!passable(level, below)) break;
                }
            }
        }
        return out;
    }

    /** Doors and fence gates count as open; lava and tagged blocks never do. */
    private static boolean passable(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Checked before the lava and tag tests, so a door or gate counts as passable whatever its
        // state or surroundings.
        if (state.m_60734_() instanceof DoorBlock || state.m_60734_() instanceof FenceGateBlock) return true;
        if (level.m_6425_(pos).m_205070_(FluidTags.f_13132_)) return false;
        if (state.m_204336_(BlockTags.f_13076_)) return false;
        return state.m_60812_(level, pos).m_83281_();
    }

    /** Both body cells passable, and water, a ladder or a solid non-lava floor. */
    private static boolean standable(Level level, BlockPos pos) {
        if (!passable(level, pos) || !passable(level, pos.m_7494_())) return false;
        if (level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) return true; // swim
        if (level.m_8055_(pos).m_60734_() instanceof LadderBlock) return true; // climb
        BlockState below = level.m_8055_(pos.m_7495_());
        return !below.m_60812_(level, pos.m_7495_()).m_83281_()
                && !level.m_6425_(pos.m_7495_()).m_205070_(FluidTags.f_13132_);
    }

    // === Planning ===========================================================

    @Nullable
    private Move plan() {
        Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();

        java.util.List<Direction> dirs = new java.util.ArrayList<>(Direction.Plane.HORIZONTAL.m_122557_().toList());
        BlockPos home = pawn.homePos;
        if (home != null) {
            // Ranks directions by how close the cell beside the pawn is to home.
            dirs.sort((a, b) -> Double.compare(
                    at.m_121945_(a).m_123331_(home), at.m_121945_(b).m_123331_(home)));
        }

        Move best = null;
        int bestCost = Integer.MAX_VALUE;
        // Computed once per plan, so one block in stock can justify several planned placements.
        boolean hasBlock = buildingBlockSlot() >= 0;
        for (Direction dir : dirs) {
            if (badDirs.contains(dir)) continue;
            // Every sideways move climbs one block. The target feet cell sits above the support
            // cell beside the pawn, and the cell over the pawn's head must be clear to rise.
            BlockPos support = at.m_121945_(dir); // foot support cell
            BlockPos feet = support.m_7494_();
            BlockPos head = feet.m_7494_();
            BlockPos over = at.m_6630_(2);
            // Never dig next to lava.
            if (nearLava(level, feet) || nearLava(level, head) || nearLava(level, over)) continue;

            // Clear the cell above the pawn, then the head and feet cells ahead.
            int cost = 0;
            Move first = null;
            boolean ok = true;
            // Order matters: the first blocked cell in this order becomes the move, so the
            // overhead cell is dug before anything ahead.
            for (BlockPos need : new BlockPos[] {over, head, feet}) {
                if (passable(level, need)) continue;
                if (!breakable(level, need)) {
                    ok = false;
                    break;
                }
                // A dig costs 2 and a placed block costs 1. Digging both head and feet costs 4,
                // while only placing a support costs 1.
                cost += 2;
                if (first == null) first = new Move(Kind.DIG, need);
            }
            if (!ok) continue;
            if (level.m_8055_(support).m_60812_(level, support).m_83281_()) {
                if (!hasBlock || !replaceable(level, support)) continue; // nothing to tread on
                cost += 1;
                if (first == null) first = new Move(Kind.PLACE, support);
            }
            if (first == null) first = new Move(Kind.STEP, feet);
            // Strict < keeps the earlier direction on a tie. Because of the home sort, that is the
            // one nearer home.
            if (cost < bestCost) {
                bestCost = cost;
                best = first;
            }
        }
        if (best != null) return best;

        // No way sideways: pillar up, or first dig out the block overhead.
        BlockPos over = at.m_6630_(2);
        // Pillaring needs a block to place and a jump from the ground.
        if (hasBlock && pawn.m_20096_()) {
            // The pillar is placed in the pawn's own feet cell once a jump has lifted it clear.
            if (passable(level, over)) return new Move(Kind.PILLAR, at);
            if (breakable(level, over) && !nearLava(level, over)) return new Move(Kind.DIG, over);
        }
        return null;
    }

    private static boolean nearLava(Level level, BlockPos pos) {
        // Checks all six neighbours and the cell itself.
        for (Direction dir : Direction.values()) {
            if (level.m_6425_(pos.m_121945_(dir)).m_205070_(FluidTags.f_13132_)) return true;
        }
        return level.m_6425_(pos).m_205070_(FluidTags.f_13132_);
    }

    /** Air or a block that placing a block may replace. */
    private static boolean replaceable(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || state.m_247087_();
    }

    /**
     * Whitelisted natural blocks that may be dug: never unbreakable ones, block
     * entities, or blocks next to a door, bed or block entity or holding up a
     * torch or lantern.
     */
    public static boolean breakable(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // A negative value means the block cannot be broken.
        if (state.m_60800_(level, pos) < 0f) return false;
        if (level.m_7702_(pos) != null) return false;
        boolean ok = state.m_204336_(BlockTags.f_144274_)
                || state.m_204336_(BlockTags.f_13029_)
                || state.m_204336_(BlockTags.f_13061_)
                || state.m_204336_(BlockTags.f_13062_)
                || state.m_204336_(BlockTags.f_13035_)
                || state.m_204336_(BlockTags.f_144279_)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50129_)
                || state.m_60713_(Blocks.f_220864_)
                || state.m_60713_(Blocks.f_50127_)
                || state.m_60713_(Blocks.f_50062_)
                || state.m_60713_(Blocks.f_50394_)
                || state.m_60713_(Blocks.f_50352_)
                || state.m_204336_(BlockTags.f_198156_)
                || state.m_60713_(Blocks.f_50126_)
                || state.m_60713_(Blocks.f_50354_)
                || state.m_60713_(Blocks.f_50093_)
                || state.m_60713_(Blocks.f_152481_)
                || state.m_204336_(BlockTags.f_13077_)
                || state.m_60713_(Blocks.f_50135_)
                || state.m_60713_(Blocks.f_50136_)
                || state.m_60713_(Blocks.f_152544_)
                || state.m_60713_(Blocks.f_50652_)
                || state.m_60713_(Blocks.f_50079_)
                || state.m_60713_(Blocks.f_152551_)
                || state.m_204336_(net.minecraftforge.common.Tags.Blocks.STONE)
                || state.m_204336_(net.minecraftforge.common.Tags.Blocks.SANDSTONE)
                || state.m_204336_(net.minecraftforge.common.Tags.Blocks.GRAVEL);
        if (!ok) return false;
        // Leave alone anything that would break a door, bed, block entity or
        // a torch or lantern hung off this cell.
        for (Direction dir : Direction.values()) {
            BlockPos neighbor = pos.m_121945_(dir);
            BlockState ns = level.m_8055_(neighbor);
            Block nb = ns.m_60734_();
            if (nb instanceof net.minecraft.world.level.block.DoorBlock
                    || nb instanceof net.minecraft.world.level.block.BedBlock
                    || level.m_7702_(neighbor) != null) return false;
            if ((nb instanceof net.minecraft.world.level.block.TorchBlock
                    || nb instanceof net.minecraft.world.level.block.LanternBlock)
                    && supportOf(neighbor, ns).equals(pos)) return false;
        }
        return true;
    }

    /** The cell a torch or lantern at {@code at} hangs off. */
    private static BlockPos supportOf(BlockPos at, BlockState state) {
        if (state.m_61138_(net.minecraft.world.level.block.WallTorchBlock.f_58119_)
                && state.m_60734_() instanceof net.minecraft.world.level.block.TorchBlock) {
            // A wall torch hangs off the cell opposite its facing. A hanging lantern hangs from
            // above. Anything else rests on the cell below.
            return at.m_121945_(state.m_61143_(net.minecraft.world.level.block.WallTorchBlock.f_58119_).m_122424_());
        }
        if (state.m_60734_() instanceof net.minecraft.world.level.block.LanternBlock
                && state.m_61143_(net.minecraft.world.level.block.LanternBlock.f_153459_)) {
            return at.m_7494_();
        }
        return at.m_7495_();
    }

    // === Execution ==========================================================

    private void tickMove() {
        Move current = move;
        Level level = pawn.m_9236_();
        moveTicks++;
        switch (current.kind) {
            case DIG -> {
                // Something else may have cleared the cell. Finish without breaking anything.
                if (passable(level, current.pos)) {
                    finishMove();
                    return;
                }
                pawn.m_21563_().m_24964_(net.minecraft.world.phys.Vec3.m_82512_(current.pos));
                // The arm swings every 5 ticks while digging.
                if (moveTicks % 5 == 0) pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                level.m_6801_(pawn.m_19879_() + 2, current.pos,
                        Math.min(9, (moveTicks * 10) / Math.max(1, moveTime)));
                if (moveTicks >= moveTime) {
                    dig(current.pos);
                    finishMove();
                }
            }
            case PLACE -> {
                pawn.m_21563_().m_24964_(net.minecraft.world.phys.Vec3.m_82512_(current.pos));
                if (moveTicks >= 6) {
                    placeBlock(current.pos);
                    finishMove();
                }
            }
            case STEP -> {
                pawn.m_21566_().m_6849_(current.pos.m_123341_() + 0.5, current.pos.m_123342_(),
                        current.pos.m_123343_() + 0.5, 1.0);
                if (pawn.m_20096_() && moveTicks % 10 == 1) pawn.m_21569_().m_24901_(); // jump up steps
                if (pawn.m_20183_().equals(current.pos)
                        || (pawn.m_20186_() >= current.pos.m_123342_() && pawn.m_20096_()
                                && pawn.m_20182_().m_82557_(net.minecraft.world.phys.Vec3.m_82539_(current.pos)) < 0.5)) {
                    finishMove();
                } else if (moveTicks > 50) {
                    // dirTo uses the pawn's current cell, so a partial step still maps to one
                    // axis. On equal offsets the x axis wins.
                    badDirs.add(dirTo(current.pos)); // dead-ended step: never retry it
                    finishMove();
                }
            }
            case PILLAR -> {
                BlockPos base = current.pos;
                pawn.m_21573_().m_26573_();
                if (moveTicks == 1) {
                    pillarPlaced = false;
                    pawn.m_21569_().m_24901_();
                }
                // Place the block once the feet are above the base.
                if (!pillarPlaced && pawn.m_20186_() >= base.m_123342_() + 1.0
                        && replaceable(level, base)) {
                    placeBlock(base);
                    pillarPlaced = true;
                }
                // The 30-tick limit ends a jump that never got high enough. plan() then runs again
                // on the next tick.
                if ((pillarPlaced && pawn.m_20096_()) || moveTicks > 30) finishMove();
            }
        }
    }

    private Direction dirTo(BlockPos target) {
        BlockPos at = pawn.m_20183_();
        int dx = target.m_123341_() - at.m_123341_();
        int dz = target.m_123343_() - at.m_123343_();
        if (Math.abs(dx) >= Math.abs(dz)) return dx >= 0 ? Direction.EAST : Direction.WEST;
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private void finishMove() {
        if (move != null && move.kind == Kind.DIG) {
            // Same id and position as in tickMove, with -1, clearing the progress of a finished or
            // abandoned dig.
            pawn.m_9236_().m_6801_(pawn.m_19879_() + 2, move.pos, -1);
        }
        move = null;
    }

    // === Digging ============================================================

    private int breakTime(BlockPos pos) {
        // The tool is taken first, so the break time reflects it.
        com.peldavik.rimcraft.work.Dig.takeTool(pawn, pawn.m_9236_().m_8055_(pos));
        // Never under 6 ticks, even for instant blocks.
        return Math.max(6, com.peldavik.rimcraft.work.Dig.breakTicks(pawn, pos, 1.0f));
    }

    private void dig(BlockPos pos) {
        com.peldavik.rimcraft.work.Dig.breakBlock(pawn, pos);
    }

    // === Block placement ====================================================

    /** Slot of a full, non-falling block without a block entity to build
        with, or -1. Stone-like blocks are taken at once; otherwise the first
        usable slot wins. */
    private int buildingBlockSlot() {
        int best = -1;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack stack = pawn.inventory.m_8020_(i);
            if (!(stack.m_41720_() instanceof net.minecraft.world.item.BlockItem item)) continue;
            Block block = item.m_40614_();
            BlockState state = block.m_49966_();
            if (block instanceof net.minecraft.world.level.block.FallingBlock) continue;
            if (state.m_155947_()) continue; // block entities
            // The full-shape test is made at the origin, not at the target cell.
            if (!state.m_60838_(pawn.m_9236_(), BlockPos.f_121853_)) continue;
            // Stone-like blocks win at once. Otherwise the first usable slot is kept.
            if (state.m_204336_(BlockTags.f_144274_)
                    || block == Blocks.f_50652_ || block == Blocks.f_152551_
                    || block == Blocks.f_50134_) return i;
            if (best < 0) best = i;
        }
        return best;
    }

    private void placeBlock(BlockPos pos) {
        int slot = buildingBlockSlot();
        // With no block left, nothing is placed, but the move still finishes and the next plan
        // re-evaluates.
        if (slot < 0) return;
        ItemStack stack = pawn.inventory.m_8020_(slot);
        if (!(stack.m_41720_() instanceof net.minecraft.world.item.BlockItem item)) return;
        BlockState state = item.m_40614_().m_49966_();
        Level level = pawn.m_9236_();
        level.m_7731_(pos, state, 3);
        net.minecraft.world.level.block.SoundType sound = state.getSoundType(level, pos, pawn);
        level.m_5594_(null, pos, sound.m_56777_(), net.minecraft.sounds.SoundSource.NEUTRAL,
                1.0f, 0.9f);
        pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        // Exactly one item is used per placement.
        stack.m_41774_(1);
        pawn.inventory.m_6596_();
    }
}
