// Stand-in for net.minecraft.sounds.SoundSource: the volume category of a sound (sounds are inert).
package net.minecraft.sounds;

public enum SoundSource {
	MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
