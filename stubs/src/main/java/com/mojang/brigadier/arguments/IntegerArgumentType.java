// Stand-in for brigadier's IntegerArgumentType: a whole number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
	private final int min;
	private final int max;

	private IntegerArgumentType(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public static IntegerArgumentType integer(int min) {
		return integer(min, Integer.MAX_VALUE);
	}

	public static IntegerArgumentType integer(int min, int max) {
		return new IntegerArgumentType(min, max);
	}

	public static int getInteger(CommandContext<?> context, String name) {
		return context.getArgument(name, Integer.class);
	}

	/**
	 * Parses the whole word as given; brigadier's parse instead reads a number from a
	 * StringReader, leaving any following text unread.
	 */
	@Override
	public Integer parse(String word) throws CommandSyntaxException {
		int value;
		try {
			value = Integer.parseInt(word);
		} catch (NumberFormatException e) {
			throw new CommandSyntaxException("Expected a whole number, found '" + word + "'");
		}
		if (value < min) throw new CommandSyntaxException("The number must be at least " + min + ", found " + value);
		if (value > max) throw new CommandSyntaxException("The number must be at most " + max + ", found " + value);
		return value;
	}
}
