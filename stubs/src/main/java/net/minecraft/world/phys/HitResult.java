// Stand-in for Minecraft's HitResult: what the player's crosshair points at.
package net.minecraft.world.phys;

public abstract class HitResult {
}
