// Stand-in for Minecraft's Language: the en_us translations of every namespace found on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Language {
	private static Language instance;

	private final Map<String, String> table;

	private Language(Map<String, String> table) {
		this.table = table;
	}

	public static synchronized Language getInstance() {
		if (instance == null) instance = new Language(load());
		return instance;
	}

	public boolean has(String key) {
		return table.containsKey(key);
	}

	/** The translation; a missing item.minecraft.x / block.minecraft.x key gives "X" in Title Case, else the key. */
	public String getOrDefault(String key) {
		String value = table.get(key);
		if (value != null) return value;
		for (String prefix : new String[] {"item.minecraft.", "block.minecraft."}) {
			String path = key.startsWith(prefix) ? key.substring(prefix.length()) : null;
			if (path != null && !path.isEmpty() && path.indexOf('.') < 0) return titleCase(path);
		}
		return key;
	}

	/**
	 * For example, diamond_sword gives Diamond Sword, and the empty word between doubled
	 * underscores is dropped, so a__b gives A B; the game would answer the key itself.
	 */
	private static String titleCase(String path) {
		StringBuilder out = new StringBuilder();
		for (String word : path.split("_")) {
			if (word.isEmpty()) continue;
			if (out.length() > 0) out.append(' ');
			out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return out.toString();
	}

	private static Map<String, String> load() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) loader = Language.class.getClassLoader();
		Map<String, String> table = new HashMap<>();
		try {
			for (String namespace : namespaces(loader)) {
				for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
					try (InputStream in = url.openStream()) {
						JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
						for (Map.Entry<String, JsonElement> e : json.entrySet()) {
							// Each value is kept exactly as written, and values that are not
							// primitives are skipped; the game rewrites %d and %f style codes to
							// %s when it loads.
							if (e.getValue().isJsonPrimitive()) table.put(e.getKey(), e.getValue().getAsString());
						}
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return table;
	}

	// Every folder under assets/ in each class path root (directory or jar), plus minecraft and slots.
	private static Set<String> namespaces(ClassLoader loader) throws IOException {
		Set<String> names = new TreeSet<>();
		names.add("minecraft");
		names.add("slots");
		for (URL root : Collections.list(loader.getResources("assets"))) {
			if (root.getProtocol().equals("file")) {
				try (Stream<Path> dirs = Files.list(Paths.get(root.toURI()))) {
					dirs.filter(Files::isDirectory).forEach(d -> names.add(d.getFileName().toString()));
				} catch (URISyntaxException e) {
					// not a plain folder: skip it
				}
			} else if (root.getProtocol().equals("jar") && root.openConnection() instanceof JarURLConnection jar) {
				jar.getJarFile().stream().map(e -> e.getName()).filter(n -> n.startsWith("assets/"))
						.map(n -> n.substring(7)).filter(n -> n.indexOf('/') > 0)
						.forEach(n -> names.add(n.substring(0, n.indexOf('/'))));
			}
		}
		return names;
	}
}
