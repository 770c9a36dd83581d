/*
 * Placement modes for ChartGroupLayout: one row, one column, or two per row.
 */
package CVS.chart;

public enum ItemArrangement {
    ONE_ROW, ONE_COLUMN, TWO_COLUMNS
}
