// Stand-in for Minecraft's AbstractButton: a widget pressed by a left click, or by Enter/Space while focused.
package net.minecraft.client.gui.components;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Only Enter, Space and keypad Enter press the button; this stub also requires focus, while
 * Minecraft leaves routing keys to the focused widget to the screen.
 */
public abstract class AbstractButton extends AbstractWidget {
	public AbstractButton(int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
	}

	public abstract void onPress();

	@Override
	public void onClick(double mouseX, double mouseY) {
		onPress();
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!active || !visible || !isFocused()) return false;
		if (keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_SPACE && keyCode != GLFW.GLFW_KEY_KP_ENTER)
			return false;
		playDownSound(Minecraft.getInstance().getSoundManager());
		onPress();
		return true;
	}

	@Override
	protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Only the label is drawn; Minecraft's AbstractButton also draws the button's background
		// sprite.
		graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2,
				getY() + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
	}
}
