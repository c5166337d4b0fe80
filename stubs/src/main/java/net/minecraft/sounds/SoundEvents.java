// Stand-in for net.minecraft.sounds.SoundEvents: the vanilla sounds the mod plays, each named by its field (sounds are inert).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
	private SoundEvents() {}

	/**
	 * Most events here use their field name as the sound path rather than the game's sound id, so
	 * their locations differ from the real ones.
	 */
	public static final SoundEvent f_11678_ = event("f_11678_");
	public static final SoundEvent f_11687_ = event("f_11687_");
	public static final SoundEvent f_11700_ = event("f_11700_");
	public static final SoundEvent f_11713_ = event("f_11713_");
	public static final SoundEvent f_11724_ = event("f_11724_");
	public static final SoundEvent f_11725_ = event("f_11725_");
	public static final SoundEvent f_11747_ = event("f_11747_");
	public static final SoundEvent f_11749_ = event("f_11749_");
	public static final SoundEvent f_11769_ = event("f_11769_");
	public static final SoundEvent f_11770_ = event("f_11770_");
	public static final SoundEvent f_11772_ = event("f_11772_");
	public static final SoundEvent f_11778_ = event("f_11778_");
	public static final SoundEvent f_11781_ = event("f_11781_");
	public static final SoundEvent f_11784_ = event("f_11784_");
	public static final SoundEvent f_11839_ = event("f_11839_");
	public static final SoundEvent f_11907_ = event("f_11907_");
	public static final SoundEvent f_11911_ = event("f_11911_");
	public static final SoundEvent f_11912_ = event("f_11912_");
	public static final SoundEvent f_11937_ = event("f_11937_");
	public static final SoundEvent f_11939_ = event("f_11939_");
	public static final SoundEvent f_11941_ = event("f_11941_");
	public static final SoundEvent f_11955_ = event("f_11955_");
	public static final SoundEvent f_11991_ = event("f_11991_");
	public static final SoundEvent f_12019_ = event("f_12019_");
	public static final SoundEvent f_12279_ = event("f_12279_");
	public static final SoundEvent f_12321_ = event("f_12321_");
	public static final SoundEvent f_12346_ = event("f_12346_");
	public static final SoundEvent f_12447_ = event("f_12447_");
	public static final SoundEvent f_12472_ = event("f_12472_");
	public static final SoundEvent f_12473_ = event("f_12473_");
	public static final SoundEvent f_12474_ = event("f_12474_");
	public static final SoundEvent f_12482_ = event("f_12482_");
	public static final SoundEvent f_12483_ = event("f_12483_");
	public static final SoundEvent f_12569_ = event("f_12569_");
	public static final SoundEvent f_12574_ = event("f_12574_");
	public static final SoundEvent f_12628_ = event("f_12628_");
	public static final SoundEvent f_12629_ = event("f_12629_");
	public static final SoundEvent f_12630_ = event("f_12630_");
	public static final SoundEvent f_12634_ = event("f_12634_");
	public static final SoundEvent f_12635_ = event("f_12635_");
	public static final SoundEvent f_12642_ = event("f_12642_");
	public static final SoundEvent f_144073_ = event("f_144073_");
	public static final SoundEvent f_144243_ = event("f_144243_");
	public static final SoundEvent BLAZE_SHOOT = event("entity.blaze.shoot");
	public static final SoundEvent BREWING_STAND_BREW = event("block.brewing_stand.brew");
	public static final Holder.Reference<SoundEvent> f_12210_ = holder("f_12210_");
	public static final Holder.Reference<SoundEvent> f_12490_ = holder("block.note_block.pling");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_PLING = f_12490_;

	private static SoundEvent event(String name) {
		return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
	}

	private static Holder.Reference<SoundEvent> holder(String name) {
		return new Holder.Reference<>(event(name));
	}
}
