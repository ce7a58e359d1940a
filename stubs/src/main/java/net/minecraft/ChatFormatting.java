// Stand-in for Minecraft's ChatFormatting: named text colours and styles.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
	DARK_AQUA(0x00AAAA),
	GRAY(0xAAAAAA),
	GREEN(0x55FF55),
	AQUA(0x55FFFF),
	RED(0xFF5555),
	YELLOW(0xFFFF55),
	WHITE(0xFFFFFF),
	GOLD(0xFFAA00),
	BOLD(null),
	ITALIC(null);

	private final Integer color;

	ChatFormatting(Integer color) {
		this.color = color;
	}

	/** The RGB colour, or null for a style such as BOLD. */
	public Integer getColor() {
		return color;
	}

	public boolean isColor() {
		return color != null;
	}

	public String getName() {
		return name().toLowerCase(Locale.ROOT);
	}
}
