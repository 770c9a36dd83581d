/*
 * How NodeLayout arranges its ports: not placed, stacked in one column, or in two side-by-side
 * columns.
 */
package CVS.chart;

public enum ColumnMode {
	OFF,
	ONE_COLUMN,
	TWO_COLUMNS
}
