/*
 * Layout direction, either horizontal or vertical.
 */
package CVS.timesales;

public enum Orientation {
	Horizontal,
	Vertical
}
