/*
 * Connects the arcade expansion to the client. It registers block and item renderers, installs
 * ArcadeNetwork and MachineAudioBridge callbacks during client setup, and clears audio and attract
 * caches on resource reload. A Start packet opens an ArcadeScreen whose callbacks send Finish and
 * Control packets tagged with the session token. Result and Close packets are acted on only when
 * their token matches the most recent Start. Separately, a Ctrl+use click on a cabinet or casino
 * block is turned into one ToggleSound packet per hold.
 */
package com.evvelio.client.arcade;

import com.evvelio.arcade.engine.ArcadeEngine;
import com.evvelio.block.CasinoMachineBlock;
import com.evvelio.client.book.BookScreen;
import com.evvelio.client.render.ArcadeAttract;
import com.evvelio.client.render.ArcadeCabinetItemRenderer;
import com.evvelio.client.render.ArcadeCabinetRenderer;
import com.evvelio.expansion.ArcadeCabinetBlock;
import com.evvelio.expansion.ArcadeNetwork;
import com.evvelio.expansion.Expansion;
import com.evvelio.expansion.MachineAudioBridge;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side hooks for the arcade expansion. */
public final class ExpansionClient {
    /**
     * Session token of the latest accepted Start. While it is null, UUID.equals(null) is false, so
     * every Close and Result packet is ignored.
     */
    private static UUID token;
    /**
     * Kept static so reopening the guide passes back the last value the book screen reported
     * through its callback.
     */
    private static int spread;

    @EventBusSubscriber(modid = "slots", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        @SubscribeEvent public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(Expansion.ARCADE_ENTITY.get(), ArcadeCabinetRenderer::new);
        }

        @SubscribeEvent public static void itemRenderers(RegisterClientExtensionsEvent event) {
            IClientItemExtensions extension = new IClientItemExtensions() {
                private ArcadeCabinetItemRenderer renderer;

                @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // Created on first request, then shared by every cabinet item registered
                    // below.
                    if (renderer == null) renderer = new ArcadeCabinetItemRenderer();
                    return renderer;
                }
            };
            event.registerItem(extension, Expansion.CABINET_ITEMS.values().stream()
                    .map(i -> i.get()).toArray(Item[]::new));
        }

        @SubscribeEvent public static void setup(FMLClientSetupEvent e) {
            // enqueueWork defers these assignments to the main thread, after the parallel setup
            // dispatch.
            e.enqueueWork(() -> {
                Expansion.openGuide = () -> Minecraft.getInstance().setScreen(new BookScreen(
                        "/assets/slots/book/handbook.json", "/assets/slots/handbook.json",
                        spread, n -> spread = n
                ));
                MachineAudioBridge.observe = MachineAudio::observe;
                ArcadeNetwork.onStart = ExpansionClient::start;
                ArcadeNetwork.onClose = p -> {
                    // Packets for an earlier or different session are dropped, so they cannot
                    // close or update the current screen.
                    if (!p.token().equals(token)) return;
                    Minecraft.getInstance().setScreen(null);
                    Minecraft.getInstance().gui.setOverlayMessage(Component.literal(p.reason()), false);
                };
                ArcadeNetwork.onResult = p -> {
                    if (!p.token().equals(token)) return;
                    Screen current = Minecraft.getInstance().screen;
                    // The result updates the screen only if the arcade screen is still open, but
                    // the overlay message is shown either way.
                    if (current instanceof ArcadeScreen screen) {
                        screen.verifiedResult(p.score(), p.best());
                        screen.setLeaderboard(p.leaderboard());
                    }
                    Minecraft.getInstance().gui.setOverlayMessage(Component.literal(
                            "Score " + p.score() + " · Best " + p.best()), false);
                };
            });
        }

        @SubscribeEvent public static void reload(RegisterClientReloadListenersEvent e) {
            // Clears cached audio and attract state on every resource reload.
            e.registerReloadListener((ResourceManagerReloadListener) r -> {
                MachineAudio.clear();
                ArcadeAttract.clear();
            });
        }
    }

    @EventBusSubscriber(modid = "slots", value = Dist.CLIENT)
    public static final class GameEvents {
        @SubscribeEvent public static void tick(ClientTickEvent.Post e) {
            MachineAudio.tick();
            ArcadeAttract.tick();

            Minecraft mc = Minecraft.getInstance();
            // Re-arms the toggle only after the use key or Control is released, so holding both
            // sends one packet.
            if (!mc.options.keyUse.isDown() || !Screen.hasControlDown()) soundClickHeld = false;
        }

        @SubscribeEvent public static void click(InputEvent.InteractionKeyMappingTriggered e) {
            soundInput(e, Screen.hasControlDown());
        }
    }

    private static boolean soundClickHeld;

    public static void soundInput(InputEvent.InteractionKeyMappingTriggered e, boolean controlDown) {
        Minecraft mc = Minecraft.getInstance();
        // Acts only on a use-item click with Control down while looking at a block in a loaded
        // level.
        if (!e.isUseItem() || !controlDown || mc.level == null
                || !(mc.hitResult instanceof BlockHitResult hit)) return;
        Block block = mc.level.getBlockState(hit.getBlockPos()).getBlock();
        if (!(block instanceof ArcadeCabinetBlock) && !(block instanceof CasinoMachineBlock)) return;
        // The vanilla use and swing are cancelled for either hand, but only a main-hand trigger
        // that is not already held sends the packet.
        e.setCanceled(true);
        e.setSwingHand(false);
        if (e.getHand() != InteractionHand.MAIN_HAND || soundClickHeld) return;
        soundClickHeld = true;
        PacketDistributor.sendToServer(new ArcadeNetwork.ToggleSound(hit.getBlockPos()));
    }

    private static void start(ArcadeNetwork.Start p) {
        // An unknown game id is ignored before the token changes, so any open session stays
        // current.
        if (!ArcadeEngine.isKnownGame(p.game())) return;
        token = p.token();
        // A one-element array lets the lambda flip the flag. This caps Finish at one packet per
        // session, in addition to the screen's own submitted flag.
        boolean[] submitted = {false};
        ArcadeScreen screen = new ArcadeScreen(
                p.game(),
                p.seed(),
                p.best(),
                trace -> {
                    if (submitted[0]) return;
                    submitted[0] = true;
                    PacketDistributor.sendToServer(new ArcadeNetwork.Finish(p.token(), trace));
                },
                () -> {
                    // Exit sends Control false and closes the screen. Closing runs removed(),
                    // whose submit is blocked because leave already submitted.
                    PacketDistributor.sendToServer(new ArcadeNetwork.Control(p.token(), false));
                    Minecraft.getInstance().setScreen(null);
                },
                () -> PacketDistributor.sendToServer(new ArcadeNetwork.Control(p.token(), true))
        );
        // Shows the leaderboard from the Start packet until a Result packet replaces it.
        screen.setLeaderboard(p.leaderboard());
        Minecraft.getInstance().setScreen(screen);
    }
}
