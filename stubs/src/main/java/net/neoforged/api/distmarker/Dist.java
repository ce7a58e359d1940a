// Stand-in for NeoForge's Dist: the two sides a game process can be.
package net.neoforged.api.distmarker;

public enum Dist {
	CLIENT,
	DEDICATED_SERVER
}
