package com.evvelio.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Low-level draw helpers: quads, boxes, text, and item rendering, all in the model's local space.
 *
 * <p>Emissive accents use the full light coordinate, so they glow in the dark.
 */
public final class Canvas {

    public static final int FULL = 0x00F000F0; // packed light: block 15, sky 15

    public final PoseStack ps;
    private final MultiBufferSource buf;
    public int light;
    private final Level level;
    private float layer; // cumulative depth lift for screen overlays, so overlapping 2D rects never z-fight

    public Canvas(PoseStack ps, MultiBufferSource buf, int light, Level level) {
        this.ps = ps;
        this.buf = buf;
        this.light = light;
        this.level = level;
        // Sprites load on the first Canvas. Only WHITE is checked, so resetSprites clearing it
        // makes the next Canvas reload all ten.
        if (WHITE == null) loadSprites();
    }

    // ---------------------------------------------------------------- sprites
    // The mod's own flat sprites, plus a few vanilla block textures (wood, glass, gold).

    public static TextureAtlasSprite WHITE, PANEL, TRIM, FELT, CHROME, SCREEN, BULB, WOOD, GLASS, GOLD_BLOCK;

    private static TextureAtlasSprite sprite(String ns, String path) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(ResourceLocation.fromNamespaceAndPath(ns, path));
    }

    public static void loadSprites() {
        WHITE = sprite("slots", "block/white");
        PANEL = sprite("slots", "block/panel");
        TRIM = sprite("slots", "block/trim");
        FELT = sprite("slots", "block/felt");
        CHROME = sprite("slots", "block/chrome");
        SCREEN = sprite("slots", "block/screen");
        BULB = sprite("slots", "block/bulb");
        WOOD = sprite("minecraft", "block/dark_oak_planks");
        GLASS = sprite("minecraft", "block/glass");
        GOLD_BLOCK = sprite("minecraft", "block/gold_block");
    }

    /** Makes the next Canvas re-fetch the sprites from the atlas. */
    public static void resetSprites() { WHITE = null; }

    // ---------------------------------------------------------------- buffers

    private VertexConsumer solid() {
        return buf.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
    }

    private VertexConsumer translucent() {
        return buf.getBuffer(RenderType.entityTranslucent(InventoryMenu.BLOCK_ATLAS));
    }

    private void vtx(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, int argb, float u, float v, int lt, float nx, float ny, float nz, boolean bright) {
        vc.addVertex(p, x, y, z).setColor(argb).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(lt);
        // Emissive quads take a fixed up normal instead of the face normal.
        if (bright) vc.setNormal(0f, 1f, 0f);
        else vc.setNormal(p, nx, ny, nz);
    }

    /** Corners in winding order a→b→c→d, emitted as one quad. texW/texH pick the used part of the sprite. */
    private void quad(VertexConsumer vc, float[] a, float[] b, float[] c, float[] d, TextureAtlasSprite s, float texW, float texH, int argb, int lt, float nx, float ny, float nz, boolean bright) {
        PoseStack.Pose p = ps.last();
        float u0 = s.getU0(), v0 = s.getV0();
        // getU takes a 0..1 fraction, so a 0.25-wide face uses the left quarter of the sprite and
        // keeps texel size equal across boxes. Widths are clamped to 0.05..1, so wider faces
        // stretch one tile.
        float u1 = s.getU(Math.min(1f, Math.max(0.05f, texW))); // wrapping UVs aren't supported; cap at one tile
        float v1 = s.getV(Math.min(1f, Math.max(0.05f, texH)));
        // Corner a gets (u0, v1) and c gets (u1, v0), so the sprite's top edge lies along c→d.
        vtx(vc, p, a[0], a[1], a[2], argb, u0, v1, lt, nx, ny, nz, bright);
        vtx(vc, p, b[0], b[1], b[2], argb, u1, v1, lt, nx, ny, nz, bright);
        vtx(vc, p, c[0], c[1], c[2], argb, u1, v0, lt, nx, ny, nz, bright);
        vtx(vc, p, d[0], d[1], d[2], argb, u0, v0, lt, nx, ny, nz, bright);
    }

    // ---------------------------------------------------------------- boxes

    /** Axis-aligned box, every face textured, coloured by tint (0xAARRGGBB multiply). */
    public void box(float x0, float y0, float z0, float x1, float y1, float z1, TextureAtlasSprite s, int argb) {
        // Uses the canvas's light at call time; light is public, so callers may change it between
        // draws.
        box(x0, y0, z0, x1, y1, z1, s, argb, light, false);
    }

    /** Emissive box — ignores the cabinet's light and always glows at full. */
    public void glowBox(float x0, float y0, float z0, float x1, float y1, float z1, int argb) {
        box(x0, y0, z0, x1, y1, z1, WHITE, argb, FULL, true);
    }

    public void box(float x0, float y0, float z0, float x1, float y1, float z1, TextureAtlasSprite s, int argb, int lt, boolean bright) {
        // Alpha below 250 goes to the translucent buffer. 250–255 count as opaque and use the
        // cutout buffer, so 0xF0 is blended and 0xFA is not.
        VertexConsumer vc = (argb >>> 24) < 250 ? translucent() : solid();
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        quad(vc, v(x0, y0, z1), v(x1, y0, z1), v(x1, y1, z1), v(x0, y1, z1), s, dx, dy, argb, lt, 0, 0, 1, bright);      // front
        quad(vc, v(x1, y0, z0), v(x0, y0, z0), v(x0, y1, z0), v(x1, y1, z0), s, dx, dy, argb, lt, 0, 0, -1, bright);     // back
        quad(vc, v(x1, y0, z1), v(x1, y0, z0), v(x1, y1, z0), v(x1, y1, z1), s, dz, dy, argb, lt, 1, 0, 0, bright);      // +x
        quad(vc, v(x0, y0, z0), v(x0, y0, z1), v(x0, y1, z1), v(x0, y1, z0), s, dz, dy, argb, lt, -1, 0, 0, bright);     // -x
        quad(vc, v(x0, y1, z1), v(x1, y1, z1), v(x1, y1, z0), v(x0, y1, z0), s, dx, dz, argb, lt, 0, 1, 0, bright);      // top
        quad(vc, v(x0, y0, z0), v(x1, y0, z0), v(x1, y0, z1), v(x0, y0, z1), s, dx, dz, argb, lt, 0, -1, 0, bright);     // bottom
    }

    private static float[] v(float x, float y, float z) { return new float[]{x, y, z}; }

    // ---------------------------------------------------------------- flat artwork

    /** Rewind to the panel plane; call once per screen (successive {@link #rect}s stack forward). */
    public void resetLayer() { layer = 0; }

    /** Draw a standalone texture (not from the block atlas) to fill the panel rect. */
    public void image(ResourceLocation texture, float x0, float y0, float x1, float y1) {
        // Always opaque cutout at full light, one layer forward.
        float z = z();
        VertexConsumer vc = buf.getBuffer(RenderType.entityCutoutNoCull(texture));
        PoseStack.Pose p = ps.last();
        vtx(vc, p, x0, y0, z, 0xFFFFFFFF, 0, 1, FULL, 0, 0, 1, true);
        vtx(vc, p, x1, y0, z, 0xFFFFFFFF, 1, 1, FULL, 0, 0, 1, true);
        vtx(vc, p, x1, y1, z, 0xFFFFFFFF, 1, 0, FULL, 0, 0, 1, true);
        vtx(vc, p, x0, y1, z, 0xFFFFFFFF, 0, 0, FULL, 0, 0, 1, true);
    }

    /**
     * Each call moves the plane forward and returns the new depth: the first rect after resetLayer
     * sits at 0.0012, the next at 0.0024.
     */
    private float z() { return layer += 0.0012f; }

    /** Step the depth plane forward without drawing — for stacking text between rects. */
    public void nextLayer() { z(); }

    /** A rect on the current depth plane, coloured by the white sprite's centre texel. */
    public void flatRect(float x0, float y0, float x1, float y1, int argb, boolean emissive) {
        // Unlike the other flat shapes, this draws on the current plane without advancing it; call
        // nextLayer first to stack it in front.
        float z = layer;
        VertexConsumer vc = (argb >>> 24) < 250 ? translucent() : solid();
        PoseStack.Pose p = ps.last();
        int lt = emissive ? FULL : light;
        // Sampling the centre texel of WHITE gives one flat colour, so the rect is tinted by argb
        // alone.
        float u = WHITE.getU0() + (WHITE.getU1() - WHITE.getU0()) * 0.5f;
        float v = WHITE.getV0() + (WHITE.getV1() - WHITE.getV0()) * 0.5f;
        vtx(vc, p, x0, y0, z, argb, u, v, lt, 0, 0, 1, emissive);
        vtx(vc, p, x1, y0, z, argb, u, v, lt, 0, 0, 1, emissive);
        vtx(vc, p, x1, y1, z, argb, u, v, lt, 0, 0, 1, emissive);
        vtx(vc, p, x0, y1, z, argb, u, v, lt, 0, 0, 1, emissive);
    }

    /** Flat emissive rect in the panel plane, one colour. */
    public void rect(float x0, float y0, float x1, float y1, int argb) { rect(x0, y0, x1, y1, argb, argb, true); }

    /** Flat rect with top (y1) and bottom (y0) colours. Emissive → full brightness. */
    public void rect(float x0, float y0, float x1, float y1, int top, int bottom, boolean emissive) {
        rectTex(x0, y0, x1, y1, WHITE, top, bottom, emissive);
    }

    /** Flat rect in the panel plane sampling a sprite; colours gradient top→bottom on top of it. */
    public void rectTex(float x0, float y0, float x1, float y1, TextureAtlasSprite s, int top, int bottom, boolean emissive) {
        float z = z();
        // One translucent corner colour sends the whole rect to the translucent buffer.
        boolean tr = (top >>> 24) < 250 || (bottom >>> 24) < 250;
        VertexConsumer vc = tr ? translucent() : solid();
        PoseStack.Pose p = ps.last();
        int lt = emissive ? FULL : light;
        float u0 = s.getU0(), u1 = s.getU1(), v0 = s.getV0(), v1 = s.getV1();
        // The bottom colour goes on y0 and the top colour on y1, so the gradient assumes y grows
        // upward.
        vtx(vc, p, x0, y0, z, bottom, u0, v1, lt, 0, 0, 1, emissive);
        vtx(vc, p, x1, y0, z, bottom, u1, v1, lt, 0, 0, 1, emissive);
        vtx(vc, p, x1, y1, z, top, u1, v0, lt, 0, 0, 1, emissive);
        vtx(vc, p, x0, y1, z, top, u0, v0, lt, 0, 0, 1, emissive);
    }

    /** Filled annulus sector in the panel plane (degrees; 0° = +y, turning toward +x). Steps ≤ 7.5°. */
    public void wedge(float cx, float cy, float r0, float r1, float a0, float sweep, int inner, int outer, boolean emissive) {
        // A zero or negative sweep draws nothing and leaves the layer where it was.
        if (sweep <= 0) return;
        float z = z();
        boolean tr = (inner >>> 24) < 250 || (outer >>> 24) < 250;
        VertexConsumer vc = tr ? translucent() : solid();
        PoseStack.Pose p = ps.last();
        int lt = emissive ? FULL : light;
        // At least two segments: a full 360° circle gives 48, and 10° gives 2.
        int steps = Math.max(2, (int) Math.ceil(sweep / 7.5f));
        float u = WHITE.getU0() + (WHITE.getU1() - WHITE.getU0()) * 0.5f;
        float v = WHITE.getV0() + (WHITE.getV1() - WHITE.getV0()) * 0.5f;
        for (int i = 0; i < steps; i++) {
            // With 0° at +y turning toward +x, sin gives the x offset and cos gives the y offset.
            double t0 = Math.toRadians(a0 + sweep * i / steps), t1 = Math.toRadians(a0 + sweep * (i + 1) / steps);
            float s0 = (float) Math.sin(t0), c0 = (float) Math.cos(t0), s1 = (float) Math.sin(t1), c1 = (float) Math.cos(t1);
            // Each segment is a quad with inner corners at r0. With r0 = 0 both inner corners meet
            // at the centre, so a disc is built from triangles.
            vtx(vc, p, cx + s1 * r0, cy + c1 * r0, z, inner, u, v, lt, 0, 0, 1, emissive);
            vtx(vc, p, cx + s1 * r1, cy + c1 * r1, z, outer, u, v, lt, 0, 0, 1, emissive);
            vtx(vc, p, cx + s0 * r1, cy + c0 * r1, z, outer, u, v, lt, 0, 0, 1, emissive);
            vtx(vc, p, cx + s0 * r0, cy + c0 * r0, z, inner, u, v, lt, 0, 0, 1, emissive);
        }
    }

    public void disc(float cx, float cy, float r, int argb) { wedge(cx, cy, 0, r, 0, 360, argb, argb, true); }

    /** Disc that is lit by the cabinet's light unless emissive. */
    public void disc(float cx, float cy, float r, int argb, boolean emissive) { wedge(cx, cy, 0, r, 0, 360, argb, argb, emissive); }

    public void ring(float cx, float cy, float r0, float r1, int argb) { wedge(cx, cy, r0, r1, 0, 360, argb, argb, true); }

    /** Radial glow: the given colour in the centre, fading to transparent at the rim. */
    public void halo(float cx, float cy, float r, int argb) {
        // The rim keeps the RGB with alpha 0, so halos always go to the translucent buffer.
        wedge(cx, cy, 0, r, 0, 360, argb, argb & 0x00FFFFFF, true);
    }

    /** Flat triangle in the panel plane (emissive). */
    public void tri(float x1, float y1, float x2, float y2, float x3, float y3, int argb) {
        float z = z();
        VertexConsumer vc = (argb >>> 24) < 250 ? translucent() : solid();
        PoseStack.Pose p = ps.last();
        // Triangles and lines sample the sprite's corner texel and always use full light.
        float u = WHITE.getU0(), v = WHITE.getV0();
        // Reorder the corners to counter-clockwise winding.
        float cross = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
        // Swapping corners 2 and 3 turns a clockwise triangle (negative cross product)
        // counter-clockwise.
        if (cross < 0) { float tx = x2, ty = y2; x2 = x3; y2 = y3; x3 = tx; y3 = ty; }
        vtx(vc, p, x1, y1, z, argb, u, v, FULL, 0, 0, 1, true);
        vtx(vc, p, x2, y2, z, argb, u, v, FULL, 0, 0, 1, true);
        vtx(vc, p, x3, y3, z, argb, u, v, FULL, 0, 0, 1, true);
        // The buffers take quads, so the third corner is sent twice.
        vtx(vc, p, x3, y3, z, argb, u, v, FULL, 0, 0, 1, true); // degenerate quad — triangle
    }

    /** Thick antialiasing-free line as a flat quad (emissive, panel plane). */
    public void line(float x0, float y0, float x1, float y1, float w, int argb) {
        float dx = x1 - x0, dy = y1 - y0, len = (float) Math.sqrt(dx * dx + dy * dy);
        // A zero-length line has no direction for its width offset, so it is skipped.
        if (len < 1e-5f) return;
        // Half-width perpendicular offset: from (0,0) to (2,0) with w = 0.1 gives n = (0, 0.05).
        float nx = -dy / len * w / 2, ny = dx / len * w / 2;
        float z = z();
        VertexConsumer vc = (argb >>> 24) < 250 ? translucent() : solid();
        PoseStack.Pose p = ps.last();
        float u = WHITE.getU0(), v = WHITE.getV0();
        float[][] q = {{x0 - nx, y0 - ny}, {x1 - nx, y1 - ny}, {x1 + nx, y1 + ny}, {x0 + nx, y0 + ny}};
        // Reorder the corners to counter-clockwise winding.
        float cross = (q[1][0] - q[0][0]) * (q[2][1] - q[0][1]) - (q[1][1] - q[0][1]) * (q[2][0] - q[0][0]);
        // Swapping corners 1 and 3 reverses the winding of the quad.
        if (cross < 0) { var t = q[1]; q[1] = q[3]; q[3] = t; }
        for (float[] c : q) vtx(vc, p, c[0], c[1], z, argb, u, v, FULL, 0, 0, 1, true);
    }

    // ---------------------------------------------------------------- text

    /**
     * Screen text on the panel plane, centred on (cx, cy). {@code height} is the text height in model
     * units; the font is scaled from its 7-pixel glyph height.
     */
    public void text(String s, float cx, float cy, float height, int argb) {
        Font font = Minecraft.getInstance().font;
        // Scale per font pixel: a height of 0.14 gives 0.02.
        float scale = height / 7f;
        float z = z();
        ps.pushPose();
        // The extra 0.001 lifts the glyphs just in front of their own layer.
        ps.translate(cx, cy, z + 0.001f);
        // Negative y scale flips the font's downward y to the model's upward y.
        ps.scale(scale, -scale, scale); // font space: px right, py down
        float w = font.width(s);
        // Shifting by -w/2 and -3.5 (half the 7-pixel glyph height) centres the text on (cx, cy).
        // It is drawn at full light with no shadow.
        font.drawInBatch(s, -w / 2, -3.5f, argb, false, ps.last().pose(), buf, Font.DisplayMode.NORMAL, 0, FULL);
        ps.popPose();
    }

    public float textWidth(String s, float height) {
        // Same scale as text, so a centred label's extent in model units is known before drawing.
        return Minecraft.getInstance().font.width(s) * height / 7f;
    }

    // ---------------------------------------------------------------- items

    /** Flat item icon in the panel plane, scaled by {@code size} times ({@code sx}, {@code sy}). */
    public void item(ItemStack stack, float cx, float cy, float size, float sx, float sy, boolean emissive) {
        float z = z();
        ps.pushPose();
        // The lift scales with size: size 0.5 raises the icon 0.02 above its layer.
        ps.translate(cx, cy, z + size * 0.04f); // lift the icon above the current layer
        // Depth is squashed to a quarter so the flattened model stays thin against the panel.
        ps.scale(size * sx, size * sy, size * 0.25f);
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.GUI, emissive ? FULL : light,
                OverlayTexture.NO_OVERLAY, ps, buf, level, 0);
        ps.popPose();
        // With the z() step, each icon advances the layer by 0.0052 in total.
        layer += 0.004f; // next rect draws clearly in front of the icon's depth
    }

    /** 3D item model at a point in model space, turned by {@code yaw} degrees. */
    public void item3d(ItemStack stack, float x, float y, float z, float size, float yaw, int lt) {
        ps.pushPose();
        ps.translate(x, y, z);
        ps.mulPose(Axis.YP.rotationDegrees(yaw));
        ps.scale(size, size, size);
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, lt,
                OverlayTexture.NO_OVERLAY, ps, buf, level, 0);
        ps.popPose();
    }

    // ---------------------------------------------------------------- color math

    public static int mix(int a, int b, float t) {
        t = Math.max(0, Math.min(1, t));
        // Alpha uses an unsigned shift so a set top bit is not sign-extended.
        int aa = (int) ((a >>> 24) + ((b >>> 24) - (a >>> 24)) * t);
        int r = (int) ((a >> 16 & 0xFF) + ((b >> 16 & 0xFF) - (a >> 16 & 0xFF)) * t);
        int g = (int) ((a >> 8 & 0xFF) + ((b >> 8 & 0xFF) - (a >> 8 & 0xFF)) * t);
        int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return aa << 24 | r << 16 | g << 8 | bl;
    }

    public static int alpha(int argb, float a) {
        // Replaces the alpha byte with a clamped to 0..1: a = 0.5 gives 127.
        return (int) (Math.max(0, Math.min(1, a)) * 255) << 24 | (argb & 0xFFFFFF);
    }

    /**
     * The result is always fully opaque, whatever the input alpha.
     */
    public static int dark(int argb, float f) { return mix(argb, 0xFF000000, f) | 0xFF000000; }

    /**
     * Alpha is mixed toward 255 as well, so partly transparent colours become more opaque.
     */
    public static int light(int argb, float f) { return mix(argb, 0xFFFFFFFF, f); }
}
