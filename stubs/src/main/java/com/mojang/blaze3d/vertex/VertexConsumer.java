// Stand-in for Minecraft's VertexConsumer: a sink for vertices. Nothing is drawn, so the host's sink discards them.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Vector3f;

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
	};

	VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

	VertexConsumer setColor(int argb);

	VertexConsumer setUv(float u, float v);

	VertexConsumer setOverlay(int overlay);

	VertexConsumer setLight(int light);

	VertexConsumer setNormal(float x, float y, float z);

	default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
		Vector3f n = new Matrix3f(pose.pose()).invert().transpose().transform(new Vector3f(x, y, z));
		return setNormal(n.x, n.y, n.z);
	}
}
