package CVS.ComponentsV2.clock;

/**
 * An interface that represents a listener to clock setup events.
 */
public interface SetupListener
{
    /**
     * Called when a hand has been previewed through hovering over the clock face.
     * @param hand  The clock hand
     * @param value The current value.
     */
    public void onSetupPrepared(ClockHand hand, int value);

    /**
     * Called when a setup has been canceled.
     * @param hand The clock hand.
     */
    public void onSetupCanceled(ClockHand hand);

    /**
     * Called when a clock hand has been set through clicking to commit a value.
     * @param hand  The clock hand.
     * @param value The value.
     */
    public void onSetupCompleted(ClockHand hand, int value);

    /**
     * Called when the setup of a clock hand has been skipped through right-clicking.
     * @param hand The clock hand.
     */
    public void onSetupSkipped(ClockHand hand);
}
