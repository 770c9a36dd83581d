/*
 * Holds one grid cell's value and style (font style, color, alignment) and turns each change into
 * a request on the owning grid's RefreshScheduler. A new color asks for an update. A new value
 * asks for a reset, and also for a refresh when the cell had no value or the new text is longer.
 * Values and colors equal to the current ones are ignored, so repeated sets queue nothing.
 */
package CVS.H.chart.overlay;

import java.awt.Color;
import java.util.Objects;

import qst.trading.bridge.ILabel;
import qst.trading.params.Value;

class GridCell implements ILabel {
    private FontStyle fontStyle;
    private Color color;
    private Alignment alignment;
    private Value value;

    /**
     * The grid where the cell is.
     */
    final SummaryGrid grid;

    /**
     * Creates a plain, black, right-aligned cell.
     * @param summaryGrid the grid of the cell, must be not null
     */
    public GridCell(SummaryGrid summaryGrid) {
        Objects.requireNonNull(summaryGrid);
        this.grid = summaryGrid;
        fontStyle = FontStyle.PLAIN;
            color = Color.BLACK;
            alignment = Alignment.RIGHT;
    }

    public GridCell(SummaryGrid summaryGrid, FontStyle fontStyle, Color color, Alignment alignment) {
        Objects.requireNonNull(summaryGrid);
        this.grid = summaryGrid;
            this.fontStyle = fontStyle;
            this.color = color;
            this.alignment = alignment;
    }

    @Override
    public void customize(Color color) {
        // Colors are compared with equals, so a new but equal Color object does not queue an
        // update.
        if (!this.color.equals(color)) {
            this.color = color;
            grid.refresher.requestUpdate();
        }
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public Color getColor() {
        return color;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public Value getValue() {
        return value;
    }

    @Override
    public void setValue(Value value) {
        if ((this.value != null) && this.value.equals(value))
            return;

        boolean widthChanged = false;
        if (this.value != null) {
            // Width is judged by character count: going from "12" to "9.5" (2 to 3 characters)
            // requests a refresh, while a shorter or equal-length text requests only the reset.
            if (this.value.toString().length() < value.toString().length()) {
                widthChanged = true;
            }
        } else {
            widthChanged = true;
        }

        this.value = value;
        this.grid.refresher.requestReset();
        if (widthChanged)
            this.grid.refresher.requestRefresh();
    }

} // GridCell
