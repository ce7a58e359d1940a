// Stand-in for Minecraft's ParticleOptions: what a particle spawn call is given.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
