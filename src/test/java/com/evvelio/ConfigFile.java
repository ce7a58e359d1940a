package com.evvelio;

import com.evvelio.core.SlotsConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

/** The run folder's config file, edited by hand and read again the way the host reads it at boot. */
final class ConfigFile {
    private ConfigFile() {
    }

    static Path path(Path runDir) {
        return runDir.resolve("config").resolve("slots-common.toml");
    }

    static String read(Path runDir) {
        try {
            return Files.readString(path(runDir));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sets {@code key = value} lines (values in TOML) in the file, then loads it. */
    static void set(Path runDir, String... keyValues) {
        String text = read(runDir);
        for (int i = 0; i < keyValues.length; i += 2)
            text = text.replaceAll("(?m)^" + keyValues[i] + " = .*$", Matcher.quoteReplacement(keyValues[i] + " = " + keyValues[i + 1]));
        write(runDir, text);
    }

    /** Writes the whole file, then loads it: the spec reads it and the mod hears ModConfigEvent.Loading. */
    static void write(Path runDir, String text) {
        try {
            Files.writeString(path(runDir), text);
            SlotsConfig.SPEC.load(path(runDir));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModLoader.postEvent(new ModConfigEvent.Loading(new ModConfig(ModConfig.Type.COMMON, SlotsConfig.SPEC, new ModContainer(Slots.MOD_ID))));
    }
}
