package CVS.ComponentsV2.datepicker;

/**
 * Chooses whether seconds are shown along with hours and minutes.
 */
public enum TimeFormat {
    /**
     * Show time as HH:MM
     */
    TIME_HH_MM,
    /**
     * Show time as HH:MM:SS
     */
    TIME_HH_MM_SS;
}
