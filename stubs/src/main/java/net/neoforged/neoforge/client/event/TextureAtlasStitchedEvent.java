// Stand-in for NeoForge's TextureAtlasStitchedEvent: posted once the texture atlases are (re)built.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class TextureAtlasStitchedEvent extends Event {
}
