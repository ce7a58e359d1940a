// Stand-in for Minecraft's ComponentContents: the own text of one component (literal or translated).
package net.minecraft.network.chat;

public interface ComponentContents {
	/** Host: the text this part shows, translated and formatted. */
	String resolve();
}
