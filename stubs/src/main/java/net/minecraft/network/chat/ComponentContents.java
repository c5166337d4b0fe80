// Stand-in for net.minecraft.network.chat.ComponentContents: the own text of a component, before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
	/** EMPTY */
	ComponentContents f_237124_ = () -> "";

	/** The text, resolved through the language for translations. */
	String resolve();
}
