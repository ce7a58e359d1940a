// Stand-in for Minecraft's Overlay: a loading overlay drawn over everything; the stand-in never shows one.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
