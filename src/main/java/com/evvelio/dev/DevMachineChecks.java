/*
 * Runs a fixed, tick-numbered live test of the casino mod inside a single-player client and stops
 * the client at the end. Each client tick advances a counter, and each scheduled tick either acts
 * on the client, posts a task to the integrated server, asserts results or takes a screenshot.
 * Server tasks run asynchronously, so their effects are checked on later ticks. A server-side
 * throwable is stored in a shared volatile field and rethrown on the next client tick. Reflection
 * reads private state from the audio and menu classes to compare it with real inventory counts.
 */
package com.evvelio.dev;

import com.evvelio.Slots;
import com.evvelio.block.CasinoMachineBlock;
import com.evvelio.block.CasinoMachineBlockEntity;
import com.evvelio.block.Machine;
import com.evvelio.client.arcade.ArcadeScreen;
import com.evvelio.client.arcade.MachineAudio;
import com.evvelio.client.book.BookScreen;
import com.evvelio.client.casino.CasinoScreen;
import com.evvelio.core.AttemptLimiter;
import com.evvelio.expansion.Expansion;
import com.evvelio.expansion.casino.CasinoMenu;
import com.evvelio.expansion.casino.CasinoRules;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Development-only live validation of the casino tables, machine audio, money settlement,
 * arcade screens and the guide book. It drives real integrated-server menus, keys and ticks
 * and captures screenshots along the way.
 */
@EventBusSubscriber(modid = "slots", value = Dist.CLIENT)
public final class DevMachineChecks {
    /**
     * Origin of table index 0; pos lays the other tables out from here.
     */
    private static final BlockPos FIRST = new BlockPos(8042, -60, 8030);
    /**
     * Atomic because require runs on both the client thread and the server thread.
     */
    private static final AtomicInteger CHECKS = new AtomicInteger();
    /**
     * Written by server-thread tasks and read by the client tick, hence volatile; any non-null
     * value aborts the run.
     */
    private static volatile Throwable failure;
    /**
     * Set on the server thread once runMoneyChecks returns; the client reads it at ticks 140 and
     * 745.
     */
    private static volatile boolean moneyChecksFinished;
    /**
     * Counts only ticks that pass the guards in tick, so the schedule starts once the player is in
     * a single-player world.
     */
    private static int tick;
    /**
     * The loop captured at tick 80, kept so tick 110 can prove that unmuting created a different
     * instance.
     */
    private static SoundInstance firstLoop;

    /**
     * Looks up the integrated server's player with the client player's UUID; it needs a
     * single-player server and a client player.
     */
    private static ServerPlayer player(Minecraft mc) {
        return mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
    }

    /**
     * Counts the check before testing it, so a failing assertion is also counted.
     */
    private static void require(boolean ok, String text) {
        CHECKS.incrementAndGet();
        if (!ok) throw new AssertionError(text);
    }

    /**
     * Queues the task on the server thread and returns at once; a throw is stored in failure
     * rather than lost, and tick rethrows it on a later client tick.
     */
    private static void server(Minecraft mc, Consumer<ServerPlayer> task) {
        mc.getSingleplayerServer().execute(() -> {
            try {
                task.accept(player(mc));
            } catch (Throwable caught) {
                failure = caught;
            }
        });
    }

    /**
     * The completion message from the screenshot call is discarded.
     */
    private static void shot(Minecraft mc, String name) {
        Screenshot.grab(mc.gameDirectory, name + ".png", mc.getMainRenderTarget(), c -> {});
    }

    /**
     * Returns the first registered machine block whose game id matches, and throws if none does.
     */
    private static CasinoMachineBlock block(String id) {
        return Slots.MACHINE_BLOCKS.stream().map(x -> x.get())
                .filter(b -> b.machine.game().equals(id)).findFirst().orElseThrow();
    }

    /**
     * Lays out a grid five wide along x with a five-block pitch; for example, index 7 gives offset
     * (10, 0, 5), so (8052, -60, 8035).
     */
    private static BlockPos pos(int index) {
        return FIRST.offset((index % 5) * 5, 0, (index / 5) * 5);
    }

    /**
     * Steps that span the two threads are spaced several ticks apart so queued server tasks have
     * run before their results are checked.
     */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) throws Exception {
        // Does nothing unless the JVM property slots.devshots equals casino_machines.
        if (!"casino_machines".equals(System.getProperty("slots.devshots", ""))) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getSingleplayerServer() == null) return;
        // Throwing here carries the server-thread cause out of the client tick and ends the run.
        if (failure != null) throw new IllegalStateException("Slots machine integration failed", failure);
        tick++;
        // Toasts, the HUD and held keys are cleared on every tick so that screenshots stay clean
        // and the player does not move.
        mc.getToasts().clear();
        mc.options.pauseOnLostFocus = false;
        mc.options.hideGui = true;
        mc.mouseHandler.releaseMouse();
        mc.options.keyAttack.setDown(false);
        mc.options.keyUp.setDown(false);
        mc.options.keyDown.setDown(false);
        mc.options.keyLeft.setDown(false);
        mc.options.keyRight.setDown(false);

        // At tick 20 the server flattens a 30 by 19 block area: grass at y -61 and air from -60 to
        // -53. It removes dropped items and builds each table cell by cell, facing north. The PX,
        // PY and PZ values mark each cell's position inside the multi-block.
        if (tick == 20) server(mc, p -> {
            p.closeContainer();
            p.setGameMode(GameType.CREATIVE);
            p.serverLevel().setDayTime(6000L);
            p.getInventory().clearContent();
            for (int x = 8038; x <= 8067; x++) for (int z = 8024; z <= 8042; z++) {
                p.serverLevel().setBlockAndUpdate(new BlockPos(x, -61, z), Blocks.GRASS_BLOCK.defaultBlockState());
                for (int y = -60; y <= -53; y++) p.serverLevel().setBlockAndUpdate(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
            }
            for (ItemEntity e : p.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(8038, -62, 8024, 8068, -52, 8043)))
                e.discard();
            for (int i = 0; i < CasinoRules.IDS.size(); i++) {
                CasinoMachineBlock machineBlock = block(CasinoRules.IDS.get(i));
                Machine machine = machineBlock.machine;
                BlockPos origin = pos(i);
                for (int x = 0; x < machine.width(); x++) for (int y = 0; y < machine.height(); y++)
                    for (int z = 0; z < machine.depth(); z++) p.serverLevel().setBlockAndUpdate(
                            CasinoMachineBlock.cell(origin, Direction.NORTH, x, y, z),
                            machineBlock.defaultBlockState().setValue(CasinoMachineBlock.FACING, Direction.NORTH)
                                    .setValue(CasinoMachineBlock.PX, x).setValue(CasinoMachineBlock.PY, y)
                                    .setValue(CasinoMachineBlock.PZ, z));
                // The origin cell of each structure must carry the block entity.
                require(p.level().getBlockEntity(origin) instanceof CasinoMachineBlockEntity, "Master entity exists: " + machine.game());
            }
            // Yaw 0 faces south (+z), toward the first table at z 8030.
            p.teleportTo(p.serverLevel(), 8042.5, -60, 8027.8, 0, 20);
        });

        // Simulates a right-click on the north face of the table at FIRST with an empty first
        // hotbar slot.
        if (tick == 45) {
            mc.player.getInventory().selected = 0;
            mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(
                    new Vec3(8042.5, -59.5, 8030), Direction.NORTH, FIRST, false));
        }
        if (tick == 62) {
            require(mc.screen instanceof CasinoScreen, "Clicking physical new table opens CasinoScreen");
            // The table at FIRST is index 0 of CasinoRules.IDS, so its game must be ember_point.
            require(mc.player.containerMenu instanceof CasinoMenu m && m.gameId().equals("ember_point"), "Physical table opens its correct game");
            // The server-side half is checked asynchronously; a mismatch surfaces through failure
            // on a later tick.
            server(mc, p -> {
                var menu = p.containerMenu;
                require(menu instanceof CasinoMenu casinoMenu && casinoMenu.gameId().equals("ember_point")
                        && FIRST.equals(casinoMenu.machinePos()), "Server menu is bound to clicked physical table");
            });
            shot(mc, "slots_new_table_actual_menu");
        }
        if (tick == 66) mc.player.closeContainer();

        // Reads the client loop for FIRST from MachineAudio's private map, then asks the server to
        // mute the machine; the effect is checked 15 ticks later.
        if (tick == 80) {
            firstLoop = loops().get(FIRST);
            require(firstLoop != null && mc.getSoundManager().isActive(firstLoop), "Nearby new machine custom loop is actually playing");
            server(mc, p -> ((CasinoMachineBlockEntity) p.level().getBlockEntity(FIRST)).toggleMuted());
        }
        if (tick == 95) {
            // After muting, the map entry must be gone and the old instance must have stopped.
            require(!loops().containsKey(FIRST) && !mc.getSoundManager().isActive(firstLoop), "Server mute stops actual machine sound");
            server(mc, p -> ((CasinoMachineBlockEntity) p.level().getBlockEntity(FIRST)).toggleMuted());
        }
        if (tick == 110) {
            SoundInstance next = loops().get(FIRST);
            // Unmuting must create a new, active instance, not revive the old one.
            require(next != null && next != firstLoop && mc.getSoundManager().isActive(next), "Server unmute restarts a fresh active machine loop");
            System.out.println("SLOTS LIVE AUDIO: play -> mute stop -> unmute restart passed");
        }
        // All money scenarios run inside one server task; tick 140 assumes the task has finished
        // within the 20 ticks between.
        if (tick == 120) server(mc, p -> { runMoneyChecks(p); moneyChecksFinished = true; });
        // The twenty scenarios are two cases for each game that runMoneyChecks loops over.
        if (tick == 140) { require(moneyChecksFinished, "All twenty casino settlement/close scenarios completed"); mc.setScreen(null); }

        // Flies the player above the layout for an overview screenshot.
        if (tick == 160) server(mc, p -> {
            p.setGameMode(GameType.CREATIVE);
            p.getAbilities().flying = true; p.onUpdateAbilities();
            p.teleportTo(p.serverLevel(), 8051.5, -50.5, 8019.5, 0, 37);
        });
        if (tick == 185) shot(mc, "slots_new_casino_tables_overview");
        // Ten stops, 35 ticks apart, each with a screenshot 22 ticks after its teleport. For
        // example, index 0 teleports at 210 and is captured at 232; index 9 teleports at 525 and
        // is captured at 547.
        for (int i = 0; i < 10; i++) {
            int at = 210 + i * 35, index = i;
            if (tick == at) server(mc, p -> {
                CasinoMachineBlock machineBlock = block(CasinoRules.IDS.get(index));
                BlockPos bp = pos(index);
                // Shifts x by half of (width - 1); for a table 3 wide, that is one block left of
                // the origin centre.
                double cx = bp.getX() + 0.5 - (machineBlock.machine.width() - 1) / 2.0;
                p.teleportTo(p.serverLevel(), cx, -57.8, bp.getZ() - 3.1, 0, 39);
            });
            if (tick == at + 22) shot(mc, "slots_new_table_" + CasinoRules.IDS.get(i));
        }

        // A throwaway screen renders the ten block items in a 5 by 2 grid. Each 16 px item is
        // scaled 5x to 80 px, and its label sits 90 px below the cell top.
        if (tick == 570) mc.setScreen(new Screen(Component.literal("New casino machines")) {
            @Override public void render(GuiGraphics g, int mx, int my, float delta) {
                g.fill(0, 0, width, height, 0xFF202A35);
                g.drawCenteredString(font, "Ten New Casino Tables \u2014 3D Items", width / 2, 12, 0xFFFFD166);
                for (int i = 0; i < 10; i++) {
                    String id = CasinoRules.IDS.get(i);
                    int x = 22 + (i % 5) * 122, y = 42 + (i / 5) * 140;
                    g.pose().pushPose();
                    g.pose().translate(x, y, 0);
                    g.pose().scale(5f, 5f, 1f);
                    g.renderItem(new ItemStack(block(id)), 0, 0);
                    g.pose().popPose();
                    g.drawString(font, Component.translatable("item.slots." + id), x, y + 90, 0xFFE9F1ED, false);
                }
            }
        });
        if (tick == 590) shot(mc, "slots_new_tables_3d_item_catalog");
        if (tick == 610) arcade(mc, "iceway_rally");
        // Each arcade screen is given 27 to 30 ticks after opening, then receives a P key press
        // just before the capture.
        if (tick == 637 && mc.screen instanceof ArcadeScreen icewayScreen) { icewayScreen.keyPressed(GLFW.GLFW_KEY_P, 0, 0); shot(mc, "slots_arcade_clip_iceway_rally"); }
        if (tick == 650) arcade(mc, "river_hopper");
        if (tick == 680 && mc.screen instanceof ArcadeScreen riverScreen) { riverScreen.keyPressed(GLFW.GLFW_KEY_P, 0, 0); shot(mc, "slots_arcade_clip_river_hopper"); }

        // Open the guide book at the first chapter, then at a later spread of a longer chapter.
        if (tick == 690) { Expansion.openGuide.run(); if (mc.screen instanceof BookScreen b) b.openSpread(b.chapterSpread(0)); }
        if (tick == 703) shot(mc, "slots_final_book_welcome");
        // Jumps 14 spreads past the start of chapter index 4.
        if (tick == 710 && mc.screen instanceof BookScreen b) b.openSpread(b.chapterSpread(4) + 14);
        if (tick == 725) shot(mc, "slots_final_book_long_recipe_title");
        // Final tick: the money checks are confirmed again, the assertion total is printed and the
        // client shuts down.
        if (tick == 745) {
            require(moneyChecksFinished, "Money checks still complete");
            System.out.println("SLOTS MACHINE CHECKS PASS: " + CHECKS.get() + " assertions, all10 physical tables +3D items +clip/book captures");
            mc.setScreen(null);
            mc.stop();
        }
    }

    private static void arcade(Minecraft mc, String id) {
        // Fixed seed 9931 and no-op callbacks; three key presses are sent straight after the
        // screen opens.
        ArcadeScreen screen = new ArcadeScreen(id, 9931L, 0, a -> {}, () -> {}, () -> {});
        mc.setScreen(screen);
        screen.keyPressed(GLFW.GLFW_KEY_SPACE, 0, 0);
        screen.keyPressed(GLFW.GLFW_KEY_UP, 0, 0);
        screen.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
    }

    /**
     * Reflects MachineAudio's private static PLAYING map, keyed by machine position; the cast is
     * unchecked.
     */
    private static Map<BlockPos, SoundInstance> loops() throws Exception {
        Field f = MachineAudio.class.getDeclaredField("PLAYING");
        f.setAccessible(true);
        return (Map<BlockPos, SoundInstance>) f.get(null);
    }

    /**
     * Reads the menu's private round field; the early-close case requires it to be non-null after
     * action 1.
     */
    private static CasinoRules.Session session(CasinoMenu menu) throws Exception {
        Field f = CasinoMenu.class.getDeclaredField("round");
        f.setAccessible(true);
        return (CasinoRules.Session) f.get(menu);
    }

    /**
     * Reads the menu's private finalPayout field, which is used in the settled-round balance.
     */
    private static int payout(CasinoMenu menu) throws Exception {
        Field f = CasinoMenu.class.getDeclaredField("finalPayout");
        f.setAccessible(true);
        return f.getInt(menu);
    }

    /**
     * Counts only the main inventory list; emeralds held in the menu's credit slot are not
     * included, which is why the settled case adds creditStack separately.
     */
    private static int emeralds(ServerPlayer p) {
        return p.getInventory().items.stream().filter(s -> s.is(Items.EMERALD)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Closes any prior menu and empties the inventory so that every scenario starts from zero. It
     * calls AttemptLimiter.forget for the player, opens the menu on the server and puts 64
     * emeralds into the menu's first slot as credit.
     */
    private static CasinoMenu open(ServerPlayer p, String id) {
        p.closeContainer();
        p.getInventory().clearContent();
        AttemptLimiter.forget(p.getUUID());
        p.openMenu(new SimpleMenuProvider((n, inv, who) -> new CasinoMenu(id, n, inv), Component.literal(id)));
        CasinoMenu m = (CasinoMenu) p.containerMenu;
        m.slots.getFirst().set(new ItemStack(Items.EMERALD, 64));
        m.broadcastChanges();
        return m;
    }

    /**
     * Checked reflection exceptions are wrapped, so they reach failure through the server helper.
     */
    private static void runMoneyChecks(ServerPlayer p) {
        try {
            p.setGameMode(GameType.SURVIVAL);
            for (String id : CasinoRules.IDS) {
                // Case 1: start a round and close at once; closing must resolve it and return
                // the remaining credit plus payout.
                CasinoMenu early = open(p, id);
                early.handleAction(p, 1, 0);
                CasinoRules.Session abandoned = session(early);
                require(abandoned != null, "Round starts: " + id);
                p.closeContainer();
                int once = emeralds(p);
                require(abandoned.phase == 2 && !early.isBusy(), "Early close resolves/unlocks: " + id);
                // Tolerance of about one emerald allows a fractional gross; for example, stake 5
                // and gross 7.5 give 66.5, which accepts 66 or 67.
                double expected = 64 - abandoned.initialUnits() + abandoned.gross;
                require(Math.abs(once - expected) <= 1.000001, "Early close has correct stake/payout balance: " + id);
                // A second removed call after closing must not pay again.
                early.removed(p);
                require(emeralds(p) == once, "Repeated removed cannot duplicate early payout: " + id);

                // Case 2: play the round to settlement, then close the settled menu.
                CasinoMenu played = open(p, id);
                played.handleAction(p, 1, 0);
                CasinoRules.Session s = session(played);
                // spent sums every stake charged, refund counts one emerald per game 7 action 4,
                // and guard stops the loop after 300 follow-up actions.
                int spent = s.initialUnits(), refund = 0, guard = 0;
                while (s.phase == 1 && guard++ < 300) {
                    // The follow-up action is chosen by game number: action 5 for game 4 and
                    // action 4 for game 7 at step 0. Game 6 first sends action 2 with argument 2,
                    // and otherwise action 3 is used.
                    int action = 3;
                    if (s.game == 4) action = 5;
                    if (s.game == 7 && s.step == 0) { action = 4; refund++; }
                    if (s.game == 6) played.handleAction(p, 2, 2);
                    // Toggles each die whose keep bit differs from optimalKeep; for example, mask
                    // 0101 and desired 0110 XOR to 0011, so bits 0 and 1 are toggled.
                    if (s.game == 9) {
                        int desired = CasinoRules.optimalKeep(s.dice, s.score, CasinoRules.target(s.choice));
                        for (int bit = 0; bit < s.dice.length; bit++)
                            if (((s.mask ^ desired) & (1 << bit)) != 0) played.handleAction(p, 2, bit);
                    }
                    int cost = s.actionCost(action);
                    // A negative cost marks an action the session rejects.
                    require(cost >= 0, "Valid live follow-up action: " + id);
                    spent += cost; played.handleAction(p, action, 0);
                }
                require(s.phase == 2, "Played round reaches settlement: " + id);
                for (int i = 0; i < 25; i++) played.serverTick(p); // let pending settlement finish
                require(!played.isBusy(), "Live server ticks finish pending settlement: " + id);
                // Expected total is 64 minus the stakes, plus the game 7 refunds, plus the menu's
                // final payout.
                int expectedFinal = 64 - spent + refund + payout(played);
                // Before closing, part of the balance can still sit in the credit slot, so both
                // places are summed.
                require(emeralds(p) + played.creditStack().getCount() == expectedFinal,
                        "Played round exact escrow/refund/payout balance: " + id);
                p.closeContainer();
                int total = emeralds(p);
                require(total == expectedFinal, "Closing settled menu returns credits exactly once: " + id);
                played.removed(p);
                require(emeralds(p) == total, "Repeated removed cannot duplicate settled payout: " + id);
                System.out.println("SLOTS LIVE MONEY PASS " + id + " early=" + once + " settled=" + total);
            }
            // Restores creative mode and an empty inventory for the later visual steps.
            p.setGameMode(GameType.CREATIVE);
            p.getInventory().clearContent();
        } catch (Exception ex) { throw new IllegalStateException(ex); }
    }
}
