/*
 * Draws a casino machine block entity each frame. It turns the block entity's tick timestamps into
 * a fresh `St` of seconds-based timers and flags, and picks a light level for the screen. It then
 * rotates the pose stack to the block's facing and hands everything to `MachineModel.render`
 * through a `Canvas`. `renderItem` follows the same path for item display. For items it drives
 * `St` from the wall clock instead and scales the model to fit one block.
 */
package com.evvelio.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evvelio.block.CasinoMachineBlockEntity;
import com.evvelio.block.Machine;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class MachineRenderer implements BlockEntityRenderer<CasinoMachineBlockEntity> {
    public MachineRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(CasinoMachineBlockEntity be, float partial, PoseStack ps, MultiBufferSource buf,
                       int packedLight, int overlay) {
        Level level = be.getLevel();
        if (level == null) return;

        Machine m = be.machine();
        Direction facing = be.facing();

        long now = level.getGameTime();
        St s = new St();
        // Game time is wrapped to 2,400,000 ticks before the float conversion, which keeps the
        // value small enough for float precision. Dividing by 20 ticks per second turns it into
        // seconds.
        s.t = ((now % 2_400_000L) + partial) / 20f;
        // Busy counts only if the machine was used within the last 60 ticks (3 s). The in-use
        // window is 40 ticks.
        s.busy = be.busy && now - be.lastUse < 60;
        s.busyAge = ((now - be.busySince) + partial) / 20f;
        s.inUse = now - be.lastUse < 40;
        s.winAge = ((now - be.lastWin) + partial) / 20f;
        s.winTier = be.winTier;
        BlockPos p = be.getBlockPos();
        // Coordinates are mixed by multiply-and-XOR, so machines at different positions get
        // different hash seeds and animate out of step.
        s.seed = (p.getX() * 73_856_093) ^ (p.getY() * 19_349_663) ^ (p.getZ() * 83_492_791);
        // Non-arcade machines keep `St`'s defaults: an empty score list, an empty player name and
        // 0 for live.
        if (m.isArcade()) {
            s.scores = be.scores.entries();
            s.player = be.arcadePlayer;
            s.live = be.arcadeLive;
        }

        // Light the screen from the block it's facing, but never darker than the machine's own glow.
        int light = LevelRenderer.getLightColor(level, p.relative(facing));
        // The low 16 bits hold block light, shifted left by 4. Block light is raised to at least
        // the machine's own glow, and the sky-light bits are kept. For example, a glow of 12 gives
        // 12<<4 = 192.
        light = Math.max(light & 0xFFFF, m.light() << 4) | (light & ~0xFFFF);

        ps.pushPose();
        // The rotation runs about the block centre. The final shift of -(depth-1) in z makes a
        // 2-deep machine extend one block behind its origin.
        ps.translate(0.5, 0, 0.5);
        ps.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        ps.translate(-0.5, 0, -0.5 - (m.depth() - 1)); // shift back by the extra depth

        Canvas c = new Canvas(ps, buf, light, level);
        MachineModel.render(m, s, c);

        ps.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(CasinoMachineBlockEntity be) {
        // Returning true draws the machine even when its origin block is out of view. This matters
        // because the model can extend beyond that block.
        return true;
    }

    /** View distance in blocks. */
    public int getViewDistance() {
        return 96;
    }

    /** Box around the machine's footprint, extended upwards to cover its height. */
    @Override
    public AABB getRenderBoundingBox(CasinoMachineBlockEntity be) {
        BlockPos p = be.getBlockPos();
        // The box covers 2.5 blocks either side horizontally and 4.5 blocks up from the block's
        // base.
        return new AABB(p).inflate(2.5, 0, 2.5).expandTowards(0, 3.5, 0);
    }

    /** Machine-as-item, scaled to fit one block, for the GUI and hands. */
    public static void renderItem(Machine m, PoseStack ps, MultiBufferSource buf, int light, Level level) {
        St s = new St();
        s.item = true;
        // Wall-clock seconds, wrapping every 1000 s.
        s.t = (System.currentTimeMillis() % 1_000_000) / 1_000f;
        // The seed comes only from the game id, so every item of one game animates alike.
        s.seed = m.game().hashCode();
        float scale = 1f / m.maxDim();
        ps.pushPose();
        ps.translate(0.5, 0, 0.5);
        // The whole model shrinks by 1/`maxDim`. The next two translations are in model units:
        // they centre the footprint on the block centre and lift the model by half the gap between
        // `maxDim` and its height.
        ps.scale(scale, scale, scale);
        ps.translate(-m.width() / 2f, 0, -m.depth() / 2f);
        ps.translate(0, (m.maxDim() - m.height()) / 2f, 0);
        Canvas c = new Canvas(ps, buf, light, level);
        MachineModel.render(m, s, c);
        ps.popPose();
    }
}
