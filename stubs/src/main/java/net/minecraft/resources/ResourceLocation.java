// Stand-in for Minecraft's ResourceLocation: a "namespace:path" id.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
	private final String namespace;
	private final String path;

	private ResourceLocation(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
		if (!valid(namespace, false) || !valid(path, true)) {
			// Throws IllegalArgumentException, where Minecraft throws ResourceLocationException.
			throw new IllegalArgumentException("Bad resource location: " + namespace + ":" + path);
		}
		return new ResourceLocation(namespace, path);
	}

	public static ResourceLocation withDefaultNamespace(String path) {
		return fromNamespaceAndPath("minecraft", path);
	}

	/** "ns:path", or "path" in the minecraft namespace; throws when the text isn't a valid id. */
	public static ResourceLocation parse(String text) {
		int colon = text.indexOf(':');
		return colon < 0 ? withDefaultNamespace(text)
				: fromNamespaceAndPath(colon == 0 ? "minecraft" : text.substring(0, colon), text.substring(colon + 1));
	}

	public static ResourceLocation tryParse(String text) {
		try {
			return parse(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean valid(String s, boolean path) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/';
			if (!ok) return false;
		}
		return true;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPath() {
		return path;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
	}

	@Override
	public int hashCode() {
		return 31 * namespace.hashCode() + path.hashCode();
	}

	@Override
	public int compareTo(ResourceLocation o) {
		int c = namespace.compareTo(o.namespace);
		return c != 0 ? c : path.compareTo(o.path);
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
