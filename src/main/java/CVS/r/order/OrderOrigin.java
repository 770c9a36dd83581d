package CVS.r.order;

/** Describes the originating source of the Order. 
 * 
 */
public enum OrderOrigin {
    /**
     * Adding a constant shifts the ordinal of every constant after it.
     */
    NONE, USER, INFLIGHT_FILL_AUTO_CORRECTION, CONTINGENCY
}
