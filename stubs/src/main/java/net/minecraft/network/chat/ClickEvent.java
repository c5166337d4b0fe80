// Stand-in for net.minecraft.network.chat.ClickEvent: what clicking a chat text does.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
	public enum Action {
		/**
		 * Lacks OPEN_FILE and CHANGE_PAGE, which Minecraft's ClickEvent.Action also defines.
		 */
		OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD
	}
}
