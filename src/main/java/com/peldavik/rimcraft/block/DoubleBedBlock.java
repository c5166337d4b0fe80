/*
 * Builds a four-cell double bed on top of the vanilla bed block, adding a RIGHT flag so each cell
 * knows whether it is in the left or right pair. m_5573_ checks that the three extra cells are
 * free and returns the left foot state. m_6402_ then lets the vanilla bed place the left head, and
 * placeRest fills in the right pair and copies the item's look onto every cell. cells() maps any
 * cell to all four positions, and m_5707_ and m_6810_ use it to clear the whole bed. Only the left
 * head drops an item.
 */
package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.item.FurnitureItem;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.HitResult;

/**
 * A double bed: two bed halves side by side, four cells in all, each
 * holding a furniture block entity. The item places all four cells.
 */
public class DoubleBedBlock extends BedBlock {

    /** Whether this cell belongs to the right-hand pair. */
    public static final BooleanProperty RIGHT = BooleanProperty.m_61465_("right");

    public DoubleBedBlock(BlockBehaviour.Properties props) {
        super(DyeColor.WHITE, props);
        m_49959_(m_49966_().m_61124_(RIGHT, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder); // FACING, PART, OCCUPIED
        // RIGHT must be added here, because setting a property that is not in the state definition
        // throws, so the constructor's default-state line would fail.
        builder.m_61104_(RIGHT);
    }

    /** The matching cell on the other side of the bed. */
    public static BlockPos otherSide(BlockPos pos, BlockState state) {
        Direction facing = state.m_61143_(f_54117_);
        // A left cell steps clockwise and a right cell counter-clockwise. Facing north, the left
        // cell at x=0 pairs with x=1 to the east, and the other way round.
        return pos.m_121945_(state.m_61143_(RIGHT) ? facing.m_122428_() : facing.m_122427_());
    }

    /** Every cell the bed occupies, whichever one the state belongs to. */
    public static BlockPos[] cells(BlockPos pos, BlockState state) {
        Direction facing = state.m_61143_(f_54117_);
        // Worked example facing north with the left foot at (0,64,0). From the right head
        // (1,64,-1), foot is one step south, (1,64,0). Stepping west gives leftFoot (0,64,0), and
        // rightFoot is (1,64,0).
        BlockPos foot = state.m_61143_(f_49440_) == BedPart.FOOT ? pos : pos.m_121945_(facing.m_122424_());
        BlockPos leftFoot = state.m_61143_(RIGHT) ? foot.m_121945_(facing.m_122428_()) : foot;
        BlockPos rightFoot = leftFoot.m_121945_(facing.m_122427_());
        // The order is left foot, left head, right foot, right head; m_5707_ and m_6810_ rely on
        // index 1 being the left head.
        return new BlockPos[]{leftFoot, leftFoot.m_121945_(facing), rightFoot, rightFoot.m_121945_(facing)};
    }

    @Override
    public @Nullable BlockState m_5573_(BlockPlaceContext ctx) {
        // The player's horizontal facing becomes the bed's facing, and the clicked position
        // becomes the left foot.
        Direction facing = ctx.m_8125_();
        BlockPos foot = ctx.m_8083_();
        Level level = ctx.m_43725_();
        // all other cells must be free
        for (BlockPos cell : new BlockPos[]{
                foot.m_121945_(facing),
                foot.m_121945_(facing.m_122427_()),
                foot.m_121945_(facing).m_121945_(facing.m_122427_())}) {
            // Facing north at (0,64,0), the cells checked are (0,64,-1), (1,64,0) and (1,64,-1).
            // Any one outside the world border or not replaceable cancels placement.
            if (!level.m_6857_().m_61937_(cell) || !level.m_8055_(cell).m_60629_(ctx)) return null;
        }
        return m_49966_().m_61124_(f_54117_, facing).m_61124_(f_49440_, BedPart.FOOT).m_61124_(RIGHT, false);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
            @Nullable LivingEntity by, ItemStack stack) {
        super.m_6402_(level, pos, state, by, stack); // places the left head
        // The other cells and block-entity data are set only on the server.
        if (level.f_46443_) return;
        placeRest(level, pos, state, stack);
    }

    /** Places the right half (and the left head if missing) and copies
     *  the item's look onto every cell. */
    public void placeRest(Level level, BlockPos foot, BlockState state, ItemStack stack) {
        // Expects foot to be the left foot and state its left-foot state, as m_5573_ returns; the
        // right foot is derived one step clockwise of it.
        Direction facing = state.m_61143_(f_54117_);
        BlockState left = state.m_61124_(RIGHT, false);
        BlockState right = state.m_61124_(RIGHT, true);
        BlockPos rightFoot = foot.m_121945_(facing.m_122427_());
        // The left head is placed only when it is not already there, because the super call in
        // m_6402_ may already have placed it.
        if (!level.m_8055_(foot.m_121945_(facing)).m_60713_(this)) {
            level.m_7731_(foot.m_121945_(facing), left.m_61124_(f_49440_, BedPart.HEAD), 3);
        }
        level.m_7731_(rightFoot, right.m_61124_(f_49440_, BedPart.FOOT), 3);
        level.m_7731_(rightFoot.m_121945_(facing), right.m_61124_(f_49440_, BedPart.HEAD), 3);
        // Each of the four cells gets the stack's look; a cell without a FurnitureBlockEntity is
        // skipped.
        for (BlockPos cell : cells(foot, state)) {
            if (level.m_7702_(cell) instanceof FurnitureBlockEntity furniture) {
                furniture.setFrom(stack);
            }
        }
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FurnitureBlockEntity(pos, state);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level,
            BlockPos pos, Player player) {
        // Pick-block returns the furniture item carrying this cell's material and wool, or a plain
        // stack when the item or block entity does not match.
        if (m_5456_() instanceof FurnitureItem item && level.m_7702_(pos) instanceof FurnitureLook look) {
            return item.of(look.material(), look.wool());
        }
        return new ItemStack(this);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // In creative, the left head goes first, so the other cells are removed without drops.
        if (!level.f_46443_ && player.m_7500_()) {
            BlockPos head = cells(pos, state)[1];
            if (!head.equals(pos) && level.m_8055_(head).m_60713_(this)) {
                // Flag 35 is 3 plus 32, which suppresses drops. Clearing the left head runs its
                // m_6810_, where the left head is the removed cell, so the remaining cells are
                // cleared silently instead of the left head breaking with drops.
                level.m_7731_(head, Blocks.f_50016_.m_49966_(), 35);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Removing one cell removes the rest of the bed.
        if (!state.m_60713_(next.m_60734_()) && !level.f_46443_) {
            BlockPos[] c = cells(pos, state);
            for (int i = 0; i < c.length; i++) {
                // Cells already gone or replaced are skipped, so a chain of removals triggered
                // from another cell does not act twice.
                if (c[i].equals(pos) || !level.m_8055_(c[i]).m_60713_(this)) continue;
                // Only the left head breaks with drops, when some other cell is removed. Its own
                // m_6810_ then clears the cells still standing.
                if (i == 1 && (state.m_61143_(f_49440_) != BedPart.HEAD
                        || state.m_61143_(RIGHT))) {
                    // the left head cell breaks with drops
                    level.m_46961_(c[i], true);
                } else {
                    // The other cells vanish without drops through flag 35.
                    level.m_7731_(c[i], Blocks.f_50016_.m_49966_(), 35);
                }
            }
        }
        super.m_6810_(state, level, pos, next, moved);
    }
}
