/*
 * Create display-link source that draws the mortgage rate history as a text chart. Each refresh
 * first records the current minute's rate. It then takes as many of the newest history entries as
 * the target width allows and maps each to a row between the configured minimum and maximum rate.
 * Neighbouring samples are joined with box-drawing strokes on a character grid. The output is an
 * optional title row, the graph rows with optional rate labels, and an optional marker row.
 */
package ru.fenlatia;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;

public final class RateHistoryDisplaySource extends DisplaySource {
    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats targetStats) {
        // Without a server level there is no rate data, so a placeholder title is shown.
        if (!(context.level() instanceof ServerLevel level)) {
            return List.of(Component.translatable("mortgage.display.rate_current", "--"));
        }

        MortgageRateData rates = MortgageRateData.get(level.getServer());
        long dayTime = level.getServer().overworld().getDayTime();
        // Recording before reading the history lets the chart include the current minute.
        rates.recordMinuteRate(dayTime);

        List<Integer> history = rates.rateHistory();
        long lastMinute = rates.lastHistoryMinute();
        int columns = Math.max(1, targetStats.maxColumns());
        int rows = Math.max(1, targetStats.maxRows());
        int minRate = MortgageConfig.MIN_DAILY_RATE_PERCENT.get();
        int maxRate = MortgageConfig.MAX_DAILY_RATE_PERCENT.get();

        // Labels are as wide as the maximum rate plus a '|' separator, e.g. a maximum of 25 gives
        // 3 characters. Targets narrower than 8 columns get no labels.
        int labelWidth = columns >= 8 ? Integer.toString(maxRate).length() + 1 : 0;
        int graphWidth = Math.max(1, columns - labelWidth);
        // With at least 3 rows, one row goes to the title and one to the markers; smaller targets
        // use every row for the graph.
        int markerRowCount = rows >= 3 ? 1 : 0;
        int titleRowCount = rows >= 3 ? 1 : 0;
        int graphRows = Math.max(1, rows - markerRowCount - titleRowCount);

        // Take the most recent history entries, one per plot column.
        int sampleCount = Math.min(graphWidth, history.size());
        // Because history.size() - 1 - firstHistoryIndex equals sampleCount - 1, the index formula
        // below reduces to firstHistoryIndex + column. For example, 50 entries and a width of 10
        // select indices 40 to 49. Empty history gives sampleCount 0, and nothing is plotted.
        int firstHistoryIndex = Math.max(0, history.size() - sampleCount);
        List<Integer> samples = new ArrayList<>(sampleCount);
        List<Long> sampleMinutes = new ArrayList<>(sampleCount);
        for (int column = 0; column < sampleCount; column++) {
            int historyIndex = sampleCount == 1
                    ? history.size() - 1
                    : firstHistoryIndex + (int) Math.round(column
                    * (history.size() - 1.0D - firstHistoryIndex) / (sampleCount - 1));
            samples.add(history.get(historyIndex));
            // Minutes are counted back from lastHistoryMinute, so the newest entry sits at
            // lastMinute and each earlier one is one less.
            sampleMinutes.add(lastMinute - (history.size() - 1L - historyIndex));
        }

        // Use a real 2D canvas so level changes become diagonal strokes.
        char[][] graph = new char[graphRows][sampleCount];
        for (char[] row : graph) {
            Arrays.fill(row, ' ');
        }
        int[] sampleRows = new int[sampleCount];
        for (int column = 0; column < sampleCount; column++) {
            sampleRows[column] = rateToRow(samples.get(column), minRate, maxRate, graphRows);
        }
        // The first column has no predecessor to connect to, so it gets a dot.
        if (sampleCount > 0) {
            graph[sampleRows[0]][0] = '●';
        }
        for (int column = 1; column < sampleCount; column++) {
            connectSamples(graph, column, sampleRows[column - 1], sampleRows[column]);
        }

        List<MutableComponent> lines = new ArrayList<>();
        if (titleRowCount > 0) {
            lines.add(Component.translatable("mortgage.display.rate_current", rates.ratePercent()));
        }
        // Label rows count upward from the minimum rate, while grid row 0 is the top, hence the
        // flipped index. With 5 graph rows, a minimum of 0 and a maximum of 20, row 4 is labelled
        // 20 and prints grid row 0.
        for (int row = graphRows - 1; row >= 0; row--) {
            int rowRate = minRate + (int) Math.round(
                    (maxRate - minRate) * ((double) row / Math.max(1, graphRows - 1)));
            StringBuilder graphLine = new StringBuilder();
            if (labelWidth > 0) {
                // The rate is right-aligned in labelWidth - 1 characters and followed by '|',
                // matching the blank padding on the marker row.
                graphLine.append(String.format(Locale.ROOT, "%" + (labelWidth - 1) + "d|", rowRate));
            }
            for (int column = 0; column < sampleCount; column++) {
                graphLine.append(graph[graphRows - 1 - row][column]);
            }
            lines.add(Component.literal(graphLine.toString()));
        }

        if (markerRowCount > 0) {
            StringBuilder markers = new StringBuilder();
            if (labelWidth > 0) {
                markers.append(" ".repeat(labelWidth));
            }
            for (int column = 0; column < sampleCount; column++) {
                // A '┃' marks a sample whose minute falls in a different 20-minute block than the
                // previous sample's. Every other column gets '·'.
                boolean newDay = column > 0
                        && Math.floorDiv(sampleMinutes.get(column), 20L)
                        != Math.floorDiv(sampleMinutes.get(column - 1), 20L);
                markers.append(newDay ? '┃' : '·');
            }
            lines.add(Component.literal(markers.toString()));
        }
        return lines;
    }

    private static int rateToRow(int rate, int minRate, int maxRate, int graphRows) {
        // Higher rates map to smaller row indices, and the result is clamped for out-of-range
        // rates. With a minimum of 0, a maximum of 20 and 5 rows, a rate of 10 gives 4 - round(10
        // * 4 / 20) = 2. Math.max(1, ...) avoids dividing by zero when the minimum equals the
        // maximum.
        return Math.max(0, Math.min(graphRows - 1, graphRows - 1 - (int) Math.round((rate - minRate)
                * (graphRows - 1.0D) / Math.max(1, maxRate - minRate))));
    }

    /**
     * Draws one column of the line between the previous and current samples. Rising from row 4 to
     * row 1 puts '╱' on rows 3 and 1 and '│' on rows 2 and 4. An unchanged row gets '━'.
     */
    private static void connectSamples(char[][] graph, int column, int previousRow, int currentRow) {
        if (previousRow == currentRow) {
            graph[currentRow][column] = '━';
            return;
        }

        boolean rising = currentRow < previousRow;
        char diagonal = rising ? '╱' : '╲';
        int firstDiagonalRow = rising ? previousRow - 1 : previousRow;
        int lastDiagonalRow = rising ? currentRow : currentRow - 1;
        for (int row = Math.min(previousRow, currentRow); row <= Math.max(previousRow, currentRow); row++) {
            if (row != firstDiagonalRow && row != lastDiagonalRow) {
                graph[row][column] = '│';
            }
        }
        graph[firstDiagonalRow][column] = diagonal;
        graph[lastDiagonalRow][column] = diagonal;
    }

    @Override
    public int getPassiveRefreshTicks() {
        // 20 * 60 = 1200 ticks, one minute at 20 ticks per second.
        return 20 * 60;
    }

    @Override
    public Component getName() {
        return Component.translatable("mortgage.display_source.rate_history");
    }
}
