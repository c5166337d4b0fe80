// Stand-in for net.minecraft.client.gui.narration.NarratedElementType: the kind of a narrated text.
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE }
