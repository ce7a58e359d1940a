// Stand-in for Minecraft's Player: a named living entity with an inventory, a game mode and open menus.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
	private final GameProfile gameProfile;
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	private GameType gameType = GameType.SURVIVAL;
	public final InventoryMenu inventoryMenu;
	public AbstractContainerMenu containerMenu;

	protected Player(Level level, GameProfile gameProfile) {
		super(level);
		this.gameProfile = gameProfile;
		this.uuid = gameProfile.getId();
		this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
		this.containerMenu = inventoryMenu;
	}

	public GameProfile getGameProfile() {
		return gameProfile;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Abilities getAbilities() {
		return abilities;
	}

	/** Tells the other side about changed abilities (the server player sends them). */
	public void onUpdateAbilities() {
	}

	/** Host: the player's game mode. */
	public GameType gameType() {
		return gameType;
	}

	/** Host: sets the game mode and the abilities that follow from it. */
	public void setGameType(GameType type) {
		gameType = type;
		boolean creative = type == GameType.CREATIVE;
		boolean spectator = type == GameType.SPECTATOR;
		abilities.instabuild = creative;
		abilities.invulnerable = creative || spectator;
		abilities.mayfly = creative || spectator;
		if (!abilities.mayfly) abilities.flying = false;
		if (spectator) abilities.flying = true;
	}

	public boolean isCreative() {
		return gameType == GameType.CREATIVE;
	}

	public boolean isSpectator() {
		return gameType == GameType.SPECTATOR;
	}

	@Override
	public Component getDisplayName() {
		return Component.literal(gameProfile.getName());
	}

	@Override
	public ItemStack getItemInHand(InteractionHand hand) {
		return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
	}

	@Override
	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		if (hand == InteractionHand.MAIN_HAND) {
			if (inventory.selected >= 0 && inventory.selected < 9) inventory.setItem(inventory.selected, stack);
		} else {
			inventory.offhand.set(0, stack.isEmpty() ? ItemStack.EMPTY : stack);
		}
	}

	/** Opens a menu; only the server player does. */
	public OptionalInt openMenu(MenuProvider provider) {
		return OptionalInt.empty();
	}

	public void closeContainer() {
		containerMenu = inventoryMenu;
	}

	/** Chat (or action bar) message to this player; the server player sends it. */
	public void displayClientMessage(Component message, boolean actionBar) {
	}

	public void sendSystemMessage(Component message) {
		displayClientMessage(message, false);
	}

	/** Drops the stack as an item entity at the player (server side; the client leaves it to the server). */
	public ItemEntity drop(ItemStack stack, boolean traceItem) {
		if (stack.isEmpty() || level().isClientSide) return null;
		ItemEntity entity = new ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
		level().addFreshEntity(entity);
		return entity;
	}
}
