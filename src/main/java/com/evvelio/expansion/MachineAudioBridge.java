package com.evvelio.expansion;

import java.util.function.Consumer;

/** Lets client sound code observe machine block entities without compile-time coupling. */
public final class MachineAudioBridge {
    /**
     * A no-op until client code replaces it, so calls on a server do nothing.
     */
    public static Consumer<net.minecraft.world.level.block.entity.BlockEntity> observe = be -> {};

    private MachineAudioBridge() {}
}
