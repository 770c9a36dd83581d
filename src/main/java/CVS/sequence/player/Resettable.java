/*
 * Package-private base for parts with reset; Step.reset calls it.
 */
package CVS.sequence.player;

interface Resettable {
  void reset ();
}
