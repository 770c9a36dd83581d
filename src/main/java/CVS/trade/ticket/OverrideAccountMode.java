package CVS.trade.ticket;

/**
 * Handle current used account from trade ticket
 * <ul>
 * <li>0 - override account</li>
 * <li>1 - use the account from the main combo boxes</li>
 * <li>2 - do nothing</li>
 * </ul>
 *
 */
enum OverrideAccountMode {

    /**
     * Declaration order gives the ordinals 0, 1, 2 listed above; reordering changes them.
     */
    OVERRIDE,
    ACCOUNT_FROM_MAIN_COMBO,
    DO_NOTHING
}
