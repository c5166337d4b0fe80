// Stand-in for net.minecraft.client.gui.Font: plain text metrics (every character 6 px wide, lines 9 px high) and word wrap; drawing is inert.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
	private static final int CHAR_WIDTH = 6;
	/** lineHeight */
	public final int f_92710_ = 9;

	public enum DisplayMode { NORMAL, SEE_THROUGH }

	/** The plain characters of a formatted sequence. */
	static String plain(FormattedCharSequence seq) {
		StringBuilder sb = new StringBuilder();
		seq.m_13731_((index, style, codePoint) -> {
			sb.appendCodePoint(codePoint);
			return true;
		});
		return sb.toString();
	}

	/** width */
	public int m_92895_(String s) {
		return s == null ? 0 : s.codePointCount(0, s.length()) * CHAR_WIDTH;
	}

	/** width */
	public int m_92852_(FormattedText text) {
		return m_92895_(text.getString());
	}

	/** width */
	public int m_92724_(FormattedCharSequence seq) {
		return m_92895_(plain(seq));
	}

	/** plainSubstrByWidth: the longest head of the text that fits the width. */
	public String m_92834_(String s, int width) {
		int n = Math.max(0, width / CHAR_WIDTH);
		return s.codePointCount(0, s.length()) <= n ? s : s.substring(0, s.offsetByCodePoints(0, n));
	}

	/** substrByWidth */
	public FormattedText m_92854_(FormattedText text, int width) {
		return FormattedText.m_130775_(m_92834_(text.getString(), width));
	}

	/** split: word-wraps the text into lines no wider than the width; line breaks start new lines. */
	public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
		List<FormattedCharSequence> out = new ArrayList<>();
		String all = text.getString();
		if (all.isEmpty()) return out;
		int max = Math.max(1, width / CHAR_WIDTH);
		for (String para : all.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : para.split(" ", -1)) {
				while (word.length() > max) {
					if (line.length() > 0) {
						out.add(line(line.toString()));
						line.setLength(0);
					}
					out.add(line(word.substring(0, max)));
					word = word.substring(max);
				}
				if (line.length() > 0 && line.length() + 1 + word.length() > max) {
					out.add(line(line.toString()));
					line.setLength(0);
				} else if (line.length() > 0) {
					line.append(' ');
				}
				line.append(word);
			}
			out.add(line(line.toString()));
		}
		return out;
	}

	private static FormattedCharSequence line(String s) {
		return FormattedCharSequence.m_13714_(s.stripTrailing(), Style.f_131099_);
	}

	/** drawInBatch: inert; returns the x where the text ends. */
	public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix,
			MultiBufferSource buffers, DisplayMode mode, int background, int light) {
		return (int) x + m_92852_(text);
	}

	/** drawInBatch: inert; returns the x where the text ends. */
	public int m_272191_(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f matrix,
			MultiBufferSource buffers, DisplayMode mode, int background, int light) {
		return (int) x + m_92724_(text);
	}
}
