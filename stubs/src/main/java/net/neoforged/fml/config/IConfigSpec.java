// Stand-in for FML's IConfigSpec: what a mod hands to registerConfig.
package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.file.Path;

public interface IConfigSpec {
	/** Host: reads the file into the spec's values, writing defaults for what is missing or invalid. */
	void load(Path file) throws IOException;
}
