/*
 * Two constants, FORE and BACK, with no fields or methods.
 */
package CVS.forwardcurve;

enum Side {
  FORE, BACK
}
