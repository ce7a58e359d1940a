// Stand-in for Minecraft's Style: colour, bold/italic and click/hover events of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
	public static final Style EMPTY = new Style(null, null, null, null, null);

	private final TextColor color;
	private final Boolean bold;
	private final Boolean italic;
	private final ClickEvent clickEvent;
	private final HoverEvent hoverEvent;

	private Style(TextColor color, Boolean bold, Boolean italic, ClickEvent clickEvent, HoverEvent hoverEvent) {
		this.color = color;
		this.bold = bold;
		this.italic = italic;
		this.clickEvent = clickEvent;
		this.hoverEvent = hoverEvent;
	}

	public TextColor getColor() {
		return color;
	}

	public ClickEvent getClickEvent() {
		return clickEvent;
	}

	public Style withColor(TextColor color) {
		return new Style(color, bold, italic, clickEvent, hoverEvent);
	}

	public Style withColor(ChatFormatting format) {
		return withColor(format != null && format.isColor() ? TextColor.fromRgb(format.getColor()) : null);
	}

	public Style withColor(int rgb) {
		return withColor(TextColor.fromRgb(rgb));
	}

	public Style withBold(Boolean bold) {
		return new Style(color, bold, italic, clickEvent, hoverEvent);
	}

	public Style withClickEvent(ClickEvent clickEvent) {
		return new Style(color, bold, italic, clickEvent, hoverEvent);
	}

	public Style withHoverEvent(HoverEvent hoverEvent) {
		return new Style(color, bold, italic, clickEvent, hoverEvent);
	}

	/** A colour sets the colour; BOLD / ITALIC switch that style on. */
	public Style applyFormat(ChatFormatting format) {
		return switch (format) {
			case BOLD -> withBold(true);
			case ITALIC -> new Style(color, bold, true, clickEvent, hoverEvent);
			default -> withColor(format);
		};
	}
}
