// Stand-in for Minecraft's Language: en_us translations of the loaded mods, with the game's %s / %1$s formatting.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    public void load(String namespace) {
        var stream = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json");
        if (stream == null) {
            return;
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                    .forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read language file of " + namespace, exception);
        }
    }

    public String format(String key, Object[] args) {
        // A missing key of the item, block or container form gets a name built from its last
        // segment here, so "container.chest" reads "Chest"; Minecraft takes those names from its
        // own language file and shows the bare key for any key it lacks.
        String pattern = entries.getOrDefault(key, key.matches("(item|block|container)\\.[a-z0-9_.]+") ? displayName(key) : key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(++i);
            if (d == '%') {
                out.append('%');
            } else if (d == 's') {
                out.append(argument(args, next++));
            } else if (Character.isDigit(d) && pattern.indexOf("$s", i) > i) {
                int end = pattern.indexOf("$s", i);
                out.append(argument(args, Integer.parseInt(pattern.substring(i, end)) - 1));
                i = end + 1;
            } else {
                out.append('%').append(d);
            }
        }
        return out.toString();
    }

    // Names of the host's own items and blocks, which have no language file: "item.minecraft.diamond_sword" reads "Diamond Sword"
    private static String displayName(String key) {
        StringBuilder name = new StringBuilder();
        for (String word : key.substring(key.lastIndexOf('.') + 1).split("_")) {
            name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    private static String argument(Object[] args, int index) {
        if (index < 0 || index >= args.length) {
            return "";
        }
        return args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
    }
}
