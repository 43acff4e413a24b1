// Stand-in for Create's DisplayTargetStats: the size of the display being written.
package com.simibubi.create.content.redstone.displayLink.target;

public record DisplayTargetStats(int maxRows, int maxColumns) {
}
