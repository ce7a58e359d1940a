// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the console when player is null).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.HostConsole;

public class CommandSourceStack {
	private final MinecraftServer server;
	private final ServerPlayer player;

	public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
		this.server = server;
		this.player = player;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (player == null) throw new CommandSyntaxException("Only a player can run this command");
		return player;
	}

	/** The message in red: to the player's chat, or printed for the console. */
	public void sendFailure(Component message) {
		send(Component.empty().append(message).withStyle(ChatFormatting.RED));
	}

	private void send(Component message) {
		if (player != null) player.sendSystemMessage(message);
		else HostConsole.println(message.getString());
	}
}
