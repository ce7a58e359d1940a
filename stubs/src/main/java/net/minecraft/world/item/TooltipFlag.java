// Stand-in for Minecraft's TooltipFlag: whether advanced tooltips are on (tooltips are never built here).
package net.minecraft.world.item;

public interface TooltipFlag {
}
