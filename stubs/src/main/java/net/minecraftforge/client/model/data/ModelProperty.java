// Stand-in for net.minecraftforge.client.model.data.ModelProperty: a typed key into ModelData.
package net.minecraftforge.client.model.data;

/**
 * No value test, unlike Forge's optional predicate that ModelData.Builder.with checks.
 */
public class ModelProperty<T> {
}
