// Stand-in host's console: every line the launcher shows a person (chat, screens, sounds, payloads)
// goes through here, so a test can read the same lines.
package net.neoforged.fml.loading;

import java.util.function.Consumer;

public final class HostConsole {
	public static Consumer<String> listener = line -> {};

	private HostConsole() {
	}

	public static synchronized void println(String line) {
		System.out.println(line);
		System.out.flush();
		listener.accept(line);
	}
}
