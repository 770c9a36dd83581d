/*
 * Picks which colour a change applies to: foreground or background.
 */
package CVS.timesales;

public enum ColorTarget {
   FORE, BACK
}
