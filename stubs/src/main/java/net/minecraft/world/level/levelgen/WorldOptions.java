// Stand-in for Minecraft's WorldOptions: seed and structure choices of a new world (the flat stand-in world ignores them).
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
}
