// Stand-in for Minecraft's MouseHandler: the stand-in never captures the pointer, so there is nothing to release.
package net.minecraft.client;

public class MouseHandler {
	public void releaseMouse() {
	}
}
