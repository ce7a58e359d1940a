// Stand-in for Minecraft's FormattedCharSequence: one line of styled text as Font.split hands it out.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
	/** Host: the plain text of the line. */
	String getString();

	static FormattedCharSequence forward(String text, Style style) {
		return () -> text;
	}
}
