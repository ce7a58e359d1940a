// Stand-in for Minecraft's VoxelShape: a block's outline. Nothing collides or is outlined here, so it keeps nothing.
package net.minecraft.world.phys.shapes;

public abstract class VoxelShape {
}
