/*
 * An enum with two constants, FORE and BACK.
 */
package CVS.options.allmonths;

public enum ColorRole2
{
  FORE, BACK
}
