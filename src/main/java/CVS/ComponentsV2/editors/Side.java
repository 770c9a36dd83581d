/*
 * Names a left or right side; StyleOptions uses RIGHT by default.
 */
package CVS.ComponentsV2.editors;

public enum Side {
	LEFT,RIGHT;
}
