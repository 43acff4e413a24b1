/*
 * Checks that item prices reach the client in two ways: as an extra tooltip line under each priced
 * item, and as labels drawn over slots on the inventory screen, followed by a heading and the
 * inventory total. The console joins Alice, gives her items and reads the tooltip lines back. It
 * then renders the open screen into a GuiGraphics subclass that records every string drawn and
 * where the "80" label lands. Last, that position is compared with the stick slot's 16 by 16
 * square.
 */
package ru.fenlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientPricesTest {
    @TempDir
    Path world;

    @Test
    void tooltipsAndInventoryScreenShowPrices() {
        Console console = Console.start(world);
        // Three tooltips yield five lines. The spur stack shows its name but no price line, while
        // the stick and the sword each add a coloured price line.
        console.run("join Alice", "give Alice stick 16", "give Alice diamond_sword 1 enchanted", "give Alice numismatics:spur 9");
        assertEquals(List.of("[tooltip] Stick", "[tooltip] 80 spurs (dark_green)", "[tooltip] Diamond Sword",
                "[tooltip] 6000 spurs (gold)", "[tooltip] Spur"),
                console.run("Alice tooltip 0", "Alice tooltip 1", "Alice tooltip 2"));

        console.run("Alice inventory");
        Minecraft client = console.server().getPlayerList().getPlayerByName("Alice").client;
        List<String> drawn = new ArrayList<>();
        // Holds the screen x and y of the "80" label. It is an array so that the anonymous
        // subclass below can write into it.
        float[] stickLabel = new float[2];
        GuiGraphics graphics = new GuiGraphics(480, 270) {
            @Override
            public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
                drawn.add(text.getString());
                if (text.getString().equals("80")) {
                    // The position is read through pose() so that it can be compared with screen
                    // coordinates of the slot further down.
                    stickLabel[0] = pose().screenX(x);
                    stickLabel[1] = pose().screenY(y);
                }
                // Calling super keeps the normal drawing and return value, so recording does not
                // change what the screen does.
                return super.drawString(font, text, x, y, color, shadow);
            }
        };
        client.screen.render(graphics, 0, 0, 0);
        // 6080 is 80 for the stick stack plus 6000 for the sword. The nine spurs add nothing to
        // the value.
        long total = DebtCollection.evaluateInventory(client.player.getInventory());
        assertEquals(6080, total);
        // Only the last four strings are checked: the two slot labels, then the heading, then the
        // total, in that order.
        assertEquals(List.of("80", "6000", "Inventory value", total + " spurs"), drawn.subList(drawn.size() - 4, drawn.size()));
        // The stick's price is drawn over its own slot
        InventoryScreen screen = (InventoryScreen) client.screen;
        // The stick is found by its count. 16 is unique here, since the sword stack holds 1 and
        // the spurs 9.
        Slot stick = screen.getMenu().slots.stream().filter(slot -> slot.getItem().getCount() == 16).findFirst().orElseThrow();
        // Slot coordinates are relative to the GUI origin, so guiLeft and guiTop are added to get
        // screen positions.
        float slotX = stick.x + screen.getGuiLeft();
        float slotY = stick.y + screen.getGuiTop();
        assertTrue(stickLabel[0] >= slotX && stickLabel[0] < slotX + 16 && stickLabel[1] >= slotY && stickLabel[1] < slotY + 16,
                stickLabel[0] + "," + stickLabel[1]);
    }
}
