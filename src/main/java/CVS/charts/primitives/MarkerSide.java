/*
 * Chooses which edge an EdgeMarker points at; UNDEFINED disables drawing.
 */
package CVS.charts.primitives;

enum MarkerSide {
	UNDEFINED, UPPER, LOWER, LEFT, RIGHT
}
