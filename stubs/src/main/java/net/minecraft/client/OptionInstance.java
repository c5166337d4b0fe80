// Stand-in for net.minecraft.client.OptionInstance: one game option holding a value.
package net.minecraft.client;

public class OptionInstance<T> {
	private final T value;

	public OptionInstance(T value) {
		this.value = value;
	}

	/** get */
	public T m_231551_() {
		return value;
	}
}
