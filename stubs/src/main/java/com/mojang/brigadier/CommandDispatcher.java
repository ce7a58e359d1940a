// Stand-in for brigadier's CommandDispatcher: holds the command tree and runs typed commands.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
	private final RootCommandNode<S> root = new RootCommandNode<>();

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	/** Splits the input on spaces, walks the tree word by word (literals first) and runs the last node's command. */
	public int execute(String input, S source) throws CommandSyntaxException {
		String text = input.trim();
		// Splitting on spaces limits every argument to one word. Brigadier's own parser reads from
		// a StringReader, so quoted or greedy multi-word arguments work there but not in this
		// stub.
		String[] words = text.isEmpty() ? new String[0] : text.split(" +");
		Map<String, Object> arguments = new HashMap<>();
		CommandNode<S> node = root;
		for (String word : words) {
			CommandNode<S> next = node.getChild(word);
			if (!(next instanceof LiteralCommandNode)) next = null;
			CommandSyntaxException failure = null;
			for (CommandNode<S> child : node.getChildren()) {
				if (next != null) break;
				if (child instanceof ArgumentCommandNode<S, ?> argument) {
					try {
						arguments.put(argument.getName(), argument.getType().parse(word));
						next = argument;
					} catch (CommandSyntaxException e) {
						if (failure == null) failure = e;
					}
				}
			}
			if (next == null) throw failure != null ? failure : unknown();
			node = next;
		}
		if (node == root || node.getCommand() == null) throw unknown();
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}

	private static CommandSyntaxException unknown() {
		return new CommandSyntaxException("Unknown or incomplete command");
	}
}
