// Stand-in for Minecraft's MultiBufferSource: hands out a vertex sink per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
	/** Host: nothing is drawn, so every render type gets the discarding sink. */
	MultiBufferSource DISCARD = type -> VertexConsumer.DISCARD;

	VertexConsumer getBuffer(RenderType type);
}
