// Stand-in for brigadier's CommandDispatcher: holds the command tree, parses a line against it and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType("Unknown command");
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType("Incorrect argument for command");
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            new SimpleCommandExceptionType("Expected whitespace to end one argument, but found trailing data");

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Builders are simply appended, so registering one literal twice leaves two separate roots,
     * unlike brigadier, which merges them into one node and returns it.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    // Runs one line (without the leading '/'); parse errors and errors thrown by the command propagate.
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(roots, new StringReader(input), source, new LinkedHashMap<>(), null, 0);
        if (parse.reader.canRead()) {
            if (parse.errors.size() == 1) {
                throw parse.errors.get(0);
            }
            throw (parse.nodes == 0 ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(parse.reader);
        }
        if (parse.command == null) {
            throw UNKNOWN_COMMAND.createWithContext(parse.reader);
        }
        // Only the command of the deepest matched node runs, and redirects, forks and result
        // consumers are not handled here, unlike brigadier's dispatcher, which supports them.
        return parse.command.run(new CommandContext<>(source, parse.args));
    }

    private Parse<S> parse(List<ArgumentBuilder<S, ?>> children, StringReader original, S source,
                           Map<String, Object> args, Command<S> command, int nodes) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (ArgumentBuilder<S, ?> child : relevant(children, original)) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            StringReader reader = new StringReader(original);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    childArgs.put(argument.getName(), argument.getType().parse(reader));
                } else {
                    reader.setCursor(reader.getCursor() + ((LiteralArgumentBuilder<?>) child).getLiteral().length());
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> candidate;
            if (reader.canRead(2)) {
                reader.skip();
                candidate = parse(child.getArguments(), reader, source, childArgs, child.getCommand(), nodes + 1);
            } else {
                candidate = new Parse<>(childArgs, child.getCommand(), nodes + 1, reader, List.of());
            }
            if (best == null || better(candidate, best)) {
                best = candidate;
            }
        }
        return best != null ? best : new Parse<>(args, command, nodes, original, errors);
    }

    // A literal equal to the next word is the only candidate; otherwise every argument child is tried in order.
    private List<ArgumentBuilder<S, ?>> relevant(List<ArgumentBuilder<S, ?>> children, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().equals(word)) {
                    return List.of(child);
                }
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    // A parse that used the whole line beats one that did not; then one without errors wins; else the first stays.
    private static boolean better(Parse<?> a, Parse<?> b) {
        if (a.reader.canRead() != b.reader.canRead()) {
            return !a.reader.canRead();
        }
        return a.errors.isEmpty() && !b.errors.isEmpty();
    }

    private record Parse<S>(Map<String, Object> args, Command<S> command, int nodes, StringReader reader,
                            List<CommandSyntaxException> errors) {
    }
}
