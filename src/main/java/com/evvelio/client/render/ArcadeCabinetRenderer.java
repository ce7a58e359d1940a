package com.evvelio.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evvelio.block.Machine;
import com.evvelio.expansion.ArcadeCabinetBlock;
import com.evvelio.expansion.ArcadeCabinetEntity;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * Standing arcade cabinet BER. Fills an {@link St} from the block entity's state, rotates the model to
 * the block's facing about the block centre, and draws it through {@link MachineModel} on a {@link Canvas}.
 * Level lighting is sampled from the block in front of the cabinet.
 */
public final class ArcadeCabinetRenderer implements BlockEntityRenderer<ArcadeCabinetEntity> {

    @SuppressWarnings("unused")
    public ArcadeCabinetRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(ArcadeCabinetEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Game time and the light sample both need the level, so nothing is drawn without one.
        if (be.getLevel() == null) return;
        Machine def = ArcadeAttract.definition(be.game());
        Direction facing = be.getBlockState().getValue(ArcadeCabinetBlock.FACING);
        long gameTime = be.getLevel().getGameTime();

        St st = new St();
        // Wrapping at 2,400,000 ticks keeps the tick count small enough for float; near the top of
        // that range float steps are 0.25 ticks.
        st.t = (gameTime % 2_400_000L + partialTick) / 20.0f; // seconds, looping every ~33h of game time
        // The hash of the position gives each cabinet a stable seed, so its animations stay the
        // same from frame to frame.
        st.seed = be.getBlockPos().hashCode();
        st.busy = be.busy;
        st.inUse = be.busy || (gameTime - be.lastUse) < 40L; // counts as in use for 2 s after the last use
        st.busyAge = (gameTime - be.busySince + partialTick) / 20f;
        st.winAge = (gameTime - be.lastWin + partialTick) / 20f;
        st.winTier = be.winTier;
        st.player = be.arcadePlayer;
        st.scores = be.scores.entries();

        int light = LevelRenderer.getLightColor(be.getLevel(), be.getBlockPos().relative(facing));
        // The low 16 bits carry block light times 16. This raises block light to at least
        // def.light() and keeps the sky bits, so light 10 lifts a sampled 0x50 to 0xA0.
        light = Math.max(light & 0xffff, def.light() << 4) | (light & ~0xffff);
        pose.pushPose();
        // Rotate about the block centre so the model faces the cabinet's facing.
        pose.translate(0.5, 0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        pose.translate(-0.5, 0, -0.5);
        MachineModel.render(def, st, new Canvas(pose, buffers, light, be.getLevel()));
        pose.popPose();
    }

    // Always rendered, even off-screen; the render box reaches one block up.
    @Override
    public boolean shouldRenderOffScreen(ArcadeCabinetEntity be) { return true; }

    @Override
    public int getViewDistance() { return 64; }

    @Override
    public AABB getRenderBoundingBox(ArcadeCabinetEntity be) {
        // The box covers the cabinet block and the block above it.
        return new AABB(be.getBlockPos()).expandTowards(0, 1, 0);
    }
}
