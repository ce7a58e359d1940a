// Stand-in for Minecraft's KeyMapping: a named control bound to a keyboard key or a mouse button, held or not.
package net.minecraft.client;

public class KeyMapping {
	private final String name;
	private final boolean mouse;
	private final int code;
	private boolean down;

	/** Host: code is a GLFW key, or a mouse button when mouse is true. */
	public KeyMapping(String name, boolean mouse, int code) {
		this.name = name;
		this.mouse = mouse;
		this.code = code;
	}

	/** Whether this keyboard key is the one bound. */
	public boolean matches(int keysym, int scancode) {
		return !mouse && keysym == code;
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	@Override
	public String toString() {
		return name;
	}
}
