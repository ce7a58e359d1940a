// Stand-in for Minecraft's ToastComponent: the pop-up notices in the corner; the stand-in shows none.
package net.minecraft.client.gui.components.toasts;

public class ToastComponent {
	public void clear() {
	}
}
