// Stand-in for Minecraft's WorldDimensions: which generator a new world's overworld uses.
package net.minecraft.world.level.levelgen;

public record WorldDimensions(String generator) {
}
