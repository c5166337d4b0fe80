// Stand-in for net.minecraft.world.entity.ai.attributes.Attribute: a numeric trait of living entities with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
	private final double defaultValue;
	private final String descriptionId;

	protected Attribute(String descriptionId, double defaultValue) {
		this.defaultValue = defaultValue;
		this.descriptionId = descriptionId;
	}

	/** getDefaultValue */
	public double m_22082_() { return defaultValue; }

	/** sanitizeValue */
	public double m_6740_(double value) { return value; }

	/** getDescriptionId */
	public String m_22087_() { return descriptionId; }
}
