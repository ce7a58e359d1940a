// Stand-in for Minecraft's ResourceManager: the game's resource packs; the host has no packs to offer.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
