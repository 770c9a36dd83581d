package CVS.ui.options;

/**
 * Component of the color which should be altered.
 */
public enum ColorTarget {
    
    /**
     * FORE alters the foreground color, BACK the background.
     */
    FORE,
    BACK;
}
