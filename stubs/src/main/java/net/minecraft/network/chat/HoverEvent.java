// Stand-in for Minecraft's HoverEvent: what hovering a piece of chat would show (nothing hovers here; see Style).
package net.minecraft.network.chat;

public class HoverEvent {
	public <T> HoverEvent(Action<T> action, T value) {
	}

	public static class Action<T> {
		public static final Action<Component> SHOW_TEXT = new Action<>();

		private Action() {
		}
	}
}
