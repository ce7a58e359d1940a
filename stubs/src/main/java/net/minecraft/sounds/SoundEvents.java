// Stand-in for Minecraft's SoundEvents: the game sounds the mod plays, registered in BuiltInRegistries.SOUND_EVENT.
package net.minecraft.sounds;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the sounds listed here exist in this stub, while Minecraft's SoundEvents declares many
 * more.
 */
public class SoundEvents {
	public static final SoundEvent ANVIL_LAND = register("ANVIL_LAND");
	public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_IRON = registerForHolder("ARMOR_EQUIP_IRON");
	public static final SoundEvent BARREL_OPEN = register("BARREL_OPEN");
	public static final SoundEvent BLAZE_SHOOT = register("BLAZE_SHOOT");
	public static final SoundEvent BONE_BLOCK_BREAK = register("BONE_BLOCK_BREAK");
	public static final SoundEvent BONE_BLOCK_HIT = register("BONE_BLOCK_HIT");
	public static final SoundEvent BOOK_PAGE_TURN = register("BOOK_PAGE_TURN");
	public static final SoundEvent CHAIN_STEP = register("CHAIN_STEP");
	public static final SoundEvent CHEST_CLOSE = register("CHEST_CLOSE");
	public static final SoundEvent DISPENSER_DISPENSE = register("DISPENSER_DISPENSE");
	public static final SoundEvent ENDERMAN_TELEPORT = register("ENDERMAN_TELEPORT");
	public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("EXPERIENCE_ORB_PICKUP");
	public static final SoundEvent FIREWORK_ROCKET_BLAST = register("FIREWORK_ROCKET_BLAST");
	public static final SoundEvent FIREWORK_ROCKET_LAUNCH = register("FIREWORK_ROCKET_LAUNCH");
	public static final SoundEvent FISHING_BOBBER_RETRIEVE = register("FISHING_BOBBER_RETRIEVE");
	public static final SoundEvent FISHING_BOBBER_SPLASH = register("FISHING_BOBBER_SPLASH");
	public static final SoundEvent FISHING_BOBBER_THROW = register("FISHING_BOBBER_THROW");
	public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = registerForHolder("GENERIC_EXPLODE");
	public static final SoundEvent GENERIC_SPLASH = register("GENERIC_SPLASH");
	public static final SoundEvent GHAST_SCREAM = register("GHAST_SCREAM");
	public static final SoundEvent GRAVEL_BREAK = register("GRAVEL_BREAK");
	public static final SoundEvent HOGLIN_ANGRY = register("HOGLIN_ANGRY");
	public static final SoundEvent LEVER_CLICK = register("LEVER_CLICK");
	public static final SoundEvent NETHER_GOLD_ORE_BREAK = register("NETHER_GOLD_ORE_BREAK");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASS = registerForHolder("NOTE_BLOCK_BASS");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BELL = registerForHolder("NOTE_BLOCK_BELL");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BIT = registerForHolder("NOTE_BLOCK_BIT");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_CHIME = registerForHolder("NOTE_BLOCK_CHIME");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_DIDGERIDOO = registerForHolder("NOTE_BLOCK_DIDGERIDOO");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_HAT = registerForHolder("NOTE_BLOCK_HAT");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_PLING = registerForHolder("NOTE_BLOCK_PLING");
	public static final SoundEvent PHANTOM_DEATH = register("PHANTOM_DEATH");
	public static final SoundEvent PHANTOM_FLAP = register("PHANTOM_FLAP");
	public static final SoundEvent PIGLIN_AMBIENT = register("PIGLIN_AMBIENT");
	public static final SoundEvent PIGLIN_ANGRY = register("PIGLIN_ANGRY");
	public static final SoundEvent PIGLIN_CELEBRATE = register("PIGLIN_CELEBRATE");
	public static final SoundEvent PIG_AMBIENT = register("PIG_AMBIENT");
	public static final SoundEvent PIG_HURT = register("PIG_HURT");
	public static final SoundEvent PIG_STEP = register("PIG_STEP");
	public static final SoundEvent PLAYER_ATTACK_STRONG = register("PLAYER_ATTACK_STRONG");
	public static final SoundEvent PLAYER_LEVELUP = register("PLAYER_LEVELUP");
	public static final SoundEvent RESPAWN_ANCHOR_CHARGE = register("RESPAWN_ANCHOR_CHARGE");
	public static final SoundEvent SHIELD_BLOCK = register("SHIELD_BLOCK");
	public static final SoundEvent SHULKER_BOX_OPEN = register("SHULKER_BOX_OPEN");
	public static final SoundEvent SKELETON_SHOOT = register("SKELETON_SHOOT");
	public static final SoundEvent SNOWBALL_THROW = register("SNOWBALL_THROW");
	public static final SoundEvent SNOW_GOLEM_DEATH = register("SNOW_GOLEM_DEATH");
	public static final SoundEvent STONE_BUTTON_CLICK_ON = register("STONE_BUTTON_CLICK_ON");
	public static final SoundEvent STONE_HIT = register("STONE_HIT");
	public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = registerForHolder("UI_BUTTON_CLICK");
	public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("UI_TOAST_CHALLENGE_COMPLETE");
	public static final SoundEvent VILLAGER_AMBIENT = register("VILLAGER_AMBIENT");
	public static final SoundEvent VILLAGER_CELEBRATE = register("VILLAGER_CELEBRATE");
	public static final SoundEvent VILLAGER_NO = register("VILLAGER_NO");
	public static final SoundEvent VILLAGER_YES = register("VILLAGER_YES");
	public static final SoundEvent WANDERING_TRADER_TRADE = register("WANDERING_TRADER_TRADE");
	public static final SoundEvent WANDERING_TRADER_YES = register("WANDERING_TRADER_YES");
	public static final SoundEvent WOODEN_DOOR_OPEN = register("WOODEN_DOOR_OPEN");
	public static final SoundEvent WOOD_HIT = register("WOOD_HIT");
	public static final SoundEvent WOOD_PLACE = register("WOOD_PLACE");

	// The id is the constant's name in lowercase with dots: UI_BUTTON_CLICK -> minecraft:ui.button.click.
	private static Holder.Reference<SoundEvent> registerForHolder(String name) {
		// Minecraft writes each id out by hand, mostly with a category in front (ANVIL_LAND is
		// block.anvil.land and GENERIC_EXPLODE is entity.generic.explode there), so ids built here
		// match Minecraft's only where the name maps straight across, as for UI_BUTTON_CLICK.
		ResourceLocation id = ResourceLocation.withDefaultNamespace(name.toLowerCase(Locale.ROOT).replace('_', '.'));
		Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
		return BuiltInRegistries.SOUND_EVENT.getHolderOrThrow(ResourceKey.create(Registries.SOUND_EVENT, id));
	}

	private static SoundEvent register(String name) {
		return registerForHolder(name).value();
	}
}
