package com.evvelio.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The mod's buttons: small dark chips with coloured text, and the gold primary button. */
public class StyledButton extends Button {

    /** Label colour of a chip; unused by the gold button. */
    private final int accent;
    private final boolean gold;

    private StyledButton(int x, int y, int w, int h, Component label, int accent, boolean gold, OnPress onPress) {
        super(x, y, w, h, label, onPress, DEFAULT_NARRATION);
        this.accent = accent;
        this.gold = gold;
    }

    /** Dark chip whose label takes the accent colour; -1 is 0xFFFFFFFF, plain white. */
    public static StyledButton chip(int x, int y, int w, int h, Component label, int accentArgb, OnPress onPress) {
        return new StyledButton(x, y, w, h, label, accentArgb, false, onPress);
    }

    /** The primary action: a gold button with dark text. */
    public static StyledButton gold(int x, int y, int w, int h, Component label, OnPress onPress) {
        return new StyledButton(x, y, w, h, label, 0xFF2A1A08, true, onPress);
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
        // Inactive buttons of either kind share ToggleChip's greyed look.
        if (!active) {
            border = 0xFF332820;
            top = 0xFF1C140E;
            bottom = 0xFF150F0A;
            color = 0xFF6A5C4C;
        } else if (gold) {
            boolean lit = isHovered();
            border = lit ? 0xFFFFF0C0 : 0xFFFFE08A;
            top = lit ? 0xFFF2C25A : 0xFFE0A83A;
            bottom = lit ? 0xFFC8902E : 0xFFB07A1E;
            color = accent;
        } else {
            // The border picks up the accent, more strongly under the mouse.
            border = Draw.lerpColor(0xFF4A3828, accent, isHovered() ? 0.55f : 0.2f);
            top = 0xFF2C1E12;
            bottom = 0xFF1F150C;
            color = accent;
        }
        Draw.card(g, x, y, x + w, y + h, gold ? 4 : 3, border, top, bottom);
        Font font = Minecraft.getInstance().font;
        Component msg = getMessage();
        int tw = font.width(msg);
        int ty = y + (h - 8) / 2 + 1;
        if (tw <= w - 4) {
            g.drawString(font, msg, x + (w - tw) / 2, ty, color, false);
            return;
        }
        // A label wider than the button shrinks to fit, still centred.
        float scale = (w - 4) / (float) tw;
        g.pose().pushPose();
        g.pose().translate(x + w / 2f, ty + 4, 0);
        g.pose().scale(scale, scale, 1f);
        g.drawString(font, msg, -tw / 2, -4, color, false);
        g.pose().popPose();
    }
}
