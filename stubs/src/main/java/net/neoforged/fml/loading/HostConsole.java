// Stand-in host's console: every line the launcher shows a person (chat, screens, sounds, payloads)
// goes through here, so a test can read the same lines.
package net.neoforged.fml.loading;

import java.io.PrintStream;
import java.util.function.Consumer;

public final class HostConsole {
	private static PrintStream out = System.out;
	public static Consumer<String> listener = line -> {};

	private HostConsole() {
	}

	public static void setOut(PrintStream stream) {
		out = stream;
	}

	public static synchronized void println(String line) {
		out.println(line);
		out.flush();
		listener.accept(line);
	}
}
