/*
 * Defines three payloads: Action from client to server, Game and Value from server to client, and
 * registers their codecs and handlers. On the server an Action reaches the player's open GameMenu,
 * or else ArcadeMenu, only if its container id matches and the menu is still valid, so input aimed
 * at a closed or replaced menu is dropped. sendToServer stamps the client's current container id
 * to support that check; the client handlers hand Game NBT and Value numbers to ClientSlots.
 */
package com.evvelio;

import com.evvelio.arcade.ArcadeMenu;
import com.evvelio.client.ClientSlots;
import com.evvelio.game.GameMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** The mod's custom payloads, their registration and send helpers. */
public final class SlotsNet {
	private SlotsNet() {
	}

	private static net.minecraft.resources.ResourceLocation id(String path) {
		return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(Slots.MOD_ID, path);
	}

	static void register(RegisterPayloadHandlersEvent event) {
		// Both sides must register the same version string, here "2", for these payloads to be
		// accepted.
		var r = event.registrar("2");
		r.playToServer(Action.TYPE, Action.CODEC, (pkt, ctx) -> {
			if (ctx.player() instanceof ServerPlayer sp) {
				// The return stops a matched game action from also being checked against the
				// arcade branch.
				if (sp.containerMenu instanceof GameMenu gm && gm.containerId == pkt.menuId() && gm.stillValid(sp)) {
					gm.handleAction(sp, pkt.action(), pkt.arg());
					return;
				}
				if (sp.containerMenu instanceof ArcadeMenu am && am.containerId == pkt.menuId() && am.stillValid(sp))
					am.handleAction(sp, pkt.action(), pkt.arg());
			}
		});
		r.playToClient(Game.TYPE, Game.CODEC, (pkt, ctx) -> ClientSlots.onGame(pkt.nbt()));
		r.playToClient(Value.TYPE, Value.CODEC, (pkt, ctx) -> ClientSlots.onValue(pkt.unit(), pkt.rtp()));
	}

	public static void sendToPlayer(net.minecraft.server.level.ServerPlayer sp, net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
		PacketDistributor.sendToPlayer(sp, payload);
	}

	public static void sendToServer(int action, int arg) {
		// Client-only: reads the local player's open menu for the id, so it requires a player to
		// exist.
		PacketDistributor.sendToServer(new Action(Minecraft.getInstance().player.containerMenu.containerId, action, arg));
	}

	/** client -> server: a player action in an open menu. */
	public record Action(int menuId, int action, int arg) implements CustomPacketPayload {
		public static final Type<Action> TYPE = new Type<>(id("action"));
		/**
		 * Encoded as three VarInts in field order: menu id, action, argument.
		 */
		public static final StreamCodec<ByteBuf, Action> CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_INT, Action::menuId, ByteBufCodecs.VAR_INT, Action::action, ByteBufCodecs.VAR_INT, Action::arg, Action::new);

		@Override
		public Type<Action> type() {
			return TYPE;
		}
	}

	/** server -> client: the game state for an open menu. */
	public record Game(net.minecraft.nbt.CompoundTag nbt) implements CustomPacketPayload {
		public static final Type<Game> TYPE = new Type<>(id("game"));
		/**
		 * The whole game state travels as one CompoundTag, wrapped and unwrapped by map.
		 */
		public static final StreamCodec<ByteBuf, Game> CODEC = ByteBufCodecs.COMPOUND_TAG.map(Game::new, Game::nbt);

		@Override
		public Type<Game> type() {
			return TYPE;
		}
	}

	/** server -> client: the configured unit value + display RTP. */
	public record Value(double unit, double rtp) implements CustomPacketPayload {
		public static final Type<Value> TYPE = new Type<>(id("value"));
		/**
		 * Two raw doubles, unit value then RTP, in constructor order.
		 */
		public static final StreamCodec<ByteBuf, Value> CODEC = StreamCodec.composite(
				ByteBufCodecs.DOUBLE, Value::unit, ByteBufCodecs.DOUBLE, Value::rtp, Value::new);

		@Override
		public Type<Value> type() {
			return TYPE;
		}
	}
	}
