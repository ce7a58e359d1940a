// Stand-in for Minecraft's VertexConsumer: a sink for vertices. Nothing is drawn, so the host's sink discards them.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
	/** Host: the sink every buffer hands out; it keeps nothing. */
	VertexConsumer DISCARD = new VertexConsumer() {
		@Override
		public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
			return this;
		}

		@Override
		public VertexConsumer setColor(int argb) {
			return this;
		}

		@Override
		public VertexConsumer setUv(float u, float v) {
			return this;
		}

		@Override
		public VertexConsumer setOverlay(int overlay) {
			return this;
		}

		@Override
		public VertexConsumer setLight(int light) {
			return this;
		}

		@Override
		public VertexConsumer setNormal(float x, float y, float z) {
			return this;
		}

		@Override
		public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
			return this;
		}
	};

	VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

	VertexConsumer setColor(int argb);

	VertexConsumer setUv(float u, float v);

	VertexConsumer setOverlay(int overlay);

	VertexConsumer setLight(int light);

	VertexConsumer setNormal(float x, float y, float z);

	VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);
}
