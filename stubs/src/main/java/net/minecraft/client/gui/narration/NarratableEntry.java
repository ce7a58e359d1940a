// Stand-in for Minecraft's NarratableEntry: something the screen reader could describe.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
