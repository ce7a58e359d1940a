// Stand-in for Minecraft's Component: chat/GUI text made of its own contents, a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
	Style getStyle();

	ComponentContents getContents();

	List<Component> getSiblings();

	/** The whole text: own contents (translated through Language) then each sibling's. */
	@Override
	default String getString() {
		StringBuilder out = new StringBuilder(getContents().resolve());
		for (Component sibling : getSiblings()) out.append(sibling.getString());
		return out.toString();
	}

	default MutableComponent copy() {
		return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle());
	}

	static MutableComponent empty() {
		return MutableComponent.create(PlainTextContents.EMPTY);
	}

	static MutableComponent literal(String text) {
		return MutableComponent.create(new PlainTextContents(text));
	}

	static MutableComponent translatable(String key) {
		return MutableComponent.create(new TranslatableContents(key, new Object[0]));
	}

	static MutableComponent translatable(String key, Object... args) {
		return MutableComponent.create(new TranslatableContents(key, args));
	}
}
