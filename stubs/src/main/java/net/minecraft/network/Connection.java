// Stand-in for Minecraft's Connection: the pipe between one player's client and the server. Packets wait in a queue each way until the host flushes them, as a real connection delivers them a moment later.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ServerGamePacketListener;

public class Connection {
	private static final List<Connection> OPEN = new ArrayList<>();
	private static boolean flushing;

	private final Deque<Packet<ClientGamePacketListener>> toClient = new ArrayDeque<>();
	private final Deque<Packet<ServerGamePacketListener>> toServer = new ArrayDeque<>();
	private ClientGamePacketListener client;
	private ServerGamePacketListener server;

	public Connection() {
		OPEN.add(this);
	}

	public void setClientListener(ClientGamePacketListener client) {
		this.client = client;
	}

	public void setServerListener(ServerGamePacketListener server) {
		this.server = server;
	}

	public void sendToClient(Packet<ClientGamePacketListener> packet) {
		if (client != null) toClient.add(packet);
	}

	public void sendToServer(Packet<ServerGamePacketListener> packet) {
		if (server != null) toServer.add(packet);
	}

	public void disconnect() {
		OPEN.remove(this);
		toClient.clear();
		toServer.clear();
	}

	/** Delivers every waiting packet, both ways, until no connection has any left. */
	public static void flushAll() {
		if (flushing) return;
		flushing = true;
		try {
			boolean any = true;
			while (any) {
				any = false;
				for (Connection c : List.copyOf(OPEN)) {
					while (!c.toServer.isEmpty() && c.server != null) { any = true; c.toServer.poll().handle(c.server); }
					while (!c.toClient.isEmpty() && c.client != null) { any = true; c.toClient.poll().handle(c.client); }
				}
			}
		} finally {
			flushing = false;
		}
	}
}
