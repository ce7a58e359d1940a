// Stand-in for Minecraft's ClientLevel: the client's copy of the world, filled from the server's block packets.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
	private final Minecraft minecraft;

	public ClientLevel(Minecraft minecraft) {
		super(true, Level.OVERWORLD);
		this.minecraft = minecraft;
	}

	/** The server sends sounds to everyone but the player who caused them; that player plays them here. */
	@Override
	public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
			float pitch) {
		if (player != null && player == minecraft.player)
			minecraft.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.create(), x, y, z));
	}
}
