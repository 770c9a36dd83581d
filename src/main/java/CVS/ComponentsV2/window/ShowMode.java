package CVS.ComponentsV2.window;

/**
 * Showing behavior of our content windows.
 */
public enum ShowMode
{
    /**
     * Dimensions and visibility are determined instantly
     * and execution proceeds to the next statement.
     */
    EXECUTE_WHEN_CALLED,
    
    /**
     * Dimensions and visibility are deferred until the window is shown for real.
     */
    DELAY_UNTIL_VISIBLE
}
