// Stand-in for net.minecraft.client.gui.narration.NarrationElementOutput: collects what a narrator would read for a widget.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
	/** add */
	void m_169146_(NarratedElementType type, Component text);
}
