package CVS.contract;

/**
 An option type (put or call).
*/
public enum OptionType
{
    /**
     * Declaration order fixes the ordinals: P is 0 and C is 1.
     */
    P, C;

    /** The names that callers use for the two constants. */
    public static final OptionType PUT = P;
    public static final OptionType CALL = C;
}
