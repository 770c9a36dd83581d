/*
 * The two axis directions, horizontal and vertical, that a partition reports.
 */
package CVS.chart;

public enum Orientation2 {
	HORIZONTAL, VERTICAL;
}
