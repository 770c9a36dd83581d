package CVS.chart;

/**
 * 
 * Enum for side: left/right
 * 
 */

enum Side {
	/**
	 * Only two sides. The ordinal order is LEFT, then RIGHT.
	 */
	LEFT, RIGHT
}
