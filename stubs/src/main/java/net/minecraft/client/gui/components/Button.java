// Stand-in for Minecraft's Button: a button that runs its OnPress action.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractButton {
	protected static final CreateNarration DEFAULT_NARRATION = Supplier::get;
	protected final OnPress onPress;

	/**
	 * The createNarration argument is dropped; Minecraft's Button keeps it to build the button's
	 * narration message.
	 */
	protected Button(int x, int y, int width, int height, Component message, OnPress onPress,
			CreateNarration createNarration) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	@Override
	public void onPress() {
		onPress.onPress(this);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		defaultButtonNarrationText(output);
	}

	@FunctionalInterface
	public interface OnPress {
		void onPress(Button button);
	}

	@FunctionalInterface
	public interface CreateNarration {
		MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultMessage);
	}
}
