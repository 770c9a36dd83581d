package CVS.util;

/** Constant values for binary search.
 */
public enum SearchMode {
    /** Search for an exact value. Return -1 if not found.
     */
    EXACT_VALUE,
    /** Search for the closest lower bound.
     */
    CLOSEST_LOWER_IF_NOT_FOUND,
    /** Search for the closest higher bound.
     */
    CLOSEST_HIGHER_IF_NOT_FOUND
}
