/*
 * Builds the mod's content under the "slots" namespace during class initialisation. For every
 * arcade id it registers a handheld game item, a cabinet block and the cabinet's block item. It
 * also registers one block entity type shared by all cabinet blocks, a sound event for each
 * machine and arcade game, and the handbook. register attaches these deferred registers to the mod
 * bus and adds the network setup. On the game bus it hooks logout cleanup, a one-time handbook
 * gift on first login and a /slots handbook command.
 */
package com.evvelio.expansion;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the free arcade, first-join handbook, command, and items. */
public final class Expansion {
    public static final List<String> CASINO_IDS = List.of("ember_point", "triad_cauldron",
            "lantern_roulette", "pebble_sweep", "between_gates", "community_copper",
            "split_tiles", "staged_stakes", "three_card_guild", "lucky_cinders");
    /**
     * Each id here yields an item, a cabinet and a sound in the static block below, and the
     * LinkedHashMaps keep this order.
     */
    public static final List<String> ARCADE_IDS = List.of(
            "slime_breaker", "copper_paddles", "orchard_snake", "beetle_barrage", "sky_siege",
            "void_drifter", "minecart_dash", "iceway_rally", "river_hopper", "lantern_labyrinth",
            "deep_digger", "gem_gardener", "barrel_ascent", "moon_lander", "cave_wings",
            "shield_command", "redstone_defense", "tankworks", "deepwater_patrol", "blast_cellar",
            "crate_keeper", "block_foundry", "crystal_columns", "bubble_bastion", "prism_swap",
            "rune_pairs", "note_rails", "burrow_bonk", "glow_cycles", "circuit_weaver");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("slots");
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("slots");
    private static final DeferredRegister<net.minecraft.world.level.block.entity.BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "slots");
    private static final DeferredRegister<net.minecraft.sounds.SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "slots");
    public static final Map<String, DeferredItem<ArcadeItem>> GAMES = new LinkedHashMap<>();
    public static final Map<String, DeferredBlock<ArcadeCabinetBlock>> CABINETS = new LinkedHashMap<>();
    public static final Map<String, DeferredItem<net.minecraft.world.item.BlockItem>> CABINET_ITEMS = new LinkedHashMap<>();
    public static final DeferredItem<GuideItem> GUIDE = ITEMS.register("handbook",
            () -> new GuideItem(new Item.Properties().stacksTo(1)));
    /**
     * Assigned only after the loop has registered every cabinet, because its builder lists all of
     * them. The blocks are resolved with get() when the registry builds the type.
     */
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<ArcadeCabinetEntity>> ARCADE_ENTITY;
    /**
     * Does nothing by default; GuideItem runs it only on the client side.
     */
    public static Runnable openGuide = () -> {};

    static {
        for (String id : ARCADE_IDS) {
            // For example, the id slime_breaker gives the item arcade_slime_breaker and the block
            // arcade_slime_breaker_cabinet.
            GAMES.put(id, ITEMS.register("arcade_" + id, () -> new ArcadeItem(id, new Item.Properties().stacksTo(1))));
            // Every cabinet has hardness 2.5, blast resistance 6, metal sounds, no occlusion and
            // light level 8 in every state.
            var block = BLOCKS.register("arcade_" + id + "_cabinet", () -> new ArcadeCabinetBlock(id,
                    BlockBehaviour.Properties.of().strength(2.5f, 6.0f)
                            .sound(net.minecraft.world.level.block.SoundType.METAL).noOcclusion()
                            .lightLevel(s -> 8)));
            CABINETS.put(id, block);
            CABINET_ITEMS.put(id, ITEMS.registerSimpleBlockItem(block));
        }
        ARCADE_ENTITY = ENTITIES.register("arcade_cabinet", () -> net.minecraft.world.level.block
                .entity.BlockEntityType.Builder.of(ArcadeCabinetEntity::new,
                        CABINETS.values().stream().map(x -> x.get()).toArray(net.minecraft.world.level.block.Block[]::new))
                .build(null));
        // Sound names take the "machine." prefix, for example slots:machine.arcade_tankworks for
        // an arcade game.
        for (String id : com.evvelio.block.Machines.ALL.keySet()) registerSound(id);
        for (String id : ARCADE_IDS) registerSound("arcade_" + id);
    }

    private static void registerSound(String id) {
        ResourceLocation name = ResourceLocation.fromNamespaceAndPath("slots", "machine." + id);
        SOUNDS.register("machine." + id, () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(name));
    }

    /**
     * Must run during mod construction so that the four deferred registers take part in
     * registration.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        BLOCKS.register(bus);
        ENTITIES.register(bus);
        SOUNDS.register(bus);
        bus.addListener(ArcadeNetwork::register);
        NeoForge.EVENT_BUS.addListener(Expansion::firstJoin);
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.player.PlayerEvent
                .PlayerLoggedOutEvent e) -> ArcadeSessions.disconnect(e.getEntity().getUUID()));
        // Gives another handbook on demand; getPlayerOrException makes the command fail for
        // non-player sources.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher()
            .register(Commands.literal("slots").then(Commands.literal("handbook")
                .executes(c -> {
                    giveGuide(c.getSource().getPlayerOrException());
                    return 1;
                }))));
    }

    private static void firstJoin(net.neoforged.neoforge.event.entity.player.PlayerEvent
                                          .PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // getCompound returns a detached empty tag when the key is missing, so the flag only
            // persists because of the put below.
            CompoundTag data = p.getPersistentData().getCompound("PlayerPersisted");
            if (!data.getBoolean("slots_handbook")) {
                giveGuide(p);
                data.putBoolean("slots_handbook", true);
                p.getPersistentData().put("PlayerPersisted", data);
            }
        }
    }

    private static void giveGuide(ServerPlayer p) {
        ItemStack s = new ItemStack(GUIDE.get());
        // If the inventory cannot take the book, it is dropped at the player's feet.
        if (!p.getInventory().add(s)) p.drop(s, false);
    }

    /** Opens the in-game guide when used on the client. */
    public static final class GuideItem extends Item {
        public GuideItem(Properties p) { super(p); }
        @Override public InteractionResultHolder<ItemStack> use(Level l, Player p,
                                                                net.minecraft.world.InteractionHand h) {
            // The guide screen opens only on the client; both sides report success so the hand use
            // stays consistent.
            if (l.isClientSide) openGuide.run();
            return InteractionResultHolder.sidedSuccess(p.getItemInHand(h), l.isClientSide);
        }
    }

    public static final class ArcadeItem extends Item {
        public final String game;
        public ArcadeItem(String game, Properties p) { super(p); this.game = game; }
        @Override public InteractionResultHolder<ItemStack> use(Level l, Player p,
                                                                net.minecraft.world.InteractionHand h) {
            // A null cabinet skips every cabinet check in open; the result is ignored, so the use
            // always reports success.
            if (p instanceof ServerPlayer sp) ArcadeSessions.open(sp, game, null);
            return InteractionResultHolder.sidedSuccess(p.getItemInHand(h), l.isClientSide);
        }
        @Override public void appendHoverText(ItemStack s, TooltipContext c, List<Component> lines,
                                              TooltipFlag f) {
            lines.add(Component.literal("High scores · no bets or prizes").withStyle(ChatFormatting.AQUA));
        }
    }
}
