package CVS.ComponentsV2.clock;

/**
 * Implements the state of the clock setup.
 */
public enum SetupState
{
    /**
     * Each SETTING state is followed by its matching SET state in the setup cycle.
     */
    NOTHING_SET,         // Clock is not setup.
    SETTING_HOUR,        // Setting the hour.
    HOUR_SET,            // Hour is set.
    SETTING_MINUTE,      // Setting the minute.
    MINUTE_SET,          // Minute is set.
    SETTING_SECOND,      // Setting the second.
    SECOND_SET           // Second is set.
}
