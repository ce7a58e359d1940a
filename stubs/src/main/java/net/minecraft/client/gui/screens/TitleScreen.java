// Stand-in for Minecraft's TitleScreen: the plain screen shown before any world is open.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
	public TitleScreen() {
		super(Component.literal("Title Screen"));
	}
}
