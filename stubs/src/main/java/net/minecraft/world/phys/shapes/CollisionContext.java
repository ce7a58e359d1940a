// Stand-in for Minecraft's CollisionContext: who asks for a block's shape (nothing collides in the stand-in).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
