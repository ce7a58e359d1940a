// Stand-in for Minecraft's InputConstants: key codes, the same numbers as GLFW's.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
	public static final int KEY_A = GLFW.GLFW_KEY_A;
	public static final int KEY_D = GLFW.GLFW_KEY_D;
	public static final int KEY_P = GLFW.GLFW_KEY_P;
	public static final int KEY_W = GLFW.GLFW_KEY_W;
	public static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE;
	public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
	public static final int KEY_RETURN = GLFW.GLFW_KEY_ENTER;
	public static final int KEY_NUMPADENTER = GLFW.GLFW_KEY_KP_ENTER;
	public static final int KEY_LEFT = GLFW.GLFW_KEY_LEFT;
	public static final int KEY_RIGHT = GLFW.GLFW_KEY_RIGHT;
	public static final int KEY_UP = GLFW.GLFW_KEY_UP;
}
