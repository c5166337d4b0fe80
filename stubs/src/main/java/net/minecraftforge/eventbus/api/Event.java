// Stand-in for net.minecraftforge.eventbus.api.Event: base of all bus events, with cancel flag.
package net.minecraftforge.eventbus.api;

public class Event {
	/**
	 * No result field, unlike Forge.
	 */
	public enum Result { DENY, DEFAULT, ALLOW }

	private boolean canceled;

	public boolean isCancelable() {
		return getClass().isAnnotationPresent(Cancelable.class);
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean cancel) {
		if (!isCancelable()) throw new UnsupportedOperationException("Attempted to cancel a non-cancelable event " + getClass().getName());
		canceled = cancel;
	}
}
