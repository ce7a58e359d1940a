// Stand-in for Minecraft's Entity: something in a level with a position, a uuid and NeoForge's persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
	private Level level;
	private double x;
	private double y;
	private double z;
	private float yRot;
	private float xRot;
	protected UUID uuid = UUID.randomUUID();
	private boolean removed;
	private final RandomSource random = RandomSource.create();
	private CompoundTag persistentData;

	protected Entity(Level level) {
		this.level = level;
	}

	public Level level() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public UUID getUUID() {
		return uuid;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Vec3 position() {
		return new Vec3(x, y, z);
	}

	/**
	 * Only the three coordinates are stored here, whereas Minecraft's setPos also moves the
	 * entity's bounding box and cached block position.
	 */
	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public BlockPos blockPosition() {
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public float getYRot() {
		return yRot;
	}

	public float getXRot() {
		return xRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public void setXRot(float xRot) {
		this.xRot = xRot;
	}

	public double distanceToSqr(double px, double py, double pz) {
		double dx = x - px, dy = y - py, dz = z - pz;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distanceToSqr(Entity other) {
		return distanceToSqr(other.x, other.y, other.z);
	}

	public double distanceToSqr(Vec3 point) {
		return distanceToSqr(point.x, point.y, point.z);
	}

	public boolean isAlive() {
		return !removed;
	}

	/** Only marks it removed; the level drops removed entities from its lookups. */
	public void discard() {
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}

	/** Nobody sneaks in the stand-in. */
	public boolean isShiftKeyDown() {
		return false;
	}

	public RandomSource getRandom() {
		return random;
	}

	/**
	 * The name here is the Java class's simple name, while Minecraft builds it from the entity's
	 * name with team formatting.
	 */
	public Component getDisplayName() {
		return Component.literal(getClass().getSimpleName());
	}

	public MinecraftServer getServer() {
		return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
	}

	public RegistryAccess registryAccess() {
		return level.registryAccess();
	}

	/** NeoForge: data kept with the entity (saved with the player by the host). */
	public CompoundTag getPersistentData() {
		if (persistentData == null) persistentData = new CompoundTag();
		return persistentData;
	}
}
