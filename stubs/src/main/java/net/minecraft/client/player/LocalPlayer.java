// Stand-in for Minecraft's LocalPlayer: the player this client controls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends AbstractClientPlayer {
	public final ClientPacketListener connection;
	private final Minecraft minecraft;

	public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
		super(level, profile);
		this.minecraft = minecraft;
		this.connection = connection;
	}

	/** Tells the server the open menu is closed, then closes it here. */
	@Override
	public void closeContainer() {
		connection.send(new ServerboundContainerClosePacket(containerMenu.containerId));
		clientSideCloseContainer();
	}

	/** Items are dropped by the server, which the client tells what it did; the client spawns nothing. */
	@Override
	public ItemEntity drop(ItemStack stack, boolean traceItem) {
		return null;
	}

	/** Back to the player's own inventory menu, with no screen open. */
	public void clientSideCloseContainer() {
		super.closeContainer();
		minecraft.setScreen(null);
	}
}
