/*
 * Defines an enum with exactly two constants, FORE and BACK.
 */
package CVS.options.chain;

public enum ColorRole {
	FORE, BACK;
}
