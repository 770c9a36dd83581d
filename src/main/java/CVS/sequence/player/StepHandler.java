/*
 * Marker combining Resettable and MessageSource; Step exposes its action part through it.
 */
package CVS.sequence.player;

public interface StepHandler extends Resettable, MessageSource {
}
