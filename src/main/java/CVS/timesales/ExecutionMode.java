package CVS.timesales;

/**
 * Whether the time and sales data runs in the foreground or the background.
 */
public enum ExecutionMode {
    /**
     * BACK suspends updates for stock symbols; FORE resumes suspended updates.
     */
    FORE, BACK;

}
