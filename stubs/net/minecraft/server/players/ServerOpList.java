// Stand-in for Minecraft's ServerOpList: the names of the server operators.
package net.minecraft.server.players;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ServerOpList {
    private final Set<String> names = new LinkedHashSet<>();

    public void add(String name) {
        names.add(name);
    }

    public boolean contains(String name) {
        return names.contains(name);
    }

    public String[] getUserList() {
        return names.toArray(String[]::new);
    }
}
