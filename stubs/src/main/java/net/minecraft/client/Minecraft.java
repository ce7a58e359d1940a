// Stand-in for Minecraft's Minecraft: the client (player, level, screen), ticked and "rendered" by the host, which feeds it input.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.loading.HostConsole;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
	/** Host: the window's size in GUI pixels. */
	public static final int GUI_WIDTH = 427;
	public static final int GUI_HEIGHT = 240;
	/** Host: block entities this close to the player are handed to their renderers each frame. */
	private static final double RENDER_DISTANCE = 32;
	private static Minecraft instance;

	public final File gameDirectory;
	public final Font font = new Font();
	public final Options options = new Options();
	public final Gui gui = new Gui();
	public final MouseHandler mouseHandler = new MouseHandler();
	public LocalPlayer player;
	public ClientLevel level;
	public MultiPlayerGameMode gameMode;
	public HitResult hitResult;
	public Screen screen;
	private final SoundManager soundManager = new SoundManager();
	private final ToastComponent toasts = new ToastComponent();
	private final ItemRenderer itemRenderer = new ItemRenderer();
	private final EntityModelSet entityModels = new EntityModelSet();
	private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
	private final RenderTarget mainRenderTarget = new RenderTarget() {
	};
	private final DeltaTracker timer = runsNormally -> 0.0f;
	private final Map<ResourceLocation, Map<ResourceLocation, TextureAtlasSprite>> atlases = new HashMap<>();
	private final Set<Integer> heldKeys = new HashSet<>();
	private IntegratedServer singleplayerServer;
	private double mouseX;
	private double mouseY;
	private boolean running = true;

	public Minecraft(File gameDirectory) {
		this.gameDirectory = gameDirectory;
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public boolean isRunning() {
		return running;
	}

	public void stop() {
		running = false;
	}

	public boolean isWindowActive() {
		return true;
	}

	public Overlay getOverlay() {
		return null;
	}

	public DeltaTracker getTimer() {
		return timer;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public ToastComponent getToasts() {
		return toasts;
	}

	public ItemRenderer getItemRenderer() {
		return itemRenderer;
	}

	public EntityModelSet getEntityModels() {
		return entityModels;
	}

	public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
		return blockEntityRenderDispatcher;
	}

	public RenderTarget getMainRenderTarget() {
		return mainRenderTarget;
	}

	public IntegratedServer getSingleplayerServer() {
		return singleplayerServer;
	}

	public WorldOpenFlows createWorldOpenFlows() {
		return new WorldOpenFlows(this);
	}

	// ------------------------------------------------------------------ textures

	/** The atlas's sprites by id; an id the atlas doesn't hold gets the shared missing sprite. */
	public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
		Map<ResourceLocation, TextureAtlasSprite> sprites = atlases.computeIfAbsent(atlas, Minecraft::stitch);
		TextureAtlasSprite missing = sprites.get(MISSING);
		return id -> sprites.getOrDefault(id, missing);
	}

	private static final ResourceLocation MISSING = ResourceLocation.fromNamespaceAndPath("minecraft", "missingno");

	/**
	 * Lays the atlas out as a square grid of 16x16 cells: the missing sprite first, then each "single" source of every
	 * atlases/&lt;name&gt;.json on the class path, in order. Only the block atlas has a source file.
	 */
	private static Map<ResourceLocation, TextureAtlasSprite> stitch(ResourceLocation atlas) {
		List<ResourceLocation> ids = new ArrayList<>(List.of(MISSING));
		if (atlas.equals(InventoryMenu.BLOCK_ATLAS)) {
			try {
				for (URL url : Collections.list(Minecraft.class.getClassLoader().getResources("assets/minecraft/atlases/blocks.json"))) {
					try (InputStream in = url.openStream()) {
						JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
						for (JsonElement source : json.getAsJsonArray("sources")) {
							JsonObject entry = source.getAsJsonObject();
							if (!"single".equals(entry.get("type").getAsString())) continue;
							ResourceLocation id = ResourceLocation.parse(entry.get("resource").getAsString());
							if (!ids.contains(id)) ids.add(id);
						}
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		int side = (int) Math.ceil(Math.sqrt(ids.size()));
		Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();
		for (int i = 0; i < ids.size(); i++) {
			float u0 = (float) (i % side) / side;
			float v0 = (float) (i / side) / side;
			sprites.put(ids.get(i), new TextureAtlasSprite(ids.get(i), u0, v0, u0 + 1.0f / side, v0 + 1.0f / side));
		}
		return sprites;
	}

	// ------------------------------------------------------------------ world

	/**
	 * Host: opens the singleplayer world saves/&lt;levelName&gt; (created first when it has no level.dat, in the
	 * settings' game mode), starts its server and joins it as "Player".
	 */
	public void openIntegratedWorld(String levelName, LevelSettings settings) {
		Path worldDir = gameDirectory.toPath().resolve("saves").resolve(levelName);
		if (!Files.exists(worldDir.resolve("level.dat")))
			MinecraftServer.createLevel(worldDir, levelName, settings != null ? settings.gameType() : GameType.SURVIVAL);
		singleplayerServer = new IntegratedServer(worldDir);
		singleplayerServer.start();
		Connection connection = new Connection();
		ClientPacketListener listener = new ClientPacketListener(this, connection);
		connection.setClientListener(listener);
		String name = "Player";
		GameProfile profile = new GameProfile(
				UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
		level = new ClientLevel(this);
		player = new LocalPlayer(this, level, listener, profile);
		gameMode = new MultiPlayerGameMode(this, listener);
		singleplayerServer.getPlayerList().placeNewPlayer(connection, profile);
		Connection.flushAll();
		setScreen(null);
	}

	public void setScreen(Screen next) {
		Screen old = screen;
		if (old == null && next == null) return;
		if (old != null && old != next) old.removed();
		screen = next;
		if (next == null) {
			HostConsole.println("[screen] closed");
			return;
		}
		next.init(this, GUI_WIDTH, GUI_HEIGHT);
		Class<?> type = next.getClass();
		while (type.getSimpleName().isEmpty()) type = type.getSuperclass();
		HostConsole.println("[screen] open " + type.getSimpleName() + " \"" + next.getTitle().getString() + "\"");
	}

	// ------------------------------------------------------------------ ticks and frames

	/** Host: one client tick; the host flushes the connections before and after it. */
	public void tick() {
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
		if (screen != null) screen.tick();
		if (level != null) level.tick();
		soundManager.tick();
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
	}

	/** Host: one frame. Block entities near the player go to their renderers, then the screen draws. */
	public void renderFrame() {
		renderFrame(false);
	}

	/** Host: one frame, printing the text the screen draws when asked (the launcher's `render`). */
	public void renderFrame(boolean printText) {
		float partialTick = timer.getGameTimeDeltaPartialTick(false);
		if (level != null && player != null) {
			for (BlockEntity blockEntity : level.getBlockEntities()) {
				BlockPos pos = blockEntity.getBlockPos();
				if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= RENDER_DISTANCE * RENDER_DISTANCE)
					blockEntityRenderDispatcher.render(blockEntity, partialTick, new PoseStack(), MultiBufferSource.DISCARD);
			}
		}
		if (screen != null) screen.renderWithTooltip(new GuiGraphics(this, printText), (int) mouseX, (int) mouseY, partialTick);
	}

	// ------------------------------------------------------------------ input

	/** Host: whether the key (GLFW code) is held. */
	public boolean isKeyDown(int key) {
		return heldKeys.contains(key);
	}

	private int modifiers() {
		int mods = 0;
		if (Screen.hasShiftDown()) mods |= GLFW.GLFW_MOD_SHIFT;
		if (Screen.hasControlDown()) mods |= GLFW.GLFW_MOD_CONTROL;
		if (isKeyDown(GLFW.GLFW_KEY_LEFT_ALT) || isKeyDown(GLFW.GLFW_KEY_RIGHT_ALT)) mods |= GLFW.GLFW_MOD_ALT;
		return mods;
	}

	/** Moves the pointer there and presses the button on the open screen; false when none is open or the press event was cancelled. */
	private boolean mousePress(double x, double y, int button) {
		mouseX = x;
		mouseY = y;
		if (screen == null || NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)).isCanceled()) return false;
		screen.mouseClicked(x, y, button);
		return true;
	}

	/** Host: the pointer moves there without a click. */
	public void mouseMove(double x, double y) {
		mouseX = x;
		mouseY = y;
	}

	/** Host: a left or right click at the GUI position: pressed, then released. */
	public void mouseClick(double x, double y, int button) {
		if (mousePress(x, y, button) && screen != null) screen.mouseReleased(x, y, button);
	}

	/** Host: the left button pressed at one point, moved to another in small steps, and released there. */
	public void mouseDrag(double x1, double y1, double x2, double y2) {
		if (!mousePress(x1, y1, 0)) return;
		int steps = Math.max(1, (int) Math.ceil(Math.hypot(x2 - x1, y2 - y1) / 4));
		for (int i = 1; i <= steps && screen != null; i++) {
			double x = x1 + (x2 - x1) * i / steps;
			double y = y1 + (y2 - y1) * i / steps;
			screen.mouseDragged(x, y, 0, x - mouseX, y - mouseY);
			mouseX = x;
			mouseY = y;
		}
		if (screen != null) screen.mouseReleased(x2, y2, 0);
	}

	/** Host: the wheel turned at the position; positive is away from the user. */
	public void mouseScroll(double x, double y, double amount) {
		mouseX = x;
		mouseY = y;
		if (screen != null) screen.mouseScrolled(x, y, 0, amount);
	}

	/** Host: a key (GLFW code) goes down; it stays held until keyRelease. */
	public void keyPress(int key) {
		setKeyDown(key, true);
		if (screen != null) screen.keyPressed(key, 0, modifiers());
	}

	public void keyRelease(int key) {
		setKeyDown(key, false);
		if (screen != null) screen.keyReleased(key, 0, modifiers());
	}

	private void setKeyDown(int key, boolean down) {
		if (down) heldKeys.add(key);
		else heldKeys.remove(key);
		for (KeyMapping mapping : options.keyMappings) {
			if (mapping.matches(key, 0)) mapping.setDown(down);
		}
	}

	/**
	 * Host: a right click in the world, as the game does it: for each hand, the interaction event may cancel it; then
	 * the targeted block is used, and if that did nothing the held item.
	 */
	public void startUseItem() {
		if (player == null) return;
		for (InteractionHand hand : InteractionHand.values()) {
			InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(
					new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand));
			if (event.isCanceled()) return;
			if (hitResult instanceof BlockHitResult hit && gameMode.useItemOn(player, hand, hit).consumesAction()) return;
			if (!player.getItemInHand(hand).isEmpty() && gameMode.useItem(player, hand).consumesAction()) return;
		}
	}
}
