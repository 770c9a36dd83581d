package CVS.options.allmonths;

/**
 * Says which of the two colors of a cell a setting applies to.
 */
public enum ColorRole {

    /**
     * Affects foreground color.
     */
    FORE,

    /**
     * Affects background color.
     */
    BACK

}
