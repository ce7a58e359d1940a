// Stand-in for Minecraft's Options: the default controls and the few settings used.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

import net.minecraft.sounds.SoundSource;

public class Options {
	public final KeyMapping keyUp = new KeyMapping("key.forward", false, GLFW.GLFW_KEY_W);
	public final KeyMapping keyLeft = new KeyMapping("key.left", false, GLFW.GLFW_KEY_A);
	public final KeyMapping keyDown = new KeyMapping("key.back", false, GLFW.GLFW_KEY_S);
	public final KeyMapping keyRight = new KeyMapping("key.right", false, GLFW.GLFW_KEY_D);
	public final KeyMapping keyJump = new KeyMapping("key.jump", false, GLFW.GLFW_KEY_SPACE);
	public final KeyMapping keyInventory = new KeyMapping("key.inventory", false, GLFW.GLFW_KEY_E);
	public final KeyMapping keyAttack = new KeyMapping("key.attack", true, GLFW.GLFW_MOUSE_BUTTON_LEFT);
	public final KeyMapping keyUse = new KeyMapping("key.use", true, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
	public final KeyMapping[] keyMappings = {keyUp, keyLeft, keyDown, keyRight, keyJump, keyInventory, keyAttack, keyUse};
	public boolean pauseOnLostFocus = true;
	public boolean hideGui;

	/** Every sound category plays at full volume. */
	public float getSoundSourceVolume(SoundSource source) {
		// Always full volume here; the game returns the player's configured volume for that
		// category.
		return 1.0f;
	}
}
