/*
 * Wraps a launcher that executes console lines and prints its output into an in-memory UTF-8
 * stream. Each read returns only the lines printed since the previous read, tracked by a character
 * offset.
 */
package ru.fenlatia;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.Launcher;

/** Drives the stand-in host as its launcher does: console lines in, printed lines out. */
final class Console {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Launcher launcher;
    /**
     * Number of characters of output already handed out. Later reads start after this offset.
     */
    private int read;

    private Console(Path world) {
        launcher = Launcher.start(world, new PrintStream(output, true, StandardCharsets.UTF_8));
        // Discards the startup output, so that the first run call returns only what its own lines
        // printed.
        lines();
    }

    static Console start(Path world) {
        return new Console(world);
    }

    /** Runs the lines and returns what they printed. */
    List<String> run(String... lines) {
        for (String line : lines) {
            launcher.execute(line);
        }
        return lines();
    }

    MinecraftServer server() {
        return launcher.server();
    }

    private List<String> lines() {
        String all = output.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        // "".split("\n") yields one empty string, so empty output is returned as an empty list
        // instead.
        return fresh.isEmpty() ? List.of() : Arrays.asList(fresh.split("\n"));
    }
}
