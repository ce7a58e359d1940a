package com.evvelio.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evvelio.block.CasinoMachineBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Item-form renderer for casino machines: draws the block's machine model scaled into one block.
 */
public final class MachineItemRenderer extends BlockEntityWithoutLevelRenderer {

    public MachineItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Only casino machine block items have a model to draw.
        if (!(stack.getItem() instanceof BlockItem bi) || !(bi.getBlock() instanceof CasinoMachineBlock mb)) return;
        pose.pushPose();
        if (context == ItemDisplayContext.GUI) {
            // In GUI slots the model turns 180° about the slot centre, as cabinets do.
            pose.translate(0.5, 0.0, 0.5);
            pose.mulPose(Axis.YP.rotationDegrees(180f));
            pose.translate(-0.5, 0.0, -0.5);
        }
        // GUI icons use full light so they look the same whatever the world lighting.
        MachineRenderer.renderItem(mb.machine, pose, buffers,
                context == ItemDisplayContext.GUI ? Canvas.FULL : light, Minecraft.getInstance().level);
        pose.popPose();
    }
}
