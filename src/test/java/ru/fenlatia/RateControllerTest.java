/*
 * Exercises the rate controller block and the per-minute rate history kept in MortgageRateData.
 * Each test writes a loans config, starts a Console server and places a controller at 0 64 0. The
 * helpers run console lines and then read the current rate or history, and graph returns the text
 * a display shows for that history. Redstone signals next to the controller move the rate toward a
 * target in bounded steps, and time jumps add history entries.
 */
package ru.fenlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RateControllerTest {
    @TempDir
    Path world;
    private Console console;

    private void start(String config) throws Exception {
        Files.createDirectories(world.resolve("serverconfig"));
        // The prefix puts every supplied key under the loans section, so callers pass bare key
        // lines.
        Files.writeString(world.resolve("serverconfig/mortgage-server.toml"), "[loans]\n" + config);
        console = Console.start(world);
        console.run("setblock 0 64 0 mortgage:rate_controller");
    }

    private int rate(String... lines) {
        console.run(lines);
        return MortgageRateData.get(console.server()).ratePercent();
    }

    private List<Integer> history(String... lines) {
        console.run(lines);
        return MortgageRateData.get(console.server()).rateHistory();
    }

    private List<String> graph(String display) {
        // The rate is 12 for ten minutes (12000 ticks at 1200 per minute), 100 for five and 41 for
        // six. skip(3) drops the three rate-change replies so only display lines remain, and each
        // line loses its first 10 characters.
        return console.run("/mortgage rate 12", "tick 20", "time add 12000", "tick 20", "/mortgage rate 100", "time add 6000",
                "tick 20", "/mortgage rate 41", "time add 7200", display).stream().skip(3).map(l -> l.substring(10)).toList();
    }

    @Test
    void displayShowsTheRateHistory() throws Exception {
        start("");
        assertEquals(List.of("Rate: 41%/day",
                "100|           ╱━━━━╲     ",
                " 71|           │    ╲     ",
                " 41|           ╱    │━━━━━",
                " 12|●━━━━━━━━━━│          ",
                "    ····················┃·"), graph("display 0 64 0 6 30"));
        // With a single row, only the 12 row is drawn, and its line runs the full width.
        assertEquals(List.of(" 12|●" + "━".repeat(21)), console.run("display 0 64 0 1 30").stream().map(l -> l.substring(10)).toList());
        // Rates recorded before the range was narrowed are drawn on its edge rows
        MortgageConfig.MAX_DAILY_RATE_PERCENT.set(50);
        assertEquals(List.of("Rate: 41%/day",
                "50|           ╱━━━━╲     ",
                "37|           │    │━━━━━",
                "25|           ╱          ",
                "12|●━━━━━━━━━━│          ",
                "   ····················┃·"), console.run("display 0 64 0 6 30").stream().map(l -> l.substring(10)).toList());
    }

    @Test
    void rateStepsUpToTheLimitAndRestartsWhenUnpowered() throws Exception {
        start("maxRateChangePerUpdate = 10\n");
        // The rate starts at 27 and is still unchanged 120 ticks after a full signal.
        assertEquals(27, rate("signal 1 64 0 15", "tick 120"));
        // The first update comes on tick 121 and moves the rate by the configured 10.
        assertEquals(37, rate("tick 1"));
        assertEquals(37, rate("tick 119"));
        // Updates come every 120 ticks, so the next step lands on tick 241; the weaker signal then
        // lowers the target.
        assertEquals(47, rate("tick 1", "signal 1 64 0 3"));
        assertEquals(37, rate("tick 120"));
        // The lower target is 30, reached in a step smaller than 10.
        assertEquals(30, rate("tick 120"));
        // While unpowered the rate holds. A new signal from the block below restarts the wait, so
        // 120 ticks are again not enough.
        assertEquals(30, rate("signal 1 64 0 0", "tick 300", "signal 0 63 0 15", "tick 120"));
        assertEquals(40, rate("tick 1"));
    }

    @Test
    void rateStaysWithinTheConfiguredBounds() throws Exception {
        start("dailyRatePercent = 80\nminDailyRatePercent = 20\nmaxDailyRatePercent = 50\nmaxRateChangePerUpdate = 10\n");
        // The configured 80 is clamped to the maximum of 50.
        assertEquals(50, rate());
        assertEquals(List.of("[console] The daily interest rate cannot exceed 50%.", "[console] Daily interest rate set to 20%."),
                console.run("/mortgage rate 60", "/mortgage rate 15"));
        assertEquals(36, rate("signal 1 64 0 8", "tick 481"));
        // One minute later a second history entry is written, and stop saves it before the restart
        // below.
        assertEquals(List.of(20, 36), history("time add 1200", "tick 20", "stop"));
        // Only the maximum is set now, lowered to 30.
        start("maxDailyRatePercent = 30\n");
        assertEquals(30, rate());
        // Stored history entries above the new maximum are read back as 30 as well.
        assertEquals(List.of(20, 30), history());
    }

    @Test
    void historyKeepsOneEntryPerMinuteUpTo3600() throws Exception {
        start("");
        // 1020 ticks is less than one 1200-tick minute, so only the initial entry exists.
        assertEquals(List.of(27), history("tick 20", "tick 1000"));
        // Adding 6000 ticks is five minutes, so five entries of 50 follow the 27.
        List<Integer> history = history("/mortgage rate 50", "time add 6000", "tick 20");
        assertEquals(List.of(27, 50, 50, 50, 50, 50), history);
        // 3597 more minutes bring the count to 3603, so the three oldest entries (27 and two 50s)
        // are dropped, leaving three 50s ahead of the 60s.
        history = history("/mortgage rate 60", "time add " + 1200 * 3597, "tick 20");
        assertEquals(3600, history.size());
        assertEquals(List.of(50, 50, 50, 60), history.subList(0, 4));
    }
}
