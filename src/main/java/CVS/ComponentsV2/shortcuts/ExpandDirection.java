/*
 * Two directions, left or right, in which something can expand.
 */
package CVS.ComponentsV2.shortcuts;

public enum ExpandDirection {
    EXPAND_TO_LEFT,
    EXPAND_TO_RIGHT
}
