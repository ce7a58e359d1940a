// Stand-in host: the launcher's entry point; loads the game through a class loader that runs the Mixin library, then feeds typed commands to GameHost.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

public final class StandInLauncher {
	private static final String[] GAME = {"com.evvelio.", "net.minecraft.", "com.mojang.", "net.neoforged.fml.", "net.neoforged.neoforge.", "net.neoforged.api."};
	private static GameLoader loader;
	private static IMixinTransformerFactory factory;
	private static IConsumer<MixinEnvironment.Phase> phases;

	private StandInLauncher() {
	}

	public static void main(String[] args) throws Exception {
		boolean dedicated = false;
		Path run = Path.of("run");
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--server")) dedicated = true;
			else if (args[i].equals("--run") && i + 1 < args.length) run = Path.of(args[++i]);
			else {
				HostConsole.println("usage: StandInLauncher [--server] [--run DIR]");
				System.exit(2);
			}
		}
		loader = new GameLoader(StandInLauncher.class.getClassLoader());
		Thread.currentThread().setContextClassLoader(loader);
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(dedicated ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
		// The mixin configs each mod names in its META-INF/neoforge.mods.toml ([[mixins]] config = "...").
		for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
			List<UnmodifiableConfig> mixins = TomlFormat.instance().createParser().parse(url).getOrElse("mixins", List.of());
			for (UnmodifiableConfig mixin : mixins) Mixins.addConfiguration(mixin.get("config"));
		}
		phases.accept(MixinEnvironment.Phase.DEFAULT);
		loader.transformer = factory.createTransformer();

		Class<?> host = loader.loadClass("net.neoforged.fml.loading.GameHost");
		Method command = host.getMethod("command", String.class), running = host.getMethod("running"), stop = host.getMethod("stop");
		try {
			Object game = host.getMethod("start", Path.class, boolean.class).invoke(null, run, dedicated);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((boolean) running.invoke(game) && (line = in.readLine()) != null) command.invoke(game, line);
			if (System.getProperty("slots.devshots") != null)
				for (int i = 0; i < 4000 && (boolean) running.invoke(game); i++) command.invoke(game, "tick");
			stop.invoke(game);
		} catch (InvocationTargetException e) {
			StringWriter trace = new StringWriter();
			e.getCause().printStackTrace(new PrintWriter(trace));
			HostConsole.println(trace.toString().stripTrailing());
			System.exit(1);
		}
		System.exit(0);
	}

	/** Defines the game's classes itself, passing their bytes through the Mixin transformer; all else goes to the parent. */
	static final class GameLoader extends ClassLoader {
		IMixinTransformer transformer;

		GameLoader(ClassLoader parent) {
			super("game", parent);
		}

		static boolean isGame(String name) {
			// StandInLauncher and its nested classes, such as Service and Properties, stay with
			// the parent loader, so they share one set of the static fields that main and Mixin
			// both use.
			if (name.startsWith(StandInLauncher.class.getName())) return false;
			for (String prefix : GAME) if (name.startsWith(prefix)) return true;
			return false;
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Unlike the parent-first delegation of java.lang.ClassLoader, a game class is never
			// asked of the parent: its bytes are read from the parent's resources and defined
			// here, so the class belongs to this loader.
			if (!isGame(name)) return super.loadClass(name, resolve);
			synchronized (getClassLoadingLock(name)) {
				Class<?> c = findLoadedClass(name);
				if (c == null) {
					byte[] bytes = bytes(name);
					if (bytes == null) throw new ClassNotFoundException(name);
					// The transformer stays null until main sets it after the DEFAULT phase, so
					// any game class loaded before then is defined without mixins applied.
					if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
					c = defineClass(name, bytes, 0, bytes.length);
				}
				if (resolve) resolveClass(c);
				return c;
			}
		}

		byte[] bytes(String name) {
			try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
				return in == null ? null : in.readAllBytes();
			} catch (IOException e) {
				return null;
			}
		}
	}

	/** The smallest Mixin service: classes come from the game loader, bytes from the class path. */
	@SuppressWarnings("deprecation")
	public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
		@Override
		public String getName() {
			return "StandIn";
		}

		@Override
		public boolean isValid() {
			return loader != null;
		}

		@Override
		public void offer(IMixinInternal internal) {
			if (internal instanceof IMixinTransformerFactory f) factory = f;
			super.offer(internal);
		}

		@Override
		public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
			super.wire(phase, phaseConsumer);
			phases = phaseConsumer;
		}

		@Override
		public IClassProvider getClassProvider() {
			return this;
		}

		@Override
		public IClassBytecodeProvider getBytecodeProvider() {
			return this;
		}

		@Override
		public ITransformerProvider getTransformerProvider() {
			return null;
		}

		@Override
		public IClassTracker getClassTracker() {
			return null;
		}

		@Override
		public IMixinAuditTrail getAuditTrail() {
			return null;
		}

		@Override
		public Collection<String> getPlatformAgents() {
			return List.of();
		}

		@Override
		public IContainerHandle getPrimaryContainer() {
			return new ContainerHandleVirtual(getName());
		}

		@Override
		public InputStream getResourceAsStream(String name) {
			return loader.getResourceAsStream(name);
		}

		@Override
		public URL[] getClassPath() {
			return new URL[0];
		}

		@Override
		public Class<?> findClass(String name) throws ClassNotFoundException {
			return Class.forName(name, true, loader);
		}

		@Override
		public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
			return Class.forName(name, initialize, loader);
		}

		@Override
		public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
			return Class.forName(name, initialize, StandInLauncher.class.getClassLoader());
		}

		@Override
		public ClassNode getClassNode(String name) throws ClassNotFoundException {
			return getClassNode(name, true, 0);
		}

		@Override
		public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException {
			return getClassNode(name, runTransformers, 0);
		}

		@Override
		public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
			byte[] bytes = loader.bytes(name.replace('/', '.'));
			if (bytes == null) throw new ClassNotFoundException(name);
			ClassNode node = new ClassNode();
			new ClassReader(bytes).accept(node, readerFlags);
			return node;
		}
	}

	/** Mixin's global properties, kept in a map. */
	public static final class Properties implements IGlobalPropertyService {
		private record Key(String name) implements IPropertyKey {
		}

		private final Map<IPropertyKey, Object> values = new HashMap<>();

		@Override
		public IPropertyKey resolveKey(String name) {
			return new Key(name);
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getProperty(IPropertyKey key) {
			return (T) values.get(key);
		}

		@Override
		public void setProperty(IPropertyKey key, Object value) {
			values.put(key, value);
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getProperty(IPropertyKey key, T defaultValue) {
			return (T) values.getOrDefault(key, defaultValue);
		}

		@Override
		public String getPropertyString(IPropertyKey key, String defaultValue) {
			Object value = values.get(key);
			return value == null ? defaultValue : value.toString();
		}
	}
}
