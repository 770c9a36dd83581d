/*
 * Declares two constants, FORE and BACK, with no fields or methods.
 */
package CVS.quoteboard;

public enum Layer {
  FORE, BACK;

}
