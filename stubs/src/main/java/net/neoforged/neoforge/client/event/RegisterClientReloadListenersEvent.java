// Stand-in for NeoForge's RegisterClientReloadListenersEvent: collects listeners run when client resources load.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
	private final List<PreparableReloadListener> listeners = new ArrayList<>();

	public void registerReloadListener(PreparableReloadListener listener) {
		listeners.add(listener);
	}

	/** Host: one resource load; each simple listener runs once, in registration order. */
	public void runAll() {
		ResourceManager resources = new ResourceManager() {
		};
		for (PreparableReloadListener listener : listeners) {
			if (listener instanceof ResourceManagerReloadListener simple) simple.onResourceManagerReload(resources);
		}
	}
}
