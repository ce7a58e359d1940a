// Stand-in for Minecraft's Bootstrap: fills the built-in registries once, before mods load.
package net.minecraft.server;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public class Bootstrap {
	private static boolean done;

	public static void bootStrap() {
		if (done) return;
		done = true;
		// Only forces these six classes to initialize; Minecraft's bootStrap also does further
		// registry setup.
		for (Class<?> c : new Class<?>[] {Blocks.class, Items.class, SoundEvents.class, ParticleTypes.class, CreativeModeTabs.class, WorldPresets.class}) {
			try {
				Class.forName(c.getName(), true, c.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
