// Stand-in for Minecraft's RenderTarget: the frame buffer a screenshot would read; nothing is drawn into it.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
}
