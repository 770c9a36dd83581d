package CVS.util;

/**
 * The status of the component.
 */
enum ComponentStatus {
    /**
     * Declaration order fixes the ordinal values, so reordering changes ordinal().
     */
    DISABLED,
    ACTIVE,
    WARNING,
    EXPIRED
}
