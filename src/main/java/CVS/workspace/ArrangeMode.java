package CVS.workspace;

/**
 * Window arrange modes.
 */
public enum ArrangeMode {
    /**
     * Keeps the aspect ratio of each window.
     */
    KEEP_RATIO,
    /**
     * Splits the space equally among the windows.
     */
    SPLIT_EQUALLY;
}
