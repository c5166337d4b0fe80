// Stand-in for net.minecraftforge.gametest.GameTestHolder: marks a class of game tests of a mod.
package net.minecraftforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GameTestHolder {
	/** The mod id, the namespace of the test templates. */
	String value() default "minecraft";
}
