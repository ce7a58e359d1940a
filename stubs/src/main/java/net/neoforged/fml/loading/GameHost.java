// Stand-in host: boots the game as NeoForge does (mods, registries, config, payloads, client setup), starts the world and runs typed commands.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.authlib.GameProfile;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.TextureAtlasStitchedEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class GameHost {
	private static final String USAGE = "commands: give <item> [count], hold <item> [count], inv, use, useon <x> <y> <z> [face], ctrl useon ..., "
			+ "break <x> <y> <z>, gamemode survival|creative, tp <x> <y> <z>, join <name>, as <name>|me, shift <slot>, click <x> <y>, "
			+ "press <button text>, drag <x1> <y1> <x2> <y2>, scroll <x> <y> <amount>, key <KEY>, release <KEY>, screen, render [<x> <y>], close, "
			+ "tick [n], /<command>, inventory, quit";
	private static final List<String> CLIENT_COMMANDS = List.of("click", "press", "drag", "scroll", "key", "release", "screen", "render", "close", "inventory");
	private static final long TICK_NANOS = 50_000_000L;
	private static Map<String, Integer> keys;

	private MinecraftServer server;
	/** The client side; only ever created in integrated mode, so a dedicated host loads no client class. */
	private Client client;
	private ServerPlayer actor;
	private boolean stopped;
	private long nextTick = System.nanoTime();
	private final Path configDir;
	/** Each loaded config and its file's modification time when it was last read (null: no file). */
	private final Map<ModConfig, FileTime> configTimes = new LinkedHashMap<>();

	private GameHost(Path runDir) {
		configDir = runDir.resolve("config");
	}

	public static GameHost start(Path runDir, boolean dedicated) throws Exception {
		FMLEnvironment.dist = dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT;
		// The event bus library logs through log4j's API; its plain logger needs no setup.
		if (System.getProperty("log4j2.loggerContextFactory") == null)
			System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
		Files.createDirectories(runDir);
		Bootstrap.bootStrap();
		List<ModContainer> mods = loadMods();
		// Only these six registries get a RegisterEvent here, one after another on this thread;
		// NeoForge posts one for every registry.
		for (ResourceKey<? extends Registry<?>> key : List.<ResourceKey<? extends Registry<?>>>of(Registries.BLOCK, Registries.ITEM,
				Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB, Registries.SOUND_EVENT))
			ModLoader.postEvent(new RegisterEvent(key));
		GameHost host = new GameHost(runDir);
		for (ModContainer mod : mods)
			for (ModConfig config : mod.getConfigs()) host.loadConfig(config, false);
		ModLoader.postEvent(new RegisterPayloadHandlersEvent());
		if (dedicated) {
			host.server = new DedicatedServer(runDir.resolve("world"));
			host.server.start();
		} else {
			host.client = new Client(runDir);
		}
		Connection.flushAll();
		HostConsole.println("[host] ready (" + (dedicated ? "dedicated server" : "integrated") + ", run folder " + runDir + ")");
		return host;
	}

	/** Finds the mods named by each META-INF/neoforge.mods.toml, constructs their @Mod classes and registers their subscribers. */
	private static List<ModContainer> loadMods() throws Exception {
		ClassLoader loader = GameHost.class.getClassLoader();
		Map<String, ModContainer> mods = new LinkedHashMap<>();
		List<ClassNode> found = new ArrayList<>();
		for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
			for (Object mod : TomlFormat.instance().createParser().parse(url).<List<?>>get("mods")) {
				String id = ((UnmodifiableConfig) mod).get("modId");
				mods.put(id, new ModContainer(id));
			}
			try (Stream<Path> files = Files.walk(resourcePath(url).getParent().getParent())) {
				for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
					ClassNode node = new ClassNode();
					new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
					if (annotation(node, Mod.class) != null || annotation(node, EventBusSubscriber.class) != null) found.add(node);
				}
			}
		}
		// Entry classes for every dist first, then the dist-only ones; subscribers after the mods, by name.
		found.sort(Comparator.comparing(node -> node.name));
		// NeoForge constructs mods in the order their declared dependencies give; this host
		// ignores dependencies and uses only these two sorts.
		found.sort(Comparator.comparing(node -> annotation(node, Mod.class) == null || annotation(node, Mod.class).containsKey("dist")));
		for (ClassNode node : found) {
			Map<String, Object> mod = annotation(node, Mod.class);
			if (mod != null && mods.containsKey((String) mod.get("value")) && forThisDist(mod.get("dist")))
				construct(Class.forName(node.name.replace('/', '.'), true, loader), mods.get((String) mod.get("value")));
		}
		for (ClassNode node : found) {
			Map<String, Object> sub = annotation(node, EventBusSubscriber.class);
			if (sub == null || !forThisDist(sub.get("value"))) continue;
			String modid = (String) sub.getOrDefault("modid", "");
			if (!modid.isEmpty() && !mods.containsKey(modid)) continue;
			boolean modBus = sub.get("bus") instanceof String[] bus && bus[1].equals("MOD");
			(modBus ? ModLoader.MOD_BUS : NeoForge.EVENT_BUS).register(Class.forName(node.name.replace('/', '.'), false, loader));
		}
		return List.copyOf(mods.values());
	}

	/** Host: a class-path resource (in a folder or a jar, whose file system is opened once) as a path, so a folder of it can be walked. */
	public static Path resourcePath(URL url) throws IOException {
		URI uri;
		try {
			uri = url.toURI();
		} catch (URISyntaxException e) {
			throw new IOException("Not a resource path: " + url, e);
		}
		if (uri.getScheme().equals("jar")) {
			try {
				FileSystems.newFileSystem(uri, Map.of());
			} catch (FileSystemAlreadyExistsException e) {
				// already open
			}
		}
		return Path.of(uri);
	}

	/** Reads the config's file into its spec (a missing or invalid entry takes its default), then the mod hears Loading or Reloading. */
	private void loadConfig(ModConfig config, boolean reload) throws IOException {
		Path file = configDir.resolve(config.getFileName());
		config.getSpec().load(file);
		configTimes.put(config, Files.getLastModifiedTime(file));
		ModLoader.postEvent(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
	}

	/** As NeoForge watches its config files: one changed on disk (or deleted) since it was read is read again. */
	private void watchConfigs() {
		// NeoForge watches config files on a background thread; here the check runs only inside
		// tick, on the calling thread, by comparing modification times, and a deleted file counts
		// as changed, so its spec is loaded again.
		try {
			for (ModConfig config : List.copyOf(configTimes.keySet())) {
				Path file = configDir.resolve(config.getFileName());
				if (!Objects.equals(Files.exists(file) ? Files.getLastModifiedTime(file) : null, configTimes.get(config))) loadConfig(config, true);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void construct(Class<?> type, ModContainer container) throws ReflectiveOperationException {
		// Only IEventBus and ModContainer parameters are filled, so a public constructor that also
		// asks for Dist, which NeoForge supplies too, or for anything else is passed over;
		// Class.getConstructors has no fixed order, so with several usable constructors which one
		// runs is not defined.
		for (Constructor<?> constructor : type.getConstructors()) {
			Class<?>[] params = constructor.getParameterTypes();
			Object[] args = new Object[params.length];
			for (int i = 0; i < params.length; i++)
				args[i] = params[i] == IEventBus.class ? ModLoader.MOD_BUS : params[i] == ModContainer.class ? container : null;
			if (Arrays.asList(args).contains(null)) continue;
			try {
				constructor.newInstance(args);
			} catch (InvocationTargetException e) {
				// A constructor's own failure is rethrown unwrapped, where FML reports it inside
				// its mod-loading error.
				if (e.getCause() instanceof RuntimeException r) throw r;
				if (e.getCause() instanceof Error r) throw r;
				throw e;
			}
			return;
		}
		throw new IllegalStateException("No usable constructor in @Mod class " + type.getName());
	}

	private static Map<String, Object> annotation(ClassNode node, Class<?> type) {
		String desc = Type.getDescriptor(type);
		for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
			if (!a.desc.equals(desc)) continue;
			Map<String, Object> values = new HashMap<>();
			for (int i = 0; a.values != null && i < a.values.size(); i += 2) values.put((String) a.values.get(i), a.values.get(i + 1));
			return values;
		}
		return null;
	}

	private static boolean forThisDist(Object dists) {
		return dists == null || ((List<?>) dists).stream().anyMatch(d -> ((String[]) d)[1].equals(FMLEnvironment.dist.name()));
	}

	public boolean running() {
		return !stopped && (client != null ? client.running() : server.isRunning());
	}

	public void stop() {
		if (stopped) return;
		stopped = true;
		MinecraftServer s = server();
		if (s != null) s.stopServer();
		if (client != null) client.stop();
		HostConsole.println("[host] saved and stopped");
	}

	/** Runs one typed command; a mistake in it prints one line, a crash in the game propagates. */
	public void command(String line) {
		String[] a = line.trim().split("\\s+");
		try {
			run(a, line.trim());
		} catch (Usage e) {
			HostConsole.println("[host] " + e.getMessage());
		}
		Connection.flushAll();
	}

	private void run(String[] a, String line) {
		switch (a[0]) {
			case "" -> {
			}
			case "give", "hold" -> give(player(), item(arg(a, 1)), a.length > 2 ? num(a[2]) : 1, a[0].equals("hold"));
			case "inv" -> inv(player());
			case "use" -> {
				if (local()) client.use(null, false);
				else {
					ServerPlayer p = player();
					p.gameMode.useItem(p, p.level(), p.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND);
				}
			}
			case "useon" -> useOn(a, 1, false);
			case "ctrl" -> {
				if (!"useon".equals(arg(a, 1))) throw new Usage("usage: ctrl useon <x> <y> <z> [face]");
				if (!local()) throw new Usage("ctrl useon needs your own client (as me)");
				useOn(a, 2, true);
			}
			case "break" -> {
				BlockPos pos = pos(a, 1);
				if (local()) client.destroy(pos);
				else player().gameMode.destroyBlock(pos);
			}
			case "gamemode" -> player().setGameMode(gameType(arg(a, 1)));
			case "tp" -> {
				ServerPlayer p = player();
				p.teleportTo(p.serverLevel(), dbl(arg(a, 1)), dbl(arg(a, 2)), dbl(arg(a, 3)), p.getYRot(), p.getXRot());
			}
			case "join" -> join(arg(a, 1));
			case "as" -> as(a.length > 1 ? a[1] : "me");
			case "shift" -> shift(num(arg(a, 1)));
			case "tick" -> {
				int n = a.length > 1 ? num(a[1]) : 1;
				for (int i = 0; i < n && running(); i++) tick();
			}
			case "quit" -> stop();
			default -> {
				if (a[0].startsWith("/")) slash(line.substring(1));
				else if (!CLIENT_COMMANDS.contains(a[0])) throw new Usage("unknown command '" + a[0] + "'; " + USAGE);
				else if (client == null) throw new Usage(a[0] + " needs the client (integrated mode)");
				else client.command(a);
			}
		}
	}

	private MinecraftServer server() {
		return client != null ? client.server() : server;
	}

	/** Your own client acts (not a player taken over with `as`). */
	private boolean local() {
		return actor == null && client != null && client.hasPlayer();
	}

	/** The server player commands act on: the one chosen with `as`, else your own. */
	private ServerPlayer player() {
		if (actor != null) return actor;
		if (client == null || !client.hasPlayer()) throw new Usage("no player to act as: join <name>, then as <name>");
		return client.serverPlayer();
	}

	/** One game tick, at most 20 a second as the game runs them (the mod checks real time against tick counts). */
	private void tick() {
		// In the game the server ticks on its own thread as time passes; here nothing advances
		// between tick commands, and each tick runs the server, flushes packets, then runs the
		// client, all on this thread.
		LockSupport.parkNanos(nextTick - System.nanoTime());
		nextTick = Math.max(nextTick, System.nanoTime()) + TICK_NANOS;
		watchConfigs();
		MinecraftServer s = server();
		if (s != null && s.isRunning()) s.tickServer();
		Connection.flushAll();
		if (client != null) client.tick();
	}

	private static void give(ServerPlayer p, Item item, int count, boolean hold) {
		ItemStack stack = new ItemStack(item, count);
		String what = stack.toString();
		Inventory inv = p.getInventory();
		if (hold) {
			ItemStack old = inv.getItem(inv.selected);
			inv.setItem(inv.selected, stack);
			stack = old;
		}
		if (!stack.isEmpty() && !inv.add(stack)) p.drop(stack, false);
		p.inventoryMenu.broadcastChanges();
		p.containerMenu.broadcastChanges();
		HostConsole.println("[host] " + p.getGameProfile().getName() + (hold ? " holds " : " got ") + what);
	}

	private static void inv(ServerPlayer p) {
		Inventory inv = p.getInventory();
		HostConsole.println("[inv] " + p.getGameProfile().getName() + ", selected slot " + inv.selected);
		for (int i = 0; i < inv.getContainerSize(); i++)
			if (!inv.getItem(i).isEmpty()) HostConsole.println("[inv]   " + i + ": " + inv.getItem(i));
		AbstractContainerMenu menu = p.containerMenu;
		if (menu == p.inventoryMenu) return;
		HostConsole.println("[inv] open menu " + menu.getClass().getSimpleName() + " #" + menu.containerId);
		printSlots(menu, "[inv]   slot ", slot -> "");
	}

	/** One line per filled slot of the menu: prefix, slot index, stack, then what suffix says of the slot. */
	private static void printSlots(AbstractContainerMenu menu, String prefix, Function<Slot, String> suffix) {
		for (int i = 0; i < menu.slots.size(); i++) {
			Slot slot = menu.slots.get(i);
			if (!slot.getItem().isEmpty()) HostConsole.println(prefix + i + ": " + slot.getItem() + suffix.apply(slot));
		}
	}

	private void useOn(String[] a, int at, boolean ctrl) {
		BlockPos pos = pos(a, at);
		Direction face = a.length > at + 3 ? direction(a[at + 3]) : Direction.UP;
		Vec3i n = face.getNormal();
		BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5 + n.getX() * 0.5, pos.getY() + 0.5 + n.getY() * 0.5,
				pos.getZ() + 0.5 + n.getZ() * 0.5), face, pos, false);
		if (local()) client.use(hit, ctrl);
		else {
			ServerPlayer p = player();
			p.gameMode.useItemOn(p, p.level(), p.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND, hit);
		}
	}

	private void shift(int slot) {
		ServerPlayer p = player();
		if (slot < 0 || slot >= p.containerMenu.slots.size()) throw new Usage("no slot " + slot + " in the open menu");
		if (local()) client.shift(slot);
		else {
			p.containerMenu.clicked(slot, 0, ClickType.QUICK_MOVE, p);
			p.containerMenu.broadcastChanges();
		}
	}

	private void slash(String command) {
		if (local()) {
			client.send(new ServerboundChatCommandPacket(command));
			return;
		}
		MinecraftServer s = server();
		if (s == null) throw new Usage("no world yet");
		CommandSourceStack source = actor != null ? new CommandSourceStack(s, actor) : s.createCommandSourceStack();
		s.getCommands().performPrefixedCommand(source, "/" + command);
	}

	private void join(String name) {
		MinecraftServer s = server();
		if (s == null) throw new Usage("no world yet");
		if (s.getPlayerList().getPlayerByName(name) != null) throw new Usage(name + " is already here");
		Connection connection = new Connection();
		connection.setClientListener(new Headless(name));
		UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		ServerPlayer joined = s.getPlayerList().placeNewPlayer(connection, new GameProfile(id, name));
		if (client != null && client.hasPlayer()) {
			ServerPlayer me = client.serverPlayer();
			joined.teleportTo(me.serverLevel(), me.getX() + 1, me.getY(), me.getZ(), me.getYRot(), me.getXRot());
		}
		HostConsole.println("[host] " + name + " joined");
	}

	private void as(String name) {
		if (name.equals("me")) {
			actor = null;
			HostConsole.println("[host] acting as yourself");
			return;
		}
		MinecraftServer s = server();
		ServerPlayer p = s == null ? null : s.getPlayerList().getPlayerByName(name);
		if (p == null) throw new Usage("no player named " + name);
		actor = p;
		HostConsole.println("[host] acting as " + name);
	}

	private static Item item(String id) {
		int colon = id.indexOf(':');
		List<String[]> tries = colon >= 0 ? List.<String[]>of(new String[]{id.substring(0, colon), id.substring(colon + 1)})
				: List.of(new String[]{"slots", id}, new String[]{"minecraft", id});
		for (String[] t : tries) {
			Optional<Item> item;
			try {
				item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.fromNamespaceAndPath(t[0], t[1]));
			} catch (RuntimeException e) {
				throw new Usage("bad item id " + id);
			}
			if (item.isPresent()) return item.get();
		}
		throw new Usage("unknown item " + id);
	}

	private static String arg(String[] a, int i) {
		if (i >= a.length) throw new Usage("usage: " + String.join(", ", Arrays.stream(USAGE.substring(10).split(", "))
				.filter(u -> u.startsWith(a[0] + " ")).toList()));
		return a[i];
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new Usage("not a whole number: " + s);
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new Usage("not a number: " + s);
		}
	}

	private static BlockPos pos(String[] a, int at) {
		return new BlockPos(num(arg(a, at)), num(arg(a, at + 1)), num(arg(a, at + 2)));
	}

	private static Direction direction(String name) {
		try {
			return Direction.valueOf(name.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			throw new Usage("not a face: " + name + " (up, down, north, south, east, west)");
		}
	}

	private static GameType gameType(String name) {
		try {
			return GameType.valueOf(name.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			throw new Usage("not a game mode: " + name + " (survival, creative)");
		}
	}

	/** GLFW key codes by name, read from the constants in GLFW's class file (initialising GLFW would load its native library). */
	private static int key(String name) {
		if (keys == null) {
			keys = new HashMap<>();
			try (InputStream in = GameHost.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
				ClassNode node = new ClassNode();
				new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
				for (FieldNode f : node.fields) if (f.name.startsWith("GLFW_KEY_") && f.value instanceof Integer v) keys.put(f.name.substring(9), v);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		Integer code = keys.get(name.toUpperCase(Locale.ROOT));
		if (code == null) throw new Usage("unknown key " + name + " (GLFW names: SPACE, LEFT, P, ESCAPE, ...)");
		return code;
	}

	/** A bad typed command: reported in one line, not as a crash. */
	private static final class Usage extends RuntimeException {
		Usage(String message) {
			super(message, null, false, false);
		}
	}

	/** The client of a player joined with `join`: prints what that player would read. */
	private record Headless(String name) implements ClientGamePacketListener {
		@Override
		public void handleSystemChat(ClientboundSystemChatPacket packet) {
			HostConsole.chat(name + " ", packet);
		}

		@Override
		public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
			HostConsole.payload(name + " ", packet.payload());
		}
	}

	/** Everything that touches client classes; loaded only in integrated mode. */
	private static final class Client {
		private final Minecraft mc;

		Client(Path runDir) {
			mc = new Minecraft(runDir.toFile());
			ModLoader.postEvent(new FMLClientSetupEvent());
			ModLoader.postEvent(new RegisterMenuScreensEvent());
			ModLoader.postEvent(new EntityRenderersEvent.RegisterRenderers());
			ModLoader.postEvent(new RegisterClientExtensionsEvent());
			RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
			ModLoader.postEvent(reload);
			reload.runAll();
			ModLoader.postEvent(new TextureAtlasStitchedEvent());
			if (Boolean.getBoolean("slots.createTestWorld")) mc.setScreen(new TitleScreen());
			else mc.openIntegratedWorld("world", null);
		}

		MinecraftServer server() {
			return mc.getSingleplayerServer();
		}

		boolean hasPlayer() {
			return mc.player != null && server() != null;
		}

		ServerPlayer serverPlayer() {
			return server().getPlayerList().getPlayer(mc.player.getUUID());
		}

		boolean running() {
			return mc.isRunning();
		}

		void stop() {
			mc.stop();
		}

		void tick() {
			mc.tick();
			Connection.flushAll();
			mc.renderFrame();
			Connection.flushAll();
		}

		/** Right click as the game does: on the given block, or in the air when null; with Ctrl and the use key held when asked. */
		void use(BlockHitResult hit, boolean ctrl) {
			if (ctrl) {
				mc.keyPress(GLFW.GLFW_KEY_LEFT_CONTROL);
				mc.options.keyUse.setDown(true);
			}
			try {
				mc.hitResult = hit;
				mc.startUseItem();
			} finally {
				if (ctrl) {
					mc.options.keyUse.setDown(false);
					mc.keyRelease(GLFW.GLFW_KEY_LEFT_CONTROL);
				}
			}
		}

		void destroy(BlockPos pos) {
			mc.gameMode.destroyBlock(pos);
		}

		void shift(int slot) {
			mc.gameMode.handleInventoryMouseClick(mc.player.containerMenu.containerId, slot, 0, ClickType.QUICK_MOVE, mc.player);
		}

		void send(ServerboundChatCommandPacket packet) {
			mc.player.connection.getConnection().sendToServer(packet);
		}

		void command(String[] a) {
			switch (a[0]) {
				case "click" -> mc.mouseClick(dbl(arg(a, 1)), dbl(arg(a, 2)), 0);
				case "press" -> {
					arg(a, 1); // usage when no text is given
					press(String.join(" ", Arrays.copyOfRange(a, 1, a.length)));
				}
				case "drag" -> mc.mouseDrag(dbl(arg(a, 1)), dbl(arg(a, 2)), dbl(arg(a, 3)), dbl(arg(a, 4)));
				case "scroll" -> mc.mouseScroll(dbl(arg(a, 1)), dbl(arg(a, 2)), dbl(arg(a, 3)));
				case "key" -> mc.keyPress(key(arg(a, 1)));
				case "release" -> mc.keyRelease(key(arg(a, 1)));
				case "screen" -> screen();
				case "render" -> {
					if (a.length > 1) mc.mouseMove(dbl(arg(a, 1)), dbl(arg(a, 2)));
					mc.renderFrame(true);
				}
				case "close" -> open().onClose();
				default -> { // inventory
					if (mc.player == null || !mc.player.isCreative()) throw new Usage("inventory opens in creative mode only");
					mc.setScreen(new CreativeModeInventoryScreen(mc.player, mc.player.connection.enabledFeatures(), true));
				}
			}
		}

		private Screen open() {
			if (mc.screen == null) throw new Usage("no screen is open");
			return mc.screen;
		}

		private List<AbstractWidget> widgets() {
			return open().children().stream().filter(c -> c instanceof AbstractWidget).map(c -> (AbstractWidget) c).toList();
		}

		private void screen() {
			if (mc.screen == null) {
				HostConsole.println("[screen] none");
				return;
			}
			String name = mc.screen.getClass().getSimpleName();
			HostConsole.println("[screen] " + (name.isEmpty() ? mc.screen.getClass().getName() : name) + " \"" + mc.screen.getTitle().getString() + "\"");
			for (AbstractWidget w : widgets())
				HostConsole.println("[widget] \"" + w.getMessage().getString() + "\" at " + w.getX() + "," + w.getY() + " size " + w.getWidth() + "x"
						+ w.getHeight() + (w.active ? " active" : " inactive") + (w.visible ? " visible" : " hidden"));
			if (!(mc.screen instanceof AbstractContainerScreen<?> container)) return;
			AbstractContainerMenu menu = container.getMenu();
			HostConsole.println("[menu] " + menu.getClass().getSimpleName() + " #" + menu.containerId
					+ (menu instanceof CreativeModeInventoryScreen.ItemPickerMenu picker ? ", " + picker.items.size() + " items listed" : ""));
			// With the screen position of each slot's top left corner (render <x> <y> within 16 pixels of it hovers it).
			printSlots(menu, "[slot] ", slot -> " at " + (container.getGuiLeft() + slot.x) + "," + (container.getGuiTop() + slot.y));
		}

		private void press(String text) {
			List<AbstractWidget> shown = widgets().stream().filter(w -> w.visible).toList();
			String lower = text.toLowerCase(Locale.ROOT);
			AbstractWidget w = shown.stream().filter(x -> x.getMessage().getString().equalsIgnoreCase(text)).findFirst()
					.or(() -> shown.stream().filter(x -> x.getMessage().getString().toLowerCase(Locale.ROOT).contains(lower)).findFirst())
					.orElseThrow(() -> new Usage("no button \"" + text + "\" on this screen"));
			mc.mouseClick(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
		}
	}
}
