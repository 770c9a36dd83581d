/*
 * Holds the row index and side (0 or 1) of the turn found by findPeak.
 */
package CVS.chart;

class PeakPosition {
	final int index;
	final byte direction;

	PeakPosition(int xIndex, byte xDirection) {
		this.index = xIndex;
		this.direction = xDirection;
	}
}
