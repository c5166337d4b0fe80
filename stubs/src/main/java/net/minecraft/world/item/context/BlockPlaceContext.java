// Stand-in for net.minecraft.world.item.context.BlockPlaceContext: where a block item would go: the clicked block if replaceable, else the cell against the face.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
	private final BlockPos relativePos;
	private final boolean replaceClicked;

	public BlockPlaceContext(UseOnContext context) {
		this(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
	}

	public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
		super(level, player, hand, stack, hit);
		// During this call the clicked position reads null here, since relativePos is not yet set;
		// vanilla sets the adjacent cell first, so it reads that.
		this.replaceClicked = level.m_8055_(hit.m_82425_()).m_60629_(this);
		this.relativePos = replaceClicked ? hit.m_82425_() : hit.m_82425_().m_121945_(hit.m_82434_());
	}

	@Override
	public BlockPos m_8083_() {
		return relativePos;
	}

	/** canPlace */
	public boolean m_7059_() {
		return replaceClicked || m_43725_().m_8055_(m_8083_()).m_60629_(this);
	}
}
