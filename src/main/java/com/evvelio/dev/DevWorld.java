package com.evvelio.dev;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Optional isolated test-world bootstrap for development/automation. Enabled
 * only by {@code -Dslots.createTestWorld=true}; without that JVM property this
 * tick handler never does anything.
 *
 * <p>On the first client tick where a screen is open and no overlay is shown,
 * it creates a flat creative world named "test" once.
 */
@EventBusSubscriber(modid = "slots", value = Dist.CLIENT)
public final class DevWorld {

    /**
     * Set once and never reset, so at most one attempt is made per game session.
     */
    private static boolean started;

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        // Boolean.getBoolean is true only when the system property equals "true"
        // (case-insensitive). Any other value or an absent property leaves this handler inert.
        if (started || !Boolean.getBoolean("slots.createTestWorld")) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null || mc.getOverlay() != null) return;
        // Set before the existence check and the create call, so a throw or a failed create is not
        // retried every tick.
        started = true;

        if (new File(mc.gameDirectory, "saves/test/level.dat").exists()) {
            // Never overwrite an existing test world; refuse instead.
            return;
        }

        // The seed is fixed at 42, with no structures and no bonus chest. The world is creative
        // and peaceful with commands allowed, and the current screen is the one to return to.
        mc.createWorldOpenFlows().createFreshLevel("test",
                new LevelSettings("Slots isolated tests", GameType.CREATIVE, false, Difficulty.PEACEFUL, true,
                        new GameRules(), WorldDataConfiguration.DEFAULT),
                new WorldOptions(42L, false, false),
                r -> r.registryOrThrow(Registries.WORLD_PRESET).getHolderOrThrow(WorldPresets.FLAT).value()
                        .createWorldDimensions(),
                mc.screen);
    }
}
