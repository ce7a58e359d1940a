// Stand-in for Minecraft's EntityModelSet: the baked entity model layers; the stand-in bakes none.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
