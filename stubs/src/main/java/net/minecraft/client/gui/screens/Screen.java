// Stand-in for Minecraft's Screen: a full-window interface whose widgets get mouse and key events; Escape closes it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen implements Renderable, GuiEventListener {
	protected final Component title;
	public int width;
	public int height;
	protected Minecraft minecraft;
	protected Font font;
	private final List<Renderable> renderables = new ArrayList<>();
	private final List<GuiEventListener> children = new ArrayList<>();
	private GuiEventListener focused;
	private boolean dragging;

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	/** Sizes the screen and builds its widgets anew. */
	public final void init(Minecraft minecraft, int width, int height) {
		// Every call clears and rebuilds the widgets, and no ScreenEvent.Init is posted, unlike
		// NeoForge's Screen, which posts Init.Pre and Init.Post around init().
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		renderables.clear();
		children.clear();
		setFocused(null);
		init();
	}

	protected void init() {
	}

	protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
		renderables.add(widget);
		children.add(widget);
		return widget;
	}

	/** The widgets, in the order they were added. */
	public List<GuiEventListener> children() {
		return children;
	}

	public void tick() {
	}

	public void removed() {
	}

	public void onClose() {
		minecraft.setScreen(null);
	}

	public boolean isPauseScreen() {
		return true;
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		renderBackground(graphics, mouseX, mouseY, partialTick);
		for (Renderable renderable : List.copyOf(renderables)) renderable.render(graphics, mouseX, mouseY, partialTick);
	}

	/**
	 * Draws nothing in this stub; Minecraft's Screen draws the menu background or darkens the
	 * world behind the screen.
	 */
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
	}

	/** One frame of the screen, then the game bus hears that it was drawn. */
	public void renderWithTooltip(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		render(graphics, mouseX, mouseY, partialTick);
		NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(this, graphics, mouseX, mouseY));
	}

	public static boolean hasShiftDown() {
		Minecraft mc = Minecraft.getInstance();
		return mc.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || mc.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
	}

	public static boolean hasControlDown() {
		Minecraft mc = Minecraft.getInstance();
		return mc.isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || mc.isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL);
	}

	public void setFocused(GuiEventListener listener) {
		if (focused != null) focused.setFocused(false);
		focused = listener;
		if (listener != null) listener.setFocused(true);
	}

	private GuiEventListener childAt(double mouseX, double mouseY) {
		for (GuiEventListener child : List.copyOf(children)) {
			if (child.isMouseOver(mouseX, mouseY)) return child;
		}
		return null;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		for (GuiEventListener child : List.copyOf(children)) {
			if (child.mouseClicked(mouseX, mouseY, button)) {
				setFocused(child);
				if (button == 0) dragging = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		dragging = false;
		GuiEventListener child = childAt(mouseX, mouseY);
		return child != null && child.mouseReleased(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		GuiEventListener child = childAt(mouseX, mouseY);
		return child != null && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Escape always closes here, with no Tab or arrow-key focus moves; Minecraft's Screen
		// checks shouldCloseOnEsc first and moves focus with those keys.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
		return focused != null && focused.keyReleased(keyCode, scanCode, modifiers);
	}
}
