/*
 * Single no-argument callback with no result, run for its effect.
 */
package CVS.timesales;

interface Callback {
   void run();
}
