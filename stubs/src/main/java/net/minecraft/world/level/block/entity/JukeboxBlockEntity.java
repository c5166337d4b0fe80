// Stand-in for net.minecraft.world.level.block.entity.JukeboxBlockEntity: holds one disc and plays it for a while.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
	/**
	 * Every disc plays for this fixed 3600 ticks (180 seconds), while the game uses each record's
	 * own length.
	 */
	private static final int SONG_TICKS = 20 * 180;
	private ItemStack record = ItemStack.f_41583_;
	private int playedTicks;
	private boolean playing;

	public JukeboxBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.JUKEBOX, pos, state);
	}

	/** playRecordTick: the song ends after its length. */
	public static void m_273132_(Level level, BlockPos pos, BlockState state, JukeboxBlockEntity be) {
		if (be.playing && ++be.playedTicks >= SONG_TICKS) {
			be.playing = false;
			be.m_6596_();
		}
	}

	/** isRecordPlaying */
	public boolean m_272025_() {
		return playing && !record.m_41619_();
	}

	/** getFirstItem: the disc. */
	public ItemStack m_272036_() {
		return record;
	}

	/** setFirstItem: puts in a disc and starts playing it (or takes it out when empty). */
	public void m_272287_(ItemStack stack) {
		record = stack;
		playing = !stack.m_41619_();
		playedTicks = 0;
		if (f_58857_ != null) {
			BlockState st = f_58857_.m_8055_(f_58858_);
			if (st.m_61138_(JukeboxBlock.f_54254_)) f_58857_.m_7731_(f_58858_, st.m_61124_(JukeboxBlock.f_54254_, playing), 2);
		}
		m_6596_();
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		record = tag.m_128441_("RecordItem") ? ItemStack.m_41712_(tag.m_128469_("RecordItem")) : ItemStack.f_41583_;
		playing = tag.m_128471_("IsPlaying");
		playedTicks = tag.m_128451_("TicksPlayed");
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		if (!record.m_41619_()) tag.m_128365_("RecordItem", record.m_41739_(new CompoundTag()));
		tag.m_128379_("IsPlaying", playing);
		tag.m_128405_("TicksPlayed", playedTicks);
	}
}
