// Stand-in for net.minecraftforge.common.capabilities.Capability: a named kind of interface that blocks, entities and items may expose.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
	private final String name;

	public Capability(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Capability[" + name + "]";
	}
}
