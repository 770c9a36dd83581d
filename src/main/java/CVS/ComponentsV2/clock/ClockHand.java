package CVS.ComponentsV2.clock;

/**
 * Defines the clock hands
 */
public enum ClockHand
{
    /**
     * Identifies which hand a preview value or setup event refers to.
     */
    HOUR,       // Hour hand
    MINUTE,     // Minute hand
    SECOND      // Second hand.
}
