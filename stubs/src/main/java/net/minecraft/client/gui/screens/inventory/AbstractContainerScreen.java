// Stand-in for Minecraft's AbstractContainerScreen: a menu's slots in a centred image; slot clicks go to the server (shift: quick move).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
	protected int imageWidth = 176;
	protected int imageHeight = 166;
	protected int leftPos;
	protected int topPos;
	protected final T menu;
	protected Slot hoveredSlot;

	protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
		super(title);
		this.menu = menu;
	}

	@Override
	protected void init() {
		leftPos = (width - imageWidth) / 2;
		topPos = (height - imageHeight) / 2;
	}

	@Override
	public T getMenu() {
		return menu;
	}

	public int getGuiLeft() {
		return leftPos;
	}

	public int getGuiTop() {
		return topPos;
	}

	@Override
	public void tick() {
		containerTick();
	}

	protected void containerTick() {
	}

	protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		// Only the title is drawn, at a fixed spot; Minecraft's also draws the player-inventory
		// label, at positions subclasses can move.
		graphics.drawString(font, title, 8, 6, 0xFF404040, false);
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(graphics, mouseX, mouseY, partialTick);
		renderBg(graphics, partialTick, mouseX, mouseY);
	}

	/** Background and widgets, then the slots' items and the labels, relative to the image's corner. */
	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		graphics.pose().pushPose();
		graphics.pose().translate(leftPos, topPos, 0);
		hoveredSlot = null;
		for (Slot slot : menu.slots) {
			if (!slot.isActive()) continue;
			graphics.renderItem(slot.getItem(), slot.x, slot.y);
			graphics.renderItemDecorations(font, slot.getItem(), slot.x, slot.y);
			if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) hoveredSlot = slot;
		}
		renderLabels(graphics, mouseX, mouseY);
		graphics.pose().popPose();
	}

	protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
		if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem())
			graphics.renderTooltip(font, hoveredSlot.getItem(), mouseX, mouseY);
	}

	/** Whether the mouse lies in the rectangle given relative to the image's corner. */
	protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
		double rx = mouseX - leftPos;
		double ry = mouseY - topPos;
		// No margin here; Minecraft's isHovering widens the rectangle by one pixel on every side.
		return rx >= x && rx < x + width && ry >= y && ry < y + height;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (super.mouseClicked(mouseX, mouseY, button)) return true;
		// Only plain and shift clicks on a slot reach the server here; Minecraft's screen also
		// handles dragging across slots, double-click collecting and middle-click cloning.
		for (int i = 0; i < menu.slots.size(); i++) {
			Slot slot = menu.slots.get(i);
			if (slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
				slotClicked(slot, i, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
				return true;
			}
		}
		boolean outside = mouseX < leftPos || mouseY < topPos || mouseX >= leftPos + imageWidth || mouseY >= topPos + imageHeight;
		if (outside && !menu.getCarried().isEmpty()) {
			// Slot -999: the stack on the cursor is thrown out.
			slotClicked(null, -999, button, ClickType.PICKUP);
			return true;
		}
		return false;
	}

	protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
		minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, button, type, minecraft.player);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
		if (minecraft.options.keyInventory.matches(keyCode, scanCode)) {
			onClose();
			return true;
		}
		return false;
	}

	@Override
	public void onClose() {
		minecraft.player.closeContainer();
	}

	@Override
	public void removed() {
		if (minecraft.player != null) menu.removed(minecraft.player);
	}
}
