// Stand-in for Minecraft's Screenshot: nothing is drawn, so it only says that no picture was written.
package net.minecraft.client;

import java.io.File;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.HostConsole;

public class Screenshot {
	public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> messageConsumer) {
		HostConsole.println("[screenshot] " + name + " (nothing is drawn: no picture written)");
		messageConsumer.accept(Component.literal("No screenshot written: " + name));
	}
}
