// Stand-in for Minecraft's ClientboundPlayerAbilitiesPacket.
package net.minecraft.network.protocol.game;

/**
 * Leaves out the flying and walking speeds that Minecraft's packet carries.
 */
public record ClientboundPlayerAbilitiesPacket(boolean flying, boolean mayfly, boolean instabuild, boolean invulnerable) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
	@Override
	public void handle(ClientGamePacketListener listener) {
		listener.handlePlayerAbilities(this);
	}
}
