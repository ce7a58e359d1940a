// Stand-in for Minecraft's Font: measures text with a fixed width per character and wraps it by width; draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
	/** Host: every character is this many pixels wide. */
	public static final int CHAR_WIDTH = 6;

	public int width(String text) {
		return text == null ? 0 : length(text) * CHAR_WIDTH;
	}

	public int width(FormattedText text) {
		return width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		return width(text.getString());
	}

	/** The longest start of the text that fits in maxWidth. */
	public String plainSubstrByWidth(String text, int maxWidth) {
		int chars = Math.max(0, maxWidth / CHAR_WIDTH);
		return chars >= length(text) ? text : text.substring(0, text.offsetByCodePoints(0, chars));
	}

	/** Lines of at most maxWidth: breaks at line feeds and between words, and inside a word too long for a line. */
	public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
		int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (String paragraph : text.getString().split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ", -1)) {
				String candidate = line.isEmpty() ? word : line + " " + word;
				if (length(candidate) <= perLine) {
					line.setLength(0);
					line.append(candidate);
					continue;
				}
				if (!line.isEmpty()) lines.add(line(line.toString()));
				line.setLength(0);
				while (length(word) > perLine) {
					int cut = word.offsetByCodePoints(0, perLine);
					lines.add(line(word.substring(0, cut)));
					word = word.substring(cut);
				}
				line.append(word);
			}
			lines.add(line(line.toString()));
		}
		return lines;
	}

	public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
			MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
		return (int) x + width(text);
	}

	private static int length(String text) {
		return text.codePointCount(0, text.length());
	}

	private static FormattedCharSequence line(String text) {
		return FormattedCharSequence.forward(text, Style.EMPTY);
	}

	public enum DisplayMode {
		NORMAL,
		SEE_THROUGH,
		POLYGON_OFFSET
	}
}
