// Stand-in for Minecraft's Gui (the in-game HUD): the only part used is the message above the hotbar, printed.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.HostConsole;

public class Gui {
	public void setOverlayMessage(Component message, boolean animateColor) {
		HostConsole.println("[overlay] " + message.getString());
	}
}
