/*
 * Two constants, FORE and BACK, with no data or behaviour of their own.
 */
package CVS.equivalents;

public enum PriceDirection {
   FORE,
   BACK;
}
