/*
 * Runs a scripted integration check inside a real singleplayer client whenever the slots.devshots
 * property is set to anything except empty or casino_machines. A client tick counter schedules
 * each step at a fixed tick. Server-side checks are queued onto the integrated server thread, and
 * any failure there is stored and rethrown on the next client tick. The checks cover cabinet
 * placement and breaking, mute toggles and their persistence, authoritative arcade score replay
 * and a restart after submitting. Screenshots are then taken of creative tabs, arcade games,
 * casino menus, handbook pages, cabinet renders and the preserved Creeper Invaders machine, after
 * which the client stops at tick 1730.
 */
package com.evvelio.dev;

import com.evvelio.Slots;
import com.evvelio.SlotsNet;
import com.evvelio.arcade.ArcadeMenu;
import com.evvelio.arcade.engine.ArcadeEngine;
import com.evvelio.block.CasinoMachineBlock;
import com.evvelio.block.CasinoMachineBlockEntity;
import com.evvelio.block.Machine;
import com.evvelio.block.Machines;
import com.evvelio.client.CreativeCategories;
import com.evvelio.client.arcade.ArcadeScreen;
import com.evvelio.client.arcade.ExpansionClient;
import com.evvelio.client.book.BookScreen;
import com.evvelio.core.AttemptLimiter;
import com.evvelio.expansion.ArcadeCabinetBlock;
import com.evvelio.expansion.ArcadeCabinetEntity;
import com.evvelio.expansion.ArcadeNetwork;
import com.evvelio.expansion.ArcadeScores;
import com.evvelio.expansion.ArcadeSessions;
import com.evvelio.expansion.Expansion;
import com.evvelio.expansion.casino.CasinoMenu;
import com.evvelio.game.GameMenu;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Real-client checks and screenshots, run when the slots.devshots property names a scene. */
@EventBusSubscriber(modid = "slots", value = Dist.CLIENT)
public final class DevShots {
    /**
     * Read once at class load. The only values checked are empty and casino_machines, and both
     * disable the whole run; any other value runs every scene.
     */
    private static final String SCENE = System.getProperty("slots.devshots", "");
    /**
     * Counts client ticks since a player and integrated server both existed. Every step compares
     * against an absolute value of this counter, so moving one step can make it overlap a
     * neighbouring window.
     */
    private static int t;
    /**
     * Written on the server thread by server() and read on the client thread in tick, hence
     * volatile.
     */
    private static volatile Throwable failure;
    /**
     * Captured by the onStart wrapper installed at tick 10; it supplies the game, seed and token
     * for the replay at tick 210.
     */
    private static volatile ArcadeNetwork.Start run;
    /**
     * Captured by the onResult wrapper; it stays null until the server answers the Finish packet.
     */
    private static volatile ArcadeNetwork.Result result;
    private static int expectedScore;
    /**
     * Three blocks north of CASINO on the z axis and two blocks from the spawn point set at tick
     * 20, inside the area that tick clears.
     */
    private static final BlockPos CAB = new BlockPos(8000, -60, 8002);
    private static final BlockPos CASINO = new BlockPos(8003, -60, 8002);

    /**
     * Maps the client player to its server-side counterpart by UUID, so this only works with an
     * integrated server.
     */
    private static ServerPlayer player(Minecraft mc) {
        return mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
    }

    /**
     * Throws an Error, not an Exception. The catch in server() still records it because that catch
     * is on Throwable.
     */
    private static void require(boolean ok, String message) {
        if (!ok) throw new AssertionError(message);
    }

    /**
     * execute only queues the lambda, so its effects are not visible to client code later in the
     * same tick. Later steps are therefore scheduled several ticks after the step they depend on.
     */
    private static void server(Minecraft mc, Consumer<ServerPlayer> test) {
        mc.getSingleplayerServer().execute(() -> {
            try {
                test.accept(player(mc));
            } catch (Throwable e) {
                failure = e;
            }
        });
    }

    private static void shot(Minecraft mc, String name) {
        // Saves the main render target under the game directory with the given base name; the
        // result callback is ignored.
        Screenshot.grab(mc.gameDirectory, name + ".png", mc.getMainRenderTarget(), c -> {});
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        if (SCENE.isEmpty() || SCENE.equals("casino_machines")) return;
        Minecraft mc = Minecraft.getInstance();
        // The counter does not start until the world is joined, so tick 10 means ten ticks after
        // join.
        if (mc.player == null || mc.getSingleplayerServer() == null) return;
        // Rethrowing on the client thread crashes the run with the server-side cause attached.
        if (failure != null) throw new IllegalStateException("Slots integration check failed", failure);
        t++;
        // Repeated every tick so toasts, a captured mouse or held movement or attack keys from
        // real input cannot alter the world or appear in screenshots.
        mc.getToasts().clear();
        mc.mouseHandler.releaseMouse();
        mc.options.keyAttack.setDown(false);
        mc.options.keyUp.setDown(false);
        mc.options.keyDown.setDown(false);
        mc.options.keyLeft.setDown(false);
        mc.options.keyRight.setDown(false);

        // Wraps the existing handlers instead of replacing them, so the normal client arcade
        // behaviour still runs while the packets are recorded.
        if (t == 10) {
            var start = ArcadeNetwork.onStart;
            ArcadeNetwork.onStart = p -> { run = p; start.accept(p); };
            var done = ArcadeNetwork.onResult;
            ArcadeNetwork.onResult = p -> { result = p; done.accept(p); };
        }
        if (t == 20) server(mc, p -> {
            // Registry sizes: 31 items equals 30 casino factories plus the single arcade entry.
            require(Slots.ITEMS.size() == 31 && Slots.FACTORIES.size() == 30 && Slots.ARCADES.size() == 1, "30 casino games plus Creeper Invaders");
            require(Slots.MACHINE_BLOCKS.size() == 31, "31 original-style machines");
            require(Expansion.GAMES.size() == 30 && Expansion.CABINETS.size() == 30, "30 arcade games and cabinets");
            // The handbook flag must already be set in the player's persisted data at this point.
            require(p.getPersistentData().getCompound("PlayerPersisted").getBoolean("slots_handbook"), "Handbook first-join flag persists");
            if (Boolean.getBoolean("slots.createTestWorld"))
                require(p.getInventory().items.stream().anyMatch(s -> s.is(Expansion.GUIDE)), "Handbook arrives on first join");
            p.setGameMode(GameType.CREATIVE);
            p.serverLevel().setDayTime(6000);
            p.teleportTo(p.serverLevel(), 8000.5, -60, 8000.5, 0, 0);
            p.getInventory().clearContent();
            // Clears a 13 by 11 column area: grass at y -61 and air at y -60 and -59, so earlier
            // runs in the same world cannot leave blocks behind.
            for (int x = 7996; x <= 8008; x++)
                for (int z = 7997; z <= 8007; z++) {
                    p.serverLevel().setBlockAndUpdate(new BlockPos(x, -61, z), Blocks.GRASS_BLOCK.defaultBlockState());
                    p.serverLevel().setBlockAndUpdate(new BlockPos(x, -60, z), Blocks.AIR.defaultBlockState());
                    p.serverLevel().setBlockAndUpdate(new BlockPos(x, -59, z), Blocks.AIR.defaultBlockState());
                }
            for (var dropped : p.serverLevel().getEntitiesOfClass(ItemEntity.class,
                    new AABB(7995, -62, 7995, 8009, -54, 8009)))
                dropped.discard();
            // Slot 0 holds the cabinet item that the client places at tick 40.
            p.getInventory().setItem(0, new ItemStack(Expansion.CABINET_ITEMS.get("slime_breaker").get()));
            Machine m = Machines.ALL.get("slot_machine");
            // Picks the first machine block whose game matches the slot_machine entry and builds
            // it at CASINO.
            var block = Slots.MACHINE_BLOCKS.stream().map(i -> i.get())
                    .filter(b -> b.machine.game().equals(m.game())).findFirst().orElseThrow();
            placeCasino(p, CASINO, block);
        });
        if (t == 40) {
            mc.player.getInventory().selected = 0;
            // Clicks the top face of the block under CAB, so vanilla placement puts the cabinet's
            // lower half at CAB itself.
            mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(new Vec3(CAB.getX() + .5, CAB.getY(), CAB.getZ() + .5), Direction.UP, CAB.below(), false));
        }
        if (t == 55) server(mc, p -> {
            require(p.level().getBlockState(CAB).getBlock() instanceof ArcadeCabinetBlock, "Cabinet places from its item");
            require(p.level().getBlockState(CAB.above()).getValue(ArcadeCabinetBlock.HALF) == DoubleBlockHalf.UPPER, "Cabinet upper half placed");
            require(p.level().getBlockEntity(CAB) instanceof ArcadeCabinetEntity, "Cabinet entity exists");
        });
        if (t == 60) {
            // The sound handler reads hitResult, so it is pointed at the cabinet before the key
            // event is simulated.
            mc.hitResult = new BlockHitResult(Vec3.atCenterOf(CAB), Direction.NORTH, CAB, false);
            var input = new InputEvent.InteractionKeyMappingTriggered(1, mc.options.keyUse, InteractionHand.MAIN_HAND);
            // The true argument takes the path the messages describe as Ctrl-right-click. The
            // cancelled event must also not swing the hand. The resulting mute packet is checked
            // on the server at tick 70.
            ExpansionClient.soundInput(input, true);
            require(input.isCanceled() && !input.shouldSwingHand(), "Ctrl-right-click cancels vanilla use before a menu can open");
            var off = new InputEvent.InteractionKeyMappingTriggered(1, mc.options.keyUse, InteractionHand.OFF_HAND);
            ExpansionClient.soundInput(off, true);
            require(off.isCanceled(), "Offhand use also suppressed");
        }
        if (t == 70) server(mc, p -> {
            var be = (ArcadeCabinetEntity) p.level().getBlockEntity(CAB);
            require(be.muted, "Sound packet toggles arcade mute");
            var saved = be.saveWithoutMetadata(p.registryAccess());
            // A fresh entity loaded from the saved tag proves the flag is written and read back,
            // not just held in memory.
            var copy = new ArcadeCabinetEntity(CAB, be.getBlockState()); copy.loadWithComponents(saved, p.registryAccess());
            require(copy.muted, "Arcade mute persists in NBT");
            require(!(p.containerMenu instanceof GameMenu), "Mute did not open a casino menu");
        });
        if (t == 75) require(mc.screen == null, "Ctrl mute did not open an arcade screen");
        // Sends the casino toggle packet directly instead of simulating input. The outcome is
        // checked ten ticks later.
        if (t == 80) PacketDistributor.sendToServer(new ArcadeNetwork.ToggleSound(CASINO));
        if (t == 90) server(mc, p -> {
            var be = (CasinoMachineBlockEntity) p.level().getBlockEntity(CASINO);
            require(be.muted, "Casino mute toggled");
            var copy = new CasinoMachineBlockEntity(CASINO, be.getBlockState());
            copy.loadWithComponents(be.saveWithoutMetadata(p.registryAccess()), p.registryAccess());
            require(copy.muted, "Casino mute persists");
            // Opening the session on the server makes the client show an ArcadeScreen, which ticks
            // 105 to 245 drive.
            ArcadeSessions.open(p, "slime_breaker", CAB);
        });
        if (t == 105 && mc.screen instanceof ArcadeScreen s) { s.keyPressed(32, 0, 0); s.keyPressed(32, 0, 0); s.keyPressed(262, 0, 0); }
        if (t == 150 && mc.screen instanceof ArcadeScreen s) { s.keyReleased(262, 0, 0); s.keyPressed(263, 0, 0); }
        // Records the score, saves a screenshot of live play, and sends further key presses before
        // the final submit at tick 210.
        if (t == 190 && mc.screen instanceof ArcadeScreen s) { expectedScore = s.engine().score(); s.keyReleased(263, 0, 0); s.keyPressed(80, 0, 0); shot(mc, "slots_arcade_live"); }
        if (t == 200 && mc.screen instanceof ArcadeScreen s) s.keyPressed(32, 0, 0);
        if (t == 210) {
            require(run != null, "Arcade start packet received");
            require(mc.screen instanceof ArcadeScreen, "Arcade stays open during play");
            var s = (ArcadeScreen) mc.screen;
            s.keyPressed(80, 0, 0);
            expectedScore = s.engine().score();
            // The trace holds one input mask per engine tick. Stepping a new engine built from the
            // same game and seed must reach exactly the score shown on screen, or the server
            // replay cannot match either.
            int[] trace = s.recordedInputs();
            var replay = ArcadeEngine.create(run.game(), run.seed());
            for (int mask : trace) replay.step(mask);
            System.out.println("SLOTS SCORE TRACE: expected=" + expectedScore + " localReplay=" + replay.score()
                    + " ticks=" + trace.length + " token=" + run.token());
            require(replay.score() == expectedScore, "Client trace reproduces its engine score");
            // The server replays the same trace and answers with a Result, which the onResult
            // wrapper stores for tick 230.
            PacketDistributor.sendToServer(new ArcadeNetwork.Finish(run.token(), trace));
        }
        if (t == 230) {
            System.out.println("SLOTS SCORE RESULT: expected=" + expectedScore + " actual="
                    + (result == null ? "missing" : result.score()) + " token=" + (result == null ? "missing" : result.token()));
            require(result != null && result.score() == expectedScore, "Server replay computes the arcade score");
            server(mc, p -> {
                var data = ArcadeScores.get(p.getServer());
                // Uses >= because the stored personal best may come from an earlier run in the
                // same world.
                require(data.best("slime_breaker", p.getUUID()) >= expectedScore, "World stores personal record");
                var restored = ArcadeScores.load(data.save(new CompoundTag(), p.registryAccess()), p.registryAccess());
                require(restored.best("slime_breaker", p.getUUID()) == data.best("slime_breaker", p.getUUID()), "Scores survive NBT round trip");
            });
            // The check at tick 245 expects a fresh run with zero engine ticks after this control
            // packet.
            PacketDistributor.sendToServer(new ArcadeNetwork.Control(run.token(), true));
        }
        if (t == 245) {
            require(mc.screen instanceof ArcadeScreen s && s.engine().ticks() == 0, "New run works after a submitted round");
            mc.setScreen(null);
            System.out.println("SLOTS LIVE CHECKS: placement, sound toggles, persistence, authoritative score, restart passed");
        }

        // These are called every tick; each returns early unless t matches one of its own windows.
        creative(mc);
        arcadeCatalog(mc);
        casinoGames(mc);
        books(mc);
        machines(mc);
        creeper(mc);
        if (t == 1730) {
            mc.setScreen(null);
            System.out.println("SLOTS SCREENSHOTS: all scenes completed");
            mc.stop();
        }
    }

    private static void creative(Minecraft mc) {
        // Expected menu item counts per creative category. The first is 33 + 30 + 31 + 30 + 6 + 1
        // + 1 = 132.
        int[] count = {33 + 30 + 31 + 30 + 6 + 1 + 1, 30, 31, 30, 31, 9, 1};
        for (int c = 0; c < 7; c++) {
            // Categories open at ticks 270, 290 and so on up to 390; each is checked and captured
            // ten ticks after opening, the last at 400.
            int at = 270 + c * 20;
            if (t == at) CreativeCategories.devOpen(mc, c);
            if (t == at + 10) {
                var s = (CreativeModeInventoryScreen) mc.screen;
                require(s.getMenu().items.size() == count[c], "Creative category " + c + " count");
                shot(mc, "slots_creative_" + c);
            }
        }
    }

    private static void arcadeCatalog(Minecraft mc) {
        for (int i = 0; i < Expansion.ARCADE_IDS.size(); i++) {
            // Each game has an 18-tick window starting at 430. With 30 ids the last opens at 952
            // and is captured at 964, before the casino windows start at 1000.
            int at = 430 + i * 18;
            String id = Expansion.ARCADE_IDS.get(i);
            if (t == at) {
                mc.player.closeContainer();
                // Builds a standalone screen with a fixed seed and no-op callbacks, so the catalog
                // shots neither contact the server nor submit scores.
                var s = new ArcadeScreen(id, 21013L, 0, ignore -> {}, () -> {}, () -> {});
                mc.setScreen(s);
                s.keyPressed(32, 0, 0);
                s.keyPressed(32, 0, 0);
                s.keyPressed(262, 0, 0);
            }
            if (t == at + 12) shot(mc, "slots_arcade_" + id);
        }
    }

    private static void casinoGames(Minecraft mc) {
        for (int i = 0; i < Expansion.CASINO_IDS.size(); i++) {
            // Each casino menu gets 30 ticks from 1000. The windows must end before tick 1320,
            // when the handbook opens.
            int at = 1000 + i * 30;
            String id = Expansion.CASINO_IDS.get(i);
            if (t == at) server(mc, p -> {
                p.closeContainer();
                // Clears the player's attempt record before each menu so the button press at +10
                // is not refused.
                AttemptLimiter.forget(p.getUUID());
                p.openMenu(new SimpleMenuProvider((n, inv, ignore) -> new CasinoMenu(id, n, inv), Component.translatable("container.slots." + id)));
                // Puts 64 emeralds in the menu's first slot and broadcasts it so the client sees
                // the stake before pressing.
                p.containerMenu.slots.getFirst().set(new ItemStack(Items.EMERALD, 64));
                p.containerMenu.broadcastChanges();
            });
            if (t == at + 10) SlotsNet.sendToServer(1, 0);
            if (t == at + 21) shot(mc, "slots_casino_" + id);
        }
    }

    private static void books(Minecraft mc) {
        if (t == 1320) { mc.player.closeContainer(); Expansion.openGuide.run(); }
        if (t == 1330) shot(mc, "slots_book_cover");
        for (int c = 0; c < 5; c++) {
            int at = 1340 + c * 20;
            // Chapters 0 to 4 open at 1340, 1360, 1380, 1400 and 1420, each captured ten ticks
            // later.
            if (t == at && mc.screen instanceof BookScreen s) s.openSpread(s.chapterSpread(c));
            if (t == at + 10) shot(mc, "slots_book_chapter_" + c);
        }
        if (t == 1450 && mc.screen instanceof BookScreen s) s.openSpread(s.chapterSpread(4) + 1);
        if (t == 1460) shot(mc, "slots_book_recipe_index");
        // Clicks at offset (25, 40) inside a 340 by 214 area centred on screen. For example, a
        // screen 480 wide gives x = 70 and a click at 95.
        if (t == 1470 && mc.screen instanceof BookScreen s) { int x = (s.width - 340) / 2, y = (s.height - 214) / 2; s.mouseClicked(x + 25, y + 40, 0); }
        if (t == 1480) shot(mc, "slots_book_recipe_link");
    }

    private static void machines(Minecraft mc) {
        for (int page = 0; page < 3; page++) {
            int at = 1510 + page * 20;
            final int pg = page;
            // A throwaway screen renders cabinet items as a gallery, ten per page over three
            // pages, using ids 0 to 29.
            if (t == at) mc.setScreen(new Screen(Component.literal("3D cabinets")) {
                @Override public void render(GuiGraphics g, int mx, int my, float pt) {
                    g.fill(0, 0, width, height, 0xFF202A35);
                    g.drawString(font, "Animated 3D Arcade Cabinets " + (pg + 1) + "/3", 12, 10, 0xFFFFD166);
                    for (int i = 0; i < 10; i++) {
                        String id = Expansion.ARCADE_IDS.get(pg * 10 + i);
                        // Five columns and two rows; for i = 7 this gives x = 22 + 2 * 122 = 266
                        // and y = 38 + 1 * 142 = 180.
                        int x = 22 + i % 5 * 122, y = 38 + i / 5 * 142;
                        g.pose().pushPose(); g.pose().translate(x, y, 0); g.pose().scale(5, 5, 1);
                        g.renderItem(new ItemStack(Expansion.CABINET_ITEMS.get(id).get()), 0, 0); g.pose().popPose();
                        g.drawString(font, id.replace('_', ' '), x, y + 90, 0xFFE9F1ED, false);
                    }
                }
            });
            if (t == at + 10) shot(mc, "slots_cabinets_" + page);
        }

        if (t == 1590) server(mc, p -> {
            p.closeContainer();
            int i = 0;
            for (var block : Expansion.CABINETS.values()) {
                // Ten cabinets per row, three blocks apart, with rows four blocks apart; the 14th
                // cabinet (i = 13) lands at x 8007, z 8014. Both halves are set directly, without
                // going through item placement.
                BlockPos pos = new BlockPos(7998 + i % 10 * 3, -60, 8010 + i / 10 * 4);
                p.serverLevel().setBlockAndUpdate(pos, block.get().defaultBlockState());
                p.serverLevel().setBlockAndUpdate(pos.above(), block.get().defaultBlockState().setValue(ArcadeCabinetBlock.HALF, DoubleBlockHalf.UPPER));
                i++;
            }
            p.getAbilities().flying = true;
            p.onUpdateAbilities();
            // Flying and a raised position give the world screenshots at 1630 and 1650 an overhead
            // view of the rows.
            p.teleportTo(p.serverLevel(), 8011.5, -50, 7999.5, 0, 24);
        });
        if (t == 1600) mc.setScreen(null);
        if (t == 1630) shot(mc, "slots_world_cabinets_a");
        if (t == 1650) shot(mc, "slots_world_cabinets_b");
        if (t == 1670) server(mc, p -> {
            p.teleportTo(p.serverLevel(), 8000.5, -60, 8000.5, 0, 0);
            p.setGameMode(GameType.SURVIVAL);
            // Survival mode makes the break produce normal drops. Breaking the upper half must
            // also remove the lower half and drop one cabinet.
            p.gameMode.destroyBlock(CAB.above());
            var drops = p.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(CAB).inflate(3));
            int n = drops.stream().filter(item -> item.getItem().is(Expansion.CABINET_ITEMS.get("slime_breaker").get())).mapToInt(item -> item.getItem().getCount()).sum();
            require(n == 1, "Breaking upper half drops one cabinet");
            require(p.level().getBlockState(CAB).isAir() && p.level().getBlockState(CAB.above()).isAir(), "Both cabinet halves removed");
            System.out.println("SLOTS CABINET BREAK: one drop and both halves removed");
        });
    }

    private static void placeCasino(ServerPlayer p, BlockPos pos, CasinoMachineBlock block) {
        Machine m = block.machine;
        // Fills every cell of the machine's width by height by depth footprint, each facing north
        // and tagged with its own PX, PY and PZ offset.
        for (int x = 0; x < m.width(); x++) for (int y = 0; y < m.height(); y++) for (int z = 0; z < m.depth(); z++) {
            p.serverLevel().setBlockAndUpdate(CasinoMachineBlock.cell(pos, Direction.NORTH, x, y, z), block.defaultBlockState()
                    .setValue(CasinoMachineBlock.FACING, Direction.NORTH)
                    .setValue(CasinoMachineBlock.PX, x).setValue(CasinoMachineBlock.PY, y).setValue(CasinoMachineBlock.PZ, z));
        }
    }

    private static void creeper(Minecraft mc) {
        BlockPos pos = new BlockPos(8006, -60, 8002);
        if (t == 1680) server(mc, p -> {
            p.setGameMode(GameType.CREATIVE);
            p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            p.inventoryMenu.broadcastChanges();
            p.teleportTo(p.serverLevel(), 8006.5, -60, 8000.5, 0, 0);
            // Selects the machine whose game is creeper_invaders. The player's hand is emptied
            // first, so the click at 1690 uses the block instead of placing an item.
            var block = Slots.MACHINE_BLOCKS.stream().map(x -> x.get())
                    .filter(b -> b.machine.game().equals("creeper_invaders")).findFirst().orElseThrow();
            placeCasino(p, pos, block);
        });
        if (t == 1690) mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        if (t == 1700) {
            // This is the ArcadeScreen from the client package, not the arcade expansion's screen
            // used earlier.
            require(mc.screen instanceof com.evvelio.client.ArcadeScreen, "Original Creeper Invaders opens");
            shot(mc, "slots_creeper_invaders_preserved");
            server(mc, p -> {
                require(p.containerMenu instanceof ArcadeMenu, "Creeper menu type preserved");
                var menu = (ArcadeMenu) p.containerMenu;
                // After these three actions, both the player's personal record and the cabinet's
                // stored scores must be at least 100.
                menu.handleAction(p, 0, 0); menu.handleAction(p, 1, 100); menu.handleAction(p, 2, 100);
                require(ArcadeMenu.personal(p, "creeper_invaders").top() >= 100, "Creeper personal score persists");
                var be = (CasinoMachineBlockEntity) p.level().getBlockEntity(pos);
                require(be.scores.top() >= 100, "Creeper cabinet score persists");
                var copy = new CasinoMachineBlockEntity(pos, be.getBlockState()); copy.loadWithComponents(be.saveWithoutMetadata(p.registryAccess()), p.registryAccess());
                require(copy.scores.top() == be.scores.top(), "Creeper old score tag roundtrip");
                System.out.println("SLOTS CREEPER CHECKS: original game, cabinet, menus and saved score format preserved");
            });
        }
        // Closes the menu before tick 1730 clears the screen and stops the client.
        if (t == 1715) mc.player.closeContainer();
    }
}
