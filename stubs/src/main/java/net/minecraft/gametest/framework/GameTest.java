// Stand-in for net.minecraft.gametest.framework.GameTest: marks a game test method (template, timeout in ticks, batch).
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
	/** timeoutTicks */
	int m_177042_() default 100;

	/** batch */
	String m_177043_() default "defaultBatch";

	/** template */
	String m_177046_() default "";
}
