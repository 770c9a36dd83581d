/*
 * Row-title cell preset: bold, white, left-aligned; SummaryGrid places one in column 0.
 */
package CVS.H.chart.overlay;

import java.awt.Color;
import java.util.Objects;

class HeaderCell extends GridCell {

    public HeaderCell(SummaryGrid summaryGrid) {
        super(Objects.requireNonNull(summaryGrid), FontStyle.BOLD, Color.WHITE, Alignment.LEFT);
    }
}
