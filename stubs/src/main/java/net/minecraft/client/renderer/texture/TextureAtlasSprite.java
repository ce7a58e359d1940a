// Stand-in for Minecraft's TextureAtlasSprite: one image's rectangle in an atlas, as u/v fractions of the atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
	private final ResourceLocation name;
	private final float u0;
	private final float v0;
	private final float u1;
	private final float v1;

	public TextureAtlasSprite(ResourceLocation name, float u0, float v0, float u1, float v1) {
		this.name = name;
		this.u0 = u0;
		this.v0 = v0;
		this.u1 = u1;
		this.v1 = v1;
	}

	public float getU0() {
		return u0;
	}

	public float getV0() {
		return v0;
	}

	public float getU1() {
		return u1;
	}

	public float getV1() {
		return v1;
	}

	/** The u at a 0..1 fraction across the sprite. */
	public float getU(float fraction) {
		return u0 + (u1 - u0) * fraction;
	}

	public float getV(float fraction) {
		return v0 + (v1 - v0) * fraction;
	}

	@Override
	public String toString() {
		return "Sprite[" + name + "]";
	}
}
