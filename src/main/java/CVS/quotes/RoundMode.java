/*
 * Lists three rounding directions: up, down and to even.
 */
package CVS.quotes;

public enum RoundMode {
	UP,
	DOWN,
	EVEN
}
