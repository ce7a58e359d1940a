// Stand-in for Minecraft's PreparableReloadListener: something told when resources are (re)loaded.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
