// Stand-in host's console: every line the launcher shows a person (chat, screens, sounds, payloads) goes through here, so a test can read the same lines.
package net.neoforged.fml.loading;

import java.util.function.Consumer;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

public final class HostConsole {
	public static Consumer<String> listener = line -> {};

	private HostConsole() {
	}

	public static synchronized void println(String line) {
		System.out.println(line);
		System.out.flush();
		listener.accept(line);
	}

	/** A chat or action-bar message a client received; who is "" for your own client, else the joined player's name and a space. */
	public static void chat(String who, ClientboundSystemChatPacket packet) {
		if (packet.overlay()) println("[" + who + "action bar] " + packet.content().getString());
		else println("[" + who + "chat] " + packet.content().getString() + clicks(packet.content()));
	}

	/** A payload a client received, in its record form; who as for chat. */
	public static void payload(String who, CustomPacketPayload payload) {
		println("[" + who + "payload] " + payload.type().id() + " " + payload);
	}

	/** The command of each clickable part, in order: " [click: /cmd]". */
	private static String clicks(Component part) {
		StringBuilder out = new StringBuilder();
		ClickEvent click = part.getStyle().getClickEvent();
		if (click != null && click.getAction() == ClickEvent.Action.RUN_COMMAND) out.append(" [click: ").append(click.getValue()).append(']');
		if (part.getContents() instanceof TranslatableContents translatable)
			for (Object arg : translatable.getArgs()) if (arg instanceof Component component) out.append(clicks(component));
		for (Component sibling : part.getSiblings()) out.append(clicks(sibling));
		return out.toString();
	}
}
