/*
 * Client-side setup for the mod: the constructor hooks listeners onto the mod event bus that
 * register every menu screen, the machine block entity renderer, one shared item renderer for the
 * machine items, and a reset of Canvas sprite lookups after each atlas stitch. Static fields hold
 * state pushed by the server. onValue stores the unit value and return-to-player that the screens
 * read. onGame drops any game message whose menu id differs from the player's open container, then
 * hands it to the listener and to the open game or arcade screen.
 */
package com.evvelio.client;

import com.evvelio.Slots;
import com.evvelio.client.casino.CasinoScreen;
import com.evvelio.client.render.Canvas;
import com.evvelio.client.render.MachineItemRenderer;
import com.evvelio.client.render.MachineRenderer;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.TextureAtlasStitchedEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * With dist set to CLIENT, the loader builds this class only on the physical client, so the
 * client-only imports are never touched on a dedicated server.
 */
@Mod(value = "slots", dist = Dist.CLIENT)
public class ClientSlots {
    /** Unit value sent by the server. */
    public static volatile double unitValue = 0;
    /** Return-to-player sent by the server; read by the game screens. */
    public static volatile double rtp = 0.9;

    /** Receives every game message that belongs to the player's open menu. */
    public static Consumer<CompoundTag> listener;

    public ClientSlots(IEventBus modBus) {
        modBus.addListener(RegisterMenuScreensEvent.class, ClientSlots::registerScreens);
        modBus.addListener(EntityRenderersEvent.RegisterRenderers.class,
                e -> e.registerBlockEntityRenderer(Slots.MACHINE_BE.get(), MachineRenderer::new));
        // Machine items render through a lazily created item renderer.
        modBus.addListener(RegisterClientExtensionsEvent.class, e -> {
            // A single extensions instance is registered for all machine items, so they all share
            // one renderer.
            IClientItemExtensions ext = new IClientItemExtensions() {
                private MachineItemRenderer renderer;

                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // The renderer is built on the first getCustomRenderer call, not at
                    // registration time, and is then reused.
                    if (renderer == null) renderer = new MachineItemRenderer();
                    return renderer;
                }
            };
            // Each entry is cast to BlockItem, so an entry holding any other item type throws a
            // ClassCastException when this event fires.
            e.registerItem(ext, Slots.MACHINE_ITEMS.stream()
                    .map(d -> (BlockItem) d.get()).toArray(Item[]::new));
        });
        // Reset Canvas sprite lookups whenever an atlas is restitched.
        modBus.addListener(TextureAtlasStitchedEvent.class, e -> Canvas.resetSprites());
    }

    private static void registerScreens(RegisterMenuScreensEvent e) {
        // Every bonus menu type opens the same CasinoScreen.
        Slots.BONUS_MENUS.values().forEach(type -> e.register(type.get(),
                (menu, inv, title) -> new CasinoScreen(menu, inv, title)));
        e.register(Slots.SLOT_MACHINE_MENU.get(), SlotMachineScreen::new);
        e.register(Slots.WHEEL_MENU.get(), WheelScreen::new);
        e.register(Slots.MINES_MENU.get(), MinesScreen::new);
        e.register(Slots.CRASH_MENU.get(), CrashScreen::new);
        e.register(Slots.DICE_MENU.get(), DiceScreen::new);
        e.register(Slots.TOWER_MENU.get(), TowerScreen::new);
        e.register(Slots.HILO_MENU.get(), HiLoScreen::new);
        e.register(Slots.SHELL_MENU.get(), ShellScreen::new);
        e.register(Slots.PLINKO_MENU.get(), PlinkoScreen::new);
        e.register(Slots.PIG_MENU.get(), PigScreen::new);
        e.register(Slots.KENO_MENU.get(), KenoScreen::new);
        e.register(Slots.FISH_MENU.get(), FishScreen::new);
        e.register(Slots.BLACKJACK_MENU.get(), BlackjackScreen::new);
        e.register(Slots.LOOT_MENU.get(), LootScreen::new);
        e.register(Slots.COIN_MENU.get(), CoinScreen::new);
        e.register(Slots.RPS_MENU.get(), RpsScreen::new);
        e.register(Slots.POKER_MENU.get(), PokerScreen::new);
        e.register(Slots.BACCARAT_MENU.get(), BaccaratScreen::new);
        e.register(Slots.SCRATCH_MENU.get(), ScratchScreen::new);
        e.register(Slots.DEAL_MENU.get(), DealScreen::new);
        e.register(Slots.INVADERS_MENU.get(), ArcadeScreen::new);
    }

    /** Forwards a game message to the open screen when it belongs to the player's current menu. */
    public static void onGame(CompoundTag nbt) {
        // A message that arrives while there is no local player is dropped.
        if (nbt == null || Minecraft.getInstance().player == null) return;
        // A message without "_menu" reads as 0, so it passes only while the open container's id is
        // also 0.
        if (nbt.getInt("_menu") != Minecraft.getInstance().player.containerMenu.containerId) return;

        // The listener runs before the screen and sees the same tag, so one message can be handled
        // twice.
        if (listener != null) listener.accept(nbt);
        // The GameScreen check comes first, and ArcadeScreen is tried only when the open screen is
        // not a GameScreen.
        if (Minecraft.getInstance().screen instanceof GameScreen<?> screen) {
            screen.receive(nbt);
        } else if (Minecraft.getInstance().screen instanceof ArcadeScreen arcade) {
            arcade.receive(nbt);
        }
    }

    /**
     * These are two separate volatile writes, so a reader on another thread can see the new unit
     * value paired with the old rtp.
     */
    public static void onValue(double unit, double rtpValue) {
        unitValue = unit;
        rtp = rtpValue;
    }
}
