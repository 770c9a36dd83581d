/*
 * Which side of its owner a port's remove area and handle sit on.
 */
package CVS.chart;

public enum Side2 {
	RIGHT_OF_OWNER,
	LEFT_OF_OWNER
}
