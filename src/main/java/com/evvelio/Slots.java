/*
 * Mod entry point that queues every game menu, its item, the casino machine and decor blocks, a
 * block entity and a creative tab in deferred registers, then connects config, networking, duel
 * commands and server events. Static fields initialise in declaration order, so the lists and maps
 * exist before the game(...) and arcade(...) field initialisers fill ITEMS, FACTORIES and ARCADES,
 * and the static block adds the expansion menus, machines and decor last. The constructor attaches
 * the registers to the mod bus so their suppliers run at registry time, builds the tab contents,
 * and hooks tick, logout and command events on the game bus. Each server tick forwards to the
 * player's open GameMenu or ArcadeMenu, then to duels and arcade sessions.
 */
package com.evvelio;

import com.evvelio.arcade.ArcadeMenu;
import com.evvelio.block.CasinoMachineBlock;
import com.evvelio.core.AttemptLimiter;
import com.evvelio.duel.DuelManager;
import com.evvelio.expansion.Expansion;
import com.evvelio.expansion.casino.CasinoMenu;
import com.evvelio.game.BaccaratMenu;
import com.evvelio.game.BlackjackMenu;
import com.evvelio.game.CoinMenu;
import com.evvelio.game.CrashMenu;
import com.evvelio.game.DealMenu;
import com.evvelio.game.DiceMenu;
import com.evvelio.game.FishMenu;
import com.evvelio.game.GameMenu;
import com.evvelio.game.HiLoMenu;
import com.evvelio.game.KenoMenu;
import com.evvelio.game.LootMenu;
import com.evvelio.game.MinesMenu;
import com.evvelio.game.PigMenu;
import com.evvelio.game.PlinkoMenu;
import com.evvelio.game.PokerMenu;
import com.evvelio.game.RpsMenu;
import com.evvelio.game.ScratchMenu;
import com.evvelio.game.ShellMenu;
import com.evvelio.game.SlotMachineMenu;
import com.evvelio.game.TowerMenu;
import com.evvelio.game.WheelMenu;
import com.evvelio.item.GameItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(Slots.MOD_ID)
public class Slots {
	public static final String MOD_ID = "slots";
	public static final Logger LOGGER = LoggerFactory.getLogger("Slots");

	private static final net.neoforged.neoforge.registries.DeferredRegister.Items ITEM_REG = net.neoforged.neoforge.registries.DeferredRegister.createItems(MOD_ID);
	private static final net.neoforged.neoforge.registries.DeferredRegister<MenuType<?>> MENU_REG =
			net.neoforged.neoforge.registries.DeferredRegister.create(net.minecraft.core.registries.Registries.MENU, MOD_ID);
	private static final net.neoforged.neoforge.registries.DeferredRegister<CreativeModeTab> TAB_REG =
			net.neoforged.neoforge.registries.DeferredRegister.create(net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB, MOD_ID);

	/**
	 * Builds a game menu from a container id and the player's inventory; one instance serves as
	 * both the MenuType constructor and the item's open callback, so both paths create the same
	 * menu class.
	 */
	public interface MenuFactory<M extends GameMenu> {
		M create(int containerId, Inventory inv);
	}
	/** Creates an arcade menu. */
	public interface ArcadeFactory {
		ArcadeMenu create(int containerId, Inventory inv);
	}

	/**
	 * Registers a menu type and a single-stack item under the same name, with the item's title key
	 * "container.slots.<name>", and records the factory in FACTORIES. Each call appends to ITEMS,
	 * so call order fixes item indices; it must run only after ITEMS and FACTORIES are initialised
	 * or it throws a NullPointerException.
	 */
	private static <M extends GameMenu> net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<M>> game(String name, MenuFactory<M> factory) {
		var t = MENU_REG.register(name, () -> new MenuType<>(factory::create, FeatureFlags.VANILLA_SET));
		ITEMS.add(ITEM_REG.register(name, () -> new GameItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON), (i, inv, p) -> factory.create(i, inv), "container." + MOD_ID + "." + name)));
		FACTORIES.put(name, factory);
		return t;
	}

	/**
	 * Like game(), but ArcadeMenu needs its own MenuType, which itself is built from the factory;
	 * the one-element list breaks that cycle, and the factory is stored in ARCADES instead of
	 * FACTORIES.
	 */
	private static DeferredHolder<MenuType<?>, MenuType<ArcadeMenu>> arcade(String name) {
		//holds the registered type so the factory can refer to it once it exists
		List<DeferredHolder<MenuType<?>, MenuType<ArcadeMenu>>> type = new ArrayList<>(1);
		// type.get(0) is read only when a menu is created, after the next line has added the
		// holder; invoking the factory before that would throw IndexOutOfBoundsException.
		ArcadeFactory factory = (i, inv) -> new ArcadeMenu(type.get(0).get(), name, i, inv);
		type.add(MENU_REG.register(name, () -> new MenuType<ArcadeMenu>(factory::create, FeatureFlags.VANILLA_SET)));
		ITEMS.add(ITEM_REG.register(name, () -> new GameItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON), (i, inv, p) -> factory.create(i, inv), "container." + MOD_ID + "." + name)));
		ARCADES.put(name, factory);
		return type.get(0);
	}

	/**
	 * Filled in call order of game() and arcade(): the named game fields first, then the expansion
	 * casino ids from the static block; index 0 is the slot machine.
	 */
	public static final List<DeferredItem<Item>> ITEMS = new ArrayList<>();
	/**
	 * Keyed by registry path (the name passed to game()), including the expansion casino ids.
	 */
	public static final java.util.Map<String, MenuFactory<?>> FACTORIES = new java.util.HashMap<>();
	//casino expansion games: id -> their menu type
	public static final java.util.Map<String, net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<com.evvelio.expansion.casino.CasinoMenu>>> BONUS_MENUS = new java.util.LinkedHashMap<>();
	/**
	 * Membership here is what the creative tab uses to tell arcade items from game items.
	 */
	public static final java.util.Map<String, ArcadeFactory> ARCADES = new java.util.HashMap<>();
	//casino machine blocks and their items
	public static final List<net.neoforged.neoforge.registries.DeferredBlock<com.evvelio.block.CasinoMachineBlock>> MACHINE_BLOCKS = new ArrayList<>();
	/**
	 * Parallel to MACHINE_BLOCKS: entry i is the block item for block i, both added in the same
	 * loop pass.
	 */
	public static final List<net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>> MACHINE_ITEMS = new ArrayList<>();
	/**
	 * Items for the carpet and lighting blocks created by decor(), in call order.
	 */
	public static final List<net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>> DECOR_ITEMS = new ArrayList<>();
	private static final net.neoforged.neoforge.registries.DeferredRegister.Blocks BLOCK_REG =
			net.neoforged.neoforge.registries.DeferredRegister.createBlocks(MOD_ID);
	private static final net.neoforged.neoforge.registries.DeferredRegister<net.minecraft.world.level.block.entity.BlockEntityType<?>> BE_REG =
			net.neoforged.neoforge.registries.DeferredRegister.create(net.minecraft.core.registries.Registries.BLOCK_ENTITY_TYPE, MOD_ID);

	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<SlotMachineMenu>> SLOT_MACHINE_MENU = game("slot_machine", SlotMachineMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<WheelMenu>> WHEEL_MENU = game("fortune_wheel", WheelMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<MinesMenu>> MINES_MENU = game("minefield", MinesMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<CrashMenu>> CRASH_MENU = game("crash_rocket", CrashMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<DiceMenu>> DICE_MENU = game("bone_dice", DiceMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<TowerMenu>> TOWER_MENU = game("nether_tower", TowerMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<HiLoMenu>> HILO_MENU = game("hi_lo", HiLoMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<ShellMenu>> SHELL_MENU = game("shell_game", ShellMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<PlinkoMenu>> PLINKO_MENU = game("redstone_drop", PlinkoMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<PigMenu>> PIG_MENU = game("pig_derby", PigMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<KenoMenu>> KENO_MENU = game("ender_lottery", KenoMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<FishMenu>> FISH_MENU = game("lucky_cast", FishMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<BlackjackMenu>> BLACKJACK_MENU = game("twenty_one", BlackjackMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<LootMenu>> LOOT_MENU = game("loot_crate", LootMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<CoinMenu>> COIN_MENU = game("duel_coin", CoinMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<RpsMenu>> RPS_MENU = game("villager_showdown", RpsMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<PokerMenu>> POKER_MENU = game("piglin_poker", PokerMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<BaccaratMenu>> BACCARAT_MENU = game("hoglin_baccarat", BaccaratMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<ScratchMenu>> SCRATCH_MENU = game("scratch_map", ScratchMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<DealMenu>> DEAL_MENU = game("traders_deal", DealMenu::new);
	public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<com.evvelio.arcade.ArcadeMenu>> INVADERS_MENU = arcade("creeper_invaders");
	/**
	 * Valid only because "slot_machine" is the first game() call; reordering the fields above
	 * changes which item this and the tab icon refer to.
	 */
	public static final net.neoforged.neoforge.registries.DeferredItem<Item> SLOT_MACHINE = ITEMS.get(0);

	/**
	 * The supplier runs at registry time, after the static block has filled MACHINE_BLOCKS, so
	 * every machine block is listed as a valid block for this entity type.
	 */
	public static final java.util.function.Supplier<net.minecraft.world.level.block.entity.BlockEntityType<com.evvelio.block.CasinoMachineBlockEntity>> MACHINE_BE = BE_REG.register("machine", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
			com.evvelio.block.CasinoMachineBlockEntity::new, MACHINE_BLOCKS.stream().map(b -> b.get()).toArray(net.minecraft.world.level.block.Block[]::new)).build(null));

	/**
	 * The icon is a supplier, so SLOT_MACHINE is resolved only when the tab draws it, after items
	 * exist.
	 */
	public final static net.neoforged.neoforge.registries.DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TAB_REG.register("main", () -> CreativeModeTab.builder()
			.icon(() -> new ItemStack(SLOT_MACHINE.get()))
			.title(Component.translatable("itemGroup.slots.main"))
			.build());

	static {
		// Each expansion casino id becomes a game() whose menu is a CasinoMenu carrying that id;
		// these also land in ITEMS and FACTORIES, so they count toward the loaded-games log and
		// fill the tab's first group.
		for (String id : Expansion.CASINO_IDS) {
			BONUS_MENUS.put(id, game(id, (containerId, inv) -> new CasinoMenu(id, containerId, inv)));
		}
		//one casino machine block + item per machine
		for (com.evvelio.block.Machine m : com.evvelio.block.Machines.ALL.values()) {
			// Hardness 2 and blast resistance 6; the light level comes from the machine,
			// noOcclusion leaves neighbouring faces rendered, and PushReaction.BLOCK stops pistons
			// from moving it.
			var b = BLOCK_REG.register(m.blockId(), () -> new com.evvelio.block.CasinoMachineBlock(m,
					net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
							.mapColor(net.minecraft.world.level.material.MapColor.COLOR_RED)
							.strength(2f, 6f).sound(net.minecraft.world.level.block.SoundType.METAL)
							.lightLevel(s -> m.light()).noOcclusion()
							.pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK)));
			// Block and item are added in the same pass, which keeps MACHINE_ITEMS index-aligned
			// with MACHINE_BLOCKS.
			MACHINE_BLOCKS.add(b);
			// Item shares the block's id; b.get() is read only in the supplier, once the block has
			// been registered.
			MACHINE_ITEMS.add(ITEM_REG.register(m.blockId(), () -> new net.minecraft.world.item.BlockItem(b.get(),
					new Item.Properties().stacksTo(16).rarity(net.minecraft.world.item.Rarity.RARE))));
		}
		//casino carpets + lighting blocks
		decor("casino_carpet_red", true, 0);
		// Carpets ignore the light argument, so 0 here has no effect.
		decor("casino_carpet_blue", true, 0);
		decor("casino_carpet_purple", true, 0);
		decor("casino_carpet_green", true, 0);
		// Non-carpet decor is a full block lit at 15, the highest vanilla light level.
		decor("marquee_lights", false, 15);
		decor("neon_pink", false, 15);
		decor("neon_cyan", false, 15);
		decor("neon_gold", false, 15);
		decor("neon_green", false, 15);
	}
	/**
	 * carpet true yields a lava-ignitable wool-sounding CarpetBlock; false yields a glass-sounding
	 * full block with a constant light level. Either way a plain BlockItem with default properties
	 * is queued under the same id.
	 */
	private static void decor(String id, boolean carpet, int light) {
		var b = BLOCK_REG.register(id, () -> carpet
				? new net.minecraft.world.level.block.CarpetBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
				.strength(0.1f).sound(net.minecraft.world.level.block.SoundType.WOOL).ignitedByLava())
				: new net.minecraft.world.level.block.Block(net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
				.strength(0.3f).sound(net.minecraft.world.level.block.SoundType.GLASS).lightLevel(s -> light)));
		DECOR_ITEMS.add(ITEM_REG.register(id, () -> new net.minecraft.world.item.BlockItem(b.get(), new Item.Properties())));
	}

	/**
	 * Registers must be attached to the mod bus here, before registry events fire; the static
	 * fields have already queued every entry.
	 */
	public Slots(IEventBus modBus, ModContainer container) {
		com.evvelio.expansion.Expansion.register(modBus);
		BLOCK_REG.register(modBus);
		BE_REG.register(modBus);
		ITEM_REG.register(modBus);
		container.registerConfig(net.neoforged.fml.config.ModConfig.Type.COMMON, com.evvelio.core.SlotsConfig.SPEC);
		// Loading and Reloading both call onLoad, so SlotsConfig values such as the house edge are
		// refreshed when the config file changes at runtime.
		modBus.addListener(net.neoforged.fml.event.config.ModConfigEvent.Loading.class, com.evvelio.core.SlotsConfig::onLoad);
		modBus.addListener(net.neoforged.fml.event.config.ModConfigEvent.Reloading.class, com.evvelio.core.SlotsConfig::onLoad);
		MENU_REG.register(modBus);
		TAB_REG.register(modBus);
		modBus.addListener(BuildCreativeModeTabContentsEvent.class, e -> {
			// Only the mod's own tab is filled; other tabs receive this event too and are skipped.
			if (e.getTabKey() == TAB.getKey()) {
				//game items, then arcade items, expansion games, non-arcade and arcade machines,
				//cabinets, decor and the guide
				ITEMS.stream().filter(i -> !ARCADES.containsKey(i.getId().getPath())).forEach(i -> e.accept(i.get()));
				ITEMS.stream().filter(i -> ARCADES.containsKey(i.getId().getPath())).forEach(i -> e.accept(i.get()));
				com.evvelio.expansion.Expansion.GAMES.values().forEach(i -> e.accept(i.get()));
				// The cast holds for every entry because each MACHINE_ITEMS item was built from a
				// CasinoMachineBlock; isArcade splits them into two passes like the game items.
				MACHINE_ITEMS.stream().filter(i -> !((CasinoMachineBlock) i.get().getBlock()).machine.isArcade()).forEach(i -> e.accept(i.get()));
				MACHINE_ITEMS.stream().filter(i -> ((CasinoMachineBlock) i.get().getBlock()).machine.isArcade()).forEach(i -> e.accept(i.get()));
				com.evvelio.expansion.Expansion.CABINET_ITEMS.values().forEach(i -> e.accept(i.get()));
				DECOR_ITEMS.forEach(i -> e.accept(i.get()));
				e.accept(com.evvelio.expansion.Expansion.GUIDE.get());
			}
		});
		// Payload types and handlers are registered on the mod bus through SlotsNet.register.
		modBus.addListener(SlotsNet::register);
		DiceMenu.registerDuel();
		PigMenu.registerDuel();
		CoinMenu.registerDuel();
		RpsMenu.registerDuel();
		var bus = net.neoforged.neoforge.common.NeoForge.EVENT_BUS;
		// Runs once per server tick after world updates; a player with any other menu open is
		// skipped. Duels and arcade sessions tick once per server tick, after all players.
		bus.addListener(ServerTickEvent.Post.class, e -> {
			for (ServerPlayer p : e.getServer().getPlayerList().getPlayers()) {
				if (p.containerMenu instanceof GameMenu gm) gm.serverTick(p);
				else if (p.containerMenu instanceof ArcadeMenu am) am.serverTick(p);
			}
			DuelManager.tick(e.getServer());
			com.evvelio.expansion.ArcadeSessions.tick(e.getServer());
		});
		// A logged-out player never sends a close, so an open game or arcade menu gets removed()
		// called directly, after the attempt limiter entry and any duel are cleared.
		bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, e -> {
			if (e.getEntity() instanceof ServerPlayer sp) {
				AttemptLimiter.forget(sp.getUUID());
				DuelManager.onDisconnect(sp);
				if (sp.containerMenu instanceof GameMenu gm) gm.removed(sp);
				else if (sp.containerMenu instanceof ArcadeMenu am) am.removed(sp);
			}
		});
		bus.addListener(RegisterCommandsEvent.class, e -> DuelManager.registerCommands(e.getDispatcher()));
		// The count covers ITEMS only: named games, the arcade game and the expansion casino ids,
		// not machine or decor items.
		LOGGER.info("Slots loaded: {} games (standalone)", ITEMS.size());
	}
}
