// Stand-in for brigadier's CommandSyntaxException: a command error with the input and cursor it refers to.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = null;
        this.cursor = -1;
    }

    // The reader's text and cursor become the error's context.
    public CommandSyntaxException(String message, StringReader context) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = context.getString();
        this.cursor = context.getCursor();
    }

    // The message with " at position N: ...text<--[HERE]" when the input is known.
    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? rawMessage : rawMessage + " at position " + cursor + ": " + context;
    }

    // Up to 10 characters before the cursor, "..." in front when cut, then "<--[HERE]"; null without input.
    private String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int end = Math.min(input.length(), cursor);
        return (end > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, end - CONTEXT_AMOUNT), end) + "<--[HERE]";
    }
}
