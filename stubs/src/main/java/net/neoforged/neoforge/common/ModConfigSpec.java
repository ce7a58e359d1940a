// Stand-in for NeoForge's ModConfigSpec: a mod's config values with defaults, ranges and comments, read from a TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
	private final List<ConfigValue<?>> values;

	private ModConfigSpec(List<ConfigValue<?>> values) {
		this.values = List.copyOf(values);
	}

	/** Host: sets every value from the file; a missing or invalid entry takes its default and the file is rewritten with comments. */
	@Override
	public void load(Path file) throws IOException {
		CommentedConfig read = Files.exists(file) ? TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR) : null;
		CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
		boolean rewrite = read == null;
		for (ConfigValue<?> value : values) {
			if (!value.read(read == null ? null : read.get(value.path))) rewrite = true;
			out.set(value.path, value.get());
			out.setComment(value.path, value.comment);
		}
		if (rewrite) {
			Files.createDirectories(file.toAbsolutePath().getParent());
			TomlFormat.instance().createWriter().write(out, file, WritingMode.REPLACE);
		}
	}

	public static class Builder {
		private final List<ConfigValue<?>> values = new ArrayList<>();
		private final List<String> path = new ArrayList<>();
		private String comment = "";

		public Builder comment(String comment) {
			this.comment = comment;
			return this;
		}

		public Builder push(String name) {
			path.add(name);
			return this;
		}

		public Builder pop() {
			path.remove(path.size() - 1);
			return this;
		}

		public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
			return add(new DoubleValue(path(name), takeComment(" Range: " + min + " ~ " + max), defaultValue,
					raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null));
		}

		public IntValue defineInRange(String name, int defaultValue, int min, int max) {
			return add(new IntValue(path(name), takeComment(" Range: " + min + " ~ " + max), defaultValue,
					raw -> (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max
							? ((Number) raw).intValue() : null));
		}

		public BooleanValue define(String name, boolean defaultValue) {
			return add(new BooleanValue(path(name), takeComment(""), defaultValue, raw -> raw instanceof Boolean b ? b : null));
		}

		@SuppressWarnings("unchecked")
		public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Supplier<T> newElementSupplier,
				Predicate<Object> elementValidator) {
			return add(new ConfigValue<List<? extends T>>(path(name), takeComment(""), defaultValue,
					raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator) ? (List<? extends T>) List.copyOf(list) : null));
		}

		public ModConfigSpec build() {
			return new ModConfigSpec(values);
		}

		private <V extends ConfigValue<?>> V add(V value) {
			values.add(value);
			return value;
		}

		private List<String> path(String name) {
			List<String> full = new ArrayList<>(path);
			full.addAll(List.of(name.split("\\.")));
			return full;
		}

		private String takeComment(String extra) {
			String text = (" " + comment.replace("\n", "\n ") + (extra.isEmpty() ? "" : "\n" + extra)).stripTrailing();
			comment = "";
			return text;
		}
	}

	public static class ConfigValue<T> implements Supplier<T> {
		private final List<String> path;
		private final String comment;
		private final T defaultValue;
		private final Function<Object, T> reader;
		private T value;

		ConfigValue(List<String> path, String comment, T defaultValue, Function<Object, T> reader) {
			this.path = path;
			this.comment = comment;
			this.defaultValue = defaultValue;
			this.reader = reader;
			this.value = defaultValue;
		}

		/** Takes the file's value when valid, else the default; says whether it was valid. */
		boolean read(Object raw) {
			T read = raw == null ? null : reader.apply(raw);
			value = read == null ? defaultValue : read;
			return read != null;
		}

		/**
		 * Before load this gives the default, while NeoForge throws IllegalStateException when a
		 * value is read before its config is loaded.
		 */
		@Override
		public T get() {
			return value;
		}
	}

	public static class IntValue extends ConfigValue<Integer> {
		IntValue(List<String> path, String comment, Integer defaultValue, Function<Object, Integer> reader) {
			super(path, comment, defaultValue, reader);
		}
	}

	public static class DoubleValue extends ConfigValue<Double> {
		DoubleValue(List<String> path, String comment, Double defaultValue, Function<Object, Double> reader) {
			super(path, comment, defaultValue, reader);
		}
	}

	public static class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(List<String> path, String comment, Boolean defaultValue, Function<Object, Boolean> reader) {
			super(path, comment, defaultValue, reader);
		}
	}
}
