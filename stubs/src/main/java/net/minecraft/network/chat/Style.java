// Stand-in for Minecraft's Style: how a piece of chat looks and what clicking it does. Nothing is drawn, so only the click event (printed with the chat line) is kept; colour, bold, italic and hover are taken and dropped.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
	public static final Style EMPTY = new Style(null);

	private final ClickEvent clickEvent;

	private Style(ClickEvent clickEvent) {
		this.clickEvent = clickEvent;
	}

	public ClickEvent getClickEvent() {
		return clickEvent;
	}

	public Style withColor(ChatFormatting format) {
		return this;
	}

	public Style withColor(int rgb) {
		return this;
	}

	public Style withBold(Boolean bold) {
		return this;
	}

	public Style withClickEvent(ClickEvent clickEvent) {
		return new Style(clickEvent);
	}

	public Style withHoverEvent(HoverEvent hoverEvent) {
		return this;
	}

	public Style applyFormat(ChatFormatting format) {
		return this;
	}
}
