/*
 * A button whose public on flag, set by its owner, chooses one of three colour schemes at draw
 * time. The disabled look overrides on, and hover tints only the border of an unlit, enabled chip.
 * Pressing runs the OnPress handler and does not flip on.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Small two-state button: the lit variant marks the active option. */
public class ToggleChip extends Button {
    /**
     * Set only from outside; nothing in this class changes it.
     */
    public boolean on;

    public ToggleChip(int x, int y, int w, int h, Component label, OnPress onPress) {
        super(x, y, w, h, label, onPress, DEFAULT_NARRATION);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float delta) {
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        int border;
        int top;
        int bottom;
        int color;
        // Disabled is checked first, so an inactive chip looks dim even when on is true.
        if (!active) {
            border = 0xFF332820;
            top = 0xFF1C140E;
            bottom = 0xFF150F0A;
            color = 0xFF6A5C4C;
        } else if (on) {
            border = 0xFFC9962E;
            top = 0xFF4A3414;
            bottom = 0xFF33230C;
            color = 0xFFFFC94A;
        } else {
            border = isHovered() ? 0xFF7A6040 : 0xFF4A3828;
            top = 0xFF2C1E12;
            bottom = 0xFF1F150C;
            color = 0xFFF4EAD8;
        }
        Draw.card(g, x, y, x + w, y + h, 3, border, top, bottom);
        Font font = Minecraft.getInstance().font;
        Component msg = getMessage();
        // Centres the label; (h - 8) / 2 + 1 places 8 px text vertically, e.g. h 11 gives an
        // offset of 2.
        g.drawString(font, msg, x + (w - font.width(msg)) / 2, y + (h - 8) / 2 + 1, color, false);
    }
}
