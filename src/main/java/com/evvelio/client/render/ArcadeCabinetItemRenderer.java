/*
 * Draws an arcade cabinet's item form by looking up the machine definition for the block's game
 * and rendering it through MachineRenderer, turned 180° and fully lit in GUI slots.
 */
package com.evvelio.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evvelio.expansion.ArcadeCabinetBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Item-form renderer for arcade cabinets: draws the cabinet's machine model, looked up through
 * {@link ArcadeAttract}.
 */
public final class ArcadeCabinetItemRenderer extends BlockEntityWithoutLevelRenderer {

    public ArcadeCabinetItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Anything other than an ArcadeCabinetBlock's item draws nothing, and returns before
        // pushPose so the pose stack stays balanced.
        if (!(stack.getItem() instanceof BlockItem bi) || !(bi.getBlock() instanceof ArcadeCabinetBlock cb)) return;
        pose.pushPose();
        if (context == ItemDisplayContext.GUI) {
            // In GUI slots, rotate the model 180° about the slot centre.
            pose.translate(0.5, 0.0, 0.5);
            pose.mulPose(Axis.YP.rotationDegrees(180f));
            pose.translate(-0.5, 0.0, -0.5);
        }
        // GUI icons use Canvas.FULL, so the passed-in light is ignored there; other contexts keep
        // it.
        MachineRenderer.renderItem(ArcadeAttract.definition(cb.game), pose, buffers,
                context == ItemDisplayContext.GUI ? Canvas.FULL : light, Minecraft.getInstance().level);
        // Matches the push above so the GUI rotation never leaks into later draws.
        pose.popPose();
    }
}
