// Stand-in for Minecraft's GuiGraphics: draws nothing, but keeps a real pose stack, counts scissors (disabling one never enabled fails), hands items with their own item renderer to it and, when asked, prints the text it is given.
package net.minecraft.client.gui;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.loading.HostConsole;

public class GuiGraphics {
	private final Minecraft minecraft;
	private final PoseStack pose = new PoseStack();
	private int scissorDepth;
	private final boolean printText;

	public GuiGraphics(Minecraft minecraft) {
		this(minecraft, false);
	}

	/** Host: with printText, each string drawn is printed as "[text] x,y string" at its place on the screen, tooltips as "[tooltip] ...". */
	public GuiGraphics(Minecraft minecraft, boolean printText) {
		this.minecraft = minecraft;
		this.printText = printText;
	}

	private void print(String kind, String text, int x, int y) {
		if (!printText || text.isEmpty()) return;
		Vector3f at = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
		HostConsole.println("[" + kind + "] " + Math.round(at.x) + "," + Math.round(at.y) + " " + text);
	}

	/** Tooltip lines beside the pointer, as the game places them: the first line, then the others 10 pixels apart. */
	private void tooltip(List<String> lines, int mouseX, int mouseY) {
		for (int i = 0; i < lines.size(); i++) print("tooltip", lines.get(i), mouseX + 12, mouseY - 12 + i * 10 + (i > 0 ? 2 : 0));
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
		print("text", text, x, y);
		return x + font.width(text);
	}

	public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
		print("text", text.getString(), x, y);
		return x + font.width(text);
	}

	public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
		print("text", text.getString(), x, y);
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
		tooltip(List.of(text.getString()), mouseX, mouseY);
	}

	/** The item's tooltip: its name, then the lines its item adds (appendHoverText). */
	public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
		tooltip(stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL).stream().map(Component::getString).toList(),
				mouseX, mouseY);
	}
}
