// Stand-in for Minecraft's GuiGraphics: draws nothing, but keeps a real pose stack, counts scissors (disabling one never enabled fails) and hands items with their own item renderer to it.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
	private final Minecraft minecraft;
	private final PoseStack pose = new PoseStack();
	private int scissorDepth;

	public GuiGraphics(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public PoseStack pose() {
		return pose;
	}

	public void fill(int x1, int y1, int x2, int y2, int color) {
	}

	public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
	}

	public void renderOutline(int x, int y, int width, int height, int color) {
	}

	public void enableScissor(int x1, int y1, int x2, int y2) {
		scissorDepth++;
	}

	public void disableScissor() {
		if (scissorDepth == 0) throw new IllegalStateException("Scissor stack underflow");
		scissorDepth--;
	}

	/** Draws a string; returns the x just past it. */
	public int drawString(Font font, String text, int x, int y, int color) {
		return drawString(font, text, x, y, color, true);
	}

	public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
		return x + font.width(text);
	}

	public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
		return x + font.width(text);
	}

	public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
		return x + font.width(text);
	}

	public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
		drawString(font, text, centerX - font.width(text) / 2, y, color);
	}

	public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
		drawString(font, text, centerX - font.width(text) / 2, y, color, true);
	}

	public void drawCenteredString(Font font, FormattedCharSequence text, int centerX, int y, int color) {
		drawString(font, text, centerX - font.width(text) / 2, y, color, true);
	}

	/** A 16x16 item icon with its top left corner at x, y. */
	public void renderItem(ItemStack stack, int x, int y) {
		if (stack.isEmpty()) return;
		pose.pushPose();
		pose.translate(x + 8, y + 8, 150);
		pose.scale(16, -16, 16);
		minecraft.getItemRenderer().renderStatic(stack, ItemDisplayContext.GUI, LevelRenderer.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
				pose, MultiBufferSource.DISCARD, minecraft.level, 0);
		pose.popPose();
	}

	public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
	}

	public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
	}

	public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
	}
}
