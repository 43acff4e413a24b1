// Stand-in for Create Numismatics' mod class: holds the global bank.
package dev.ithundxr.createnumismatics;

import dev.ithundxr.createnumismatics.content.backend.GlobalBankManager;

public final class Numismatics {
    public static final GlobalBankManager BANK = new GlobalBankManager();

    private Numismatics() {
    }
}
