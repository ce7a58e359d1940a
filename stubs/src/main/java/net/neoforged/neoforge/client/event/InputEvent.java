// Stand-in for NeoForge's InputEvent: InteractionKeyMappingTriggered is posted before a click uses an item or block.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
	public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
		private final int button;
		private final InteractionHand hand;
		private boolean swingHand = true;

		/** The key mapping is the one pressed (use or attack); the button already tells which. */
		public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
			this.button = button;
			this.hand = hand;
		}

		/** Button 0 attacks, 1 uses an item, 2 picks a block. */
		public boolean isUseItem() {
			return button == 1;
		}

		public InteractionHand getHand() {
			return hand;
		}

		public void setSwingHand(boolean swingHand) {
			this.swingHand = swingHand;
		}

		public boolean shouldSwingHand() {
			return swingHand;
		}
	}
}
