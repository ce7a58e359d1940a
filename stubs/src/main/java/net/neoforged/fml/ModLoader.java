// Stand-in for FML's ModLoader: owns the one mod event bus and posts events to it.
package net.neoforged.fml;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public final class ModLoader {
	/** Host: the mod bus every @Mod class is constructed with. */
	public static final IEventBus MOD_BUS = BusBuilder.builder().setExceptionHandler((bus, event, listeners, index, error) -> {}).build();

	private ModLoader() {
	}

	public static void postEvent(Event event) {
		MOD_BUS.post(event);
	}
}
