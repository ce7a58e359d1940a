/*
 * Declares six payload records with their wire codecs and registers them under protocol version
 * "2" in the "slots" namespace. Start, Result and Close go to the client and are passed to the
 * static consumers onStart, onResult and onClose. Finish, Control and ToggleSound go to the server
 * and reach ArcadeSessions or MachineSoundToggle along with the sending ServerPlayer. Every
 * handler uses enqueueWork, so it runs on the main game thread rather than the network thread.
 * Each codec reads its fields in the order it writes them.
 */
package com.evvelio.expansion;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Arcade payloads and their handlers. */
public final class ArcadeNetwork {
    /**
     * Sent when a run begins: the session token, game id, a long seed, a best score and a
     * leaderboard string.
     */
    public record Start(UUID token, String game, long seed, int best, String leaderboard) implements CustomPacketPayload {
        public static final Type<Start> TYPE = ArcadeNetwork.type("arcade_start");
        public static final StreamCodec<RegistryFriendlyByteBuf, Start> CODEC = StreamCodec.of((b,v) -> {
            // writeUtf throws when a string is longer than its limit, and readUtf enforces the
            // same limits, so the game id is capped at 40 characters and the leaderboard at 2048.
            b.writeUUID(v.token); b.writeUtf(v.game, 40); b.writeLong(v.seed); b.writeVarInt(v.best); b.writeUtf(v.leaderboard, 2048);
        }, b -> new Start(b.readUUID(), b.readUtf(40), b.readLong(), b.readVarInt(), b.readUtf(2048)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Reports a finished run's score and best score, with the leaderboard string, for the given
     * token.
     */
    public record Result(UUID token, int score, int best, String leaderboard) implements CustomPacketPayload {
        public static final Type<Result> TYPE = ArcadeNetwork.type("arcade_result");
        public static final StreamCodec<RegistryFriendlyByteBuf, Result> CODEC = StreamCodec.of((b,v) -> {
            b.writeUUID(v.token); b.writeVarInt(v.score); b.writeVarInt(v.best); b.writeUtf(v.leaderboard, 2048);
        }, b -> new Result(b.readUUID(), b.readVarInt(), b.readVarInt(), b.readUtf(2048)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Carries the recorded inputs of a run back to the server, one byte per input.
     */
    public record Finish(UUID token, int[] inputs) implements CustomPacketPayload {
        public static final Type<Finish> TYPE = ArcadeNetwork.type("arcade_finish");
        public static final StreamCodec<RegistryFriendlyByteBuf, Finish> CODEC = StreamCodec.of((b,v) -> {
            // The length check throws before anything is written. writeByte keeps only the low 8
            // bits and the reader returns 0 to 255, so an input of 300 arrives as 44.
            b.writeUUID(v.token); if (v.inputs.length > 12000) throw new IllegalArgumentException("Run too long");
            b.writeVarInt(v.inputs.length); for (int i : v.inputs) b.writeByte(i);
        }, b -> {
            UUID token = b.readUUID(); int n = b.readVarInt();
            // A negative or oversized count is rejected before allocation, which caps the array at
            // 12,000 entries.
            if (n < 0 || n > 12000) throw new IllegalArgumentException("Run too long");
            int[] out = new int[n]; for (int i=0;i<n;i++) out[i] = b.readUnsignedByte(); return new Finish(token,out);
        });
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Restarts or cancels the run bound to the token. */
    public record Control(UUID token, boolean restart) implements CustomPacketPayload {
        public static final Type<Control> TYPE = ArcadeNetwork.type("arcade_control");
        public static final StreamCodec<RegistryFriendlyByteBuf, Control> CODEC = StreamCodec.of(
                (b,v)->{b.writeUUID(v.token);b.writeBoolean(v.restart);}, b->new Control(b.readUUID(), b.readBoolean()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Tells the client to close the run, with a reason. */
    public record Close(UUID token, String reason) implements CustomPacketPayload {
        public static final Type<Close> TYPE = ArcadeNetwork.type("arcade_close");
        /**
         * The reason is limited to 200 characters in both directions.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Close> CODEC = StreamCodec.of(
                (b,v)->{b.writeUUID(v.token);b.writeUtf(v.reason,200);}, b->new Close(b.readUUID(), b.readUtf(200)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    /** Only the cabinet position, never sound state, is sent from the client. */
    public record ToggleSound(BlockPos pos) implements CustomPacketPayload {
        public static final Type<ToggleSound> TYPE = ArcadeNetwork.type("machine_sound");
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleSound> CODEC = StreamCodec.of(
                (b,v)->b.writeBlockPos(v.pos), b->new ToggleSound(b.readBlockPos()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * No-op defaults; these public fields can be reassigned to receive client-bound payloads.
     */
    public static Consumer<Start> onStart = v -> {};
    public static Consumer<Result> onResult = v -> {};
    public static Consumer<Close> onClose = v -> {};
    /**
     * Every payload id uses the "slots" namespace, with the given path.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) { return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("slots", path)); }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Payloads are registered under the version string "2".
        PayloadRegistrar r = event.registrar("2");
        r.playToClient(Start.TYPE, Start.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> onStart.accept(payload)));
        r.playToClient(Result.TYPE, Result.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> onResult.accept(payload)));
        r.playToClient(Close.TYPE, Close.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> onClose.accept(payload)));
        r.playToServer(Finish.TYPE, Finish.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
            // Server handlers act only when the sender is a ServerPlayer, and they pass that
            // player on with the token.
            if (ctx.player() instanceof ServerPlayer sp) ArcadeSessions.finish(sp, payload.token, payload.inputs);
        }));
        r.playToServer(Control.TYPE, Control.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                // One payload type serves both actions, chosen by the restart flag.
                if (payload.restart) ArcadeSessions.restart(sp, payload.token); else ArcadeSessions.cancel(sp, payload.token);
            }
        }));
        r.playToServer(ToggleSound.TYPE, ToggleSound.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
            // The client sends only a position; MachineSoundToggle receives the player and decides
            // what happens.
            if (ctx.player() instanceof ServerPlayer sp) MachineSoundToggle.toggle(sp, payload.pos);
        }));
    }
}
