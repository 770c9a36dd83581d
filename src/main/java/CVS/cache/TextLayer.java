package CVS.cache;

/**
 * Selects which text layer to be used
 */

public enum TextLayer
{
    /**
     * The foreground layer
     */
    FORE,

    /**
     * The background layer
     */
    BACK;
}
