// Stand-in for net.minecraft.network.chat.contents.TranslatableContents: a language key with its arguments.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
	private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(]*\\d*(?:\\.\\d+)?)([A-Za-z%])");
	private final String key;
	@Nullable
	private final String fallback;
	private final Object[] args;

	public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
		this.key = key;
		this.fallback = fallback;
		this.args = args;
	}

	/** getKey */
	public String m_237508_() {
		return key;
	}

	/** getFallback */
	@Nullable
	public String m_264577_() {
		return fallback;
	}

	/** getArgs */
	public Object[] m_237523_() {
		return args;
	}

	/** The translated text with %s, %d, %1$s ... filled from the arguments; a bad format shows as is. */
	@Override
	public String resolve() {
		Language lang = Language.m_128107_();
		String format = fallback == null ? lang.m_6834_(key) : lang.m_118919_(key, fallback);
		Matcher m = FORMAT.matcher(format);
		StringBuilder out = new StringBuilder();
		int next = 0;
		int last = 0;
		while (m.find()) {
			out.append(format, last, m.start());
			last = m.end();
			String conversion = m.group(3);
			if (conversion.equals("%")) {
				out.append('%');
				continue;
			}
			int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
			// Minecraft treats an index past the arguments as a bad format and shows the whole
			// string unformatted; here only this token stays as written.
			if (index < 0 || index >= args.length) {
				out.append(m.group());
				continue;
			}
			out.append(argText(args[index], m.group(2), conversion));
		}
		return out.append(format.substring(last)).toString();
	}

	private static String argText(Object arg, String flags, String conversion) {
		if (arg instanceof Component c) return c.getString();
		// Minecraft accepts only %s and %% and leaves a string with any other conversion
		// unformatted, while this stub formats numbers.
		if (arg instanceof Number && "dfxXeEgG".contains(conversion)) {
			try {
				return String.format(Locale.ROOT, "%" + flags + conversion, arg);
			} catch (IllegalFormatException e) {
				return String.valueOf(arg);
			}
		}
		return String.valueOf(arg);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TranslatableContents t && t.key.equals(key) && Objects.equals(t.fallback, fallback)
				&& Arrays.equals(t.args, args);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, fallback, Arrays.hashCode(args));
	}
}
