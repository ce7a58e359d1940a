// Stand-in for Minecraft's RecipeManager: the recipes by id, read once from data/<namespace>/recipe/ on the class path (shaped, shapeless, smelting and smoking; other kinds are skipped).
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.GameHost;

public class RecipeManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
	/**
	 * One static map shared by every instance, filled on first use and never reloaded, unlike
	 * Minecraft, whose manager takes its recipes anew on each data reload.
	 */
	private static Map<ResourceLocation, RecipeHolder<?>> loaded;

	public Collection<RecipeHolder<?>> getRecipes() {
		return recipes().values();
	}

	public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
		return Optional.ofNullable(recipes().get(id));
	}

	private static synchronized Map<ResourceLocation, RecipeHolder<?>> recipes() {
		if (loaded != null) return loaded;
		Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();
		try {
			for (URL url : Collections.list(RecipeManager.class.getClassLoader().getResources("data")))
				try (Stream<Path> namespaces = Files.list(GameHost.resourcePath(url))) {
					for (Path namespace : namespaces.toList()) read(namespace.getFileName().toString().replace("/", ""), namespace.resolve("recipe"), byId);
				}
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the recipes", e);
		}
		loaded = Collections.unmodifiableMap(byId);
		LOGGER.info("Loaded {} recipes: {}", loaded.size(), loaded.keySet());
		return loaded;
	}

	private static void read(String namespace, Path dir, Map<ResourceLocation, RecipeHolder<?>> byId) throws IOException {
		if (!Files.isDirectory(dir)) return;
		try (Stream<Path> files = Files.walk(dir)) {
			for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
				String path = dir.relativize(file).toString().replace('\\', '/');
				ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path.substring(0, path.length() - 5));
				Recipe<?> recipe = parse(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
				if (recipe != null) byId.put(id, new RecipeHolder<>(id, recipe));
			}
		}
	}

	private static Recipe<?> parse(JsonObject json) {
		JsonObject out = json.getAsJsonObject("result");
		ItemStack result = new ItemStack(item(out.get("id").getAsString()), out.has("count") ? out.get("count").getAsInt() : 1);
		return switch (json.get("type").getAsString()) {
			case "minecraft:crafting_shaped" -> {
				List<String> pattern = json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList();
				// Short rows are padded with empty slots and blank edge rows or columns are kept,
				// unlike Minecraft, which rejects rows of unequal width and trims blank edges.
				int width = pattern.stream().mapToInt(String::length).max().orElse(0);
				NonNullList<Ingredient> ingredients = NonNullList.withSize(width * pattern.size(), Ingredient.EMPTY);
				for (int row = 0; row < pattern.size(); row++)
					for (int col = 0; col < pattern.get(row).length(); col++) {
						char c = pattern.get(row).charAt(col);
						// A symbol absent from the key fails here with a NullPointerException, and
						// an unused key entry is not rejected as Minecraft rejects it.
						if (c != ' ') ingredients.set(row * width + col, ingredient(json.getAsJsonObject("key").get(String.valueOf(c))));
					}
				yield new ShapedRecipe(width, pattern.size(), ingredients, result);
			}
			case "minecraft:crafting_shapeless" -> {
				NonNullList<Ingredient> ingredients = NonNullList.create();
				for (JsonElement e : json.getAsJsonArray("ingredients")) ingredients.add(ingredient(e));
				yield new ShapelessRecipe(ingredients, result);
			}
			case "minecraft:smelting" -> new SmeltingRecipe(ingredient(json.get("ingredient")), result, cookingTime(json, 200));
			case "minecraft:smoking" -> new SmokingRecipe(ingredient(json.get("ingredient")), result, cookingTime(json, 100));
			default -> null;
		};
	}

	/** {"item": id}, {"tag": id} (the tag's items) or a list of either: every item the slot takes. */
	private static Ingredient ingredient(JsonElement json) {
		List<Item> items = new ArrayList<>();
		for (JsonElement choice : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)) {
			JsonObject c = choice.getAsJsonObject();
			if (!c.has("tag")) items.add(item(c.get("item").getAsString()));
			else for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM, ResourceLocation.parse(c.get("tag").getAsString()))))
				items.add(h.value());
		}
		return Ingredient.of(items.toArray(Item[]::new));
	}

	private static Item item(String id) {
		return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
	}

	private static int cookingTime(JsonObject json, int fallback) {
		return json.has("cookingtime") ? json.get("cookingtime").getAsInt() : fallback;
	}
}
