/*
 * Horizontal placements that getAlignment assigns to bid, ask and last columns.
 */
package CVS.q.x.buysell;

public enum Alignment {

	LEFT, CENTER, RIGHT
}
