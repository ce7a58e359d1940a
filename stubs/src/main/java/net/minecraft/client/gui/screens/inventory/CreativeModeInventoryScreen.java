// Stand-in for Minecraft's CreativeModeInventoryScreen: a button per creative tab; the selected tab's items fill the picker menu.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
	private static final int TABS_PER_ROW = 7;
	private static CreativeModeTab selectedTab;
	private float scrollOffs;

	public CreativeModeInventoryScreen(LocalPlayer player, FeatureFlagSet enabledFeatures, boolean displayOperatorCreativeTab) {
		super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
		imageWidth = 195;
		imageHeight = 136;
	}

	/** Builds every tab's contents, adds a button per tab and shows the remembered tab, else the newest (a mod's). */
	@Override
	protected void init() {
		super.init();
		List<CreativeModeTab> tabs = new ArrayList<>();
		for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tabs.add(tab);
		for (int i = 0; i < tabs.size(); i++) {
			CreativeModeTab tab = tabs.get(i);
			tab.buildContents();
			int column = i % TABS_PER_ROW;
			int y = i < TABS_PER_ROW ? topPos - 28 : topPos + imageHeight + (i / TABS_PER_ROW - 1) * 28;
			addRenderableWidget(new TabButton(leftPos + column * 27, y, tab));
		}
		if (tabs.isEmpty()) return;
		selectTab(selectedTab != null && tabs.contains(selectedTab) ? selectedTab : tabs.getLast());
	}

	private void selectTab(CreativeModeTab tab) {
		selectedTab = tab;
		refreshCurrentTabContents(tab.getDisplayItems());
	}

	private void refreshCurrentTabContents(Collection<ItemStack> items) {
		menu.items.clear();
		menu.items.addAll(items);
		scrollOffs = 0.0f;
		menu.scrollTo(0.0f);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
		int hiddenRows = menu.hiddenRows();
		if (hiddenRows == 0) return false;
		scrollOffs = Math.max(0.0f, Math.min(1.0f, scrollOffs - (float) scrollY / hiddenRows));
		menu.scrollTo(scrollOffs);
		return true;
	}

	/** The picker shows items; taking them is not supported by the stand-in, so a click on a slot does nothing. */
	@Override
	protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
	}

	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		if (selectedTab != null) graphics.drawString(font, selectedTab.getDisplayName(), 8, 6, 0xFF404040, false);
	}

	/** The creative screen never opened a server menu, so closing it only closes the screen. */
	@Override
	public void onClose() {
		minecraft.setScreen(null);
	}

	private class TabButton extends Button {
		TabButton(int x, int y, CreativeModeTab tab) {
			super(x, y, 26, 28, tab.getDisplayName(), button -> selectTab(tab), DEFAULT_NARRATION);
		}
	}

	/** The picker menu: all items of the selected tab, nine per row, five rows shown from the scroll position. */
	public static class ItemPickerMenu extends AbstractContainerMenu {
		private static final int COLUMNS = 9;
		private static final int ROWS = 5;
		public final NonNullList<ItemStack> items = NonNullList.create();
		private final SimpleContainer shown = new SimpleContainer(COLUMNS * ROWS);

		public ItemPickerMenu(Player player) {
			super(null, 0);
			for (int row = 0; row < ROWS; row++) {
				for (int column = 0; column < COLUMNS; column++)
					addSlot(new Slot(shown, row * COLUMNS + column, 9 + column * 18, 18 + row * 18));
			}
		}

		/** Rows of items below the five shown. */
		int hiddenRows() {
			return Math.max(0, (items.size() + COLUMNS - 1) / COLUMNS - ROWS);
		}

		/** Shows the rows at a 0..1 position of the list. */
		public void scrollTo(float position) {
			int firstRow = Math.round(position * hiddenRows());
			for (int i = 0; i < COLUMNS * ROWS; i++) {
				int index = firstRow * COLUMNS + i;
				shown.setItem(i, index < items.size() ? items.get(index) : ItemStack.EMPTY);
			}
		}

		@Override
		public boolean stillValid(Player player) {
			return true;
		}

		@Override
		public ItemStack quickMoveStack(Player player, int index) {
			return ItemStack.EMPTY;
		}
	}
}
