// Stand-in for Minecraft's TranslatableContents: a language key with format arguments.
package net.minecraft.network.chat.contents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
	private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

	private final String key;
	private final Object[] args;

	public TranslatableContents(String key, Object[] args) {
		this.key = key;
		this.args = args;
	}

	public Object[] getArgs() {
		return args;
	}

	/** The translation with %s, %1$s and %% filled in; a format it can't fill is shown as it is. */
	@Override
	public String resolve() {
		String format = Language.getInstance().getOrDefault(key);
		StringBuilder out = new StringBuilder();
		Matcher m = FORMAT.matcher(format);
		int next = 0;
		int end = 0;
		while (m.find()) {
			out.append(format, end, m.start());
			end = m.end();
			String type = m.group(2);
			if (type.equals("%") && m.group(1) == null) {
				out.append('%');
				continue;
			}
			if (!type.equals("s")) return format;
			int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
			if (index < 0 || index >= args.length) return format;
			Object arg = args[index];
			out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
		}
		return out.append(format.substring(end)).toString();
	}
}
