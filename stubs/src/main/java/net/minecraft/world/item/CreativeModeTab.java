// Stand-in for Minecraft's CreativeModeTab: a titled page of the creative inventory. Its items are built as NeoForge does, by posting BuildCreativeModeTabContentsEvent to the mod bus.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public class CreativeModeTab {
	private final Component displayName;
	private final Consumer<Output> displayItemsGenerator;
	private List<ItemStack> displayItems = List.of();

	private CreativeModeTab(Builder builder) {
		this.displayName = builder.displayName;
		this.displayItemsGenerator = builder.displayItemsGenerator;
	}

	public static CreativeModeTab.Builder builder() {
		return new Builder();
	}

	public Component getDisplayName() {
		return displayName;
	}

	public Collection<ItemStack> getDisplayItems() {
		return displayItems;
	}

	/** Host: fills the tab: its own items first, then whatever the mods accept for it, in order. */
	public void buildContents() {
		List<ItemStack> items = new ArrayList<>();
		displayItemsGenerator.accept(items::add);
		ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB.getKey(this));
		BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(this, key);
		ModLoader.postEvent(event);
		items.addAll(event.getEntries());
		displayItems = List.copyOf(items);
	}

	public static class Builder {
		private Component displayName = Component.empty();
		private Consumer<Output> displayItemsGenerator = output -> {
		};

		/** The tab's icon is never drawn here, so the supplier is not kept (nor run). */
		public CreativeModeTab.Builder icon(Supplier<ItemStack> icon) {
			return this;
		}

		public CreativeModeTab.Builder title(Component title) {
			this.displayName = title;
			return this;
		}

		/** The vanilla tabs' own items (see CreativeModeTabs). */
		CreativeModeTab.Builder displayItems(Consumer<Output> generator) {
			this.displayItemsGenerator = generator;
			return this;
		}

		public CreativeModeTab build() {
			return new CreativeModeTab(this);
		}
	}

	/** Where a tab's items are handed in. */
	public interface Output {
		void accept(ItemStack stack);

		default void accept(ItemLike item) {
			accept(new ItemStack(item));
		}
	}
}
