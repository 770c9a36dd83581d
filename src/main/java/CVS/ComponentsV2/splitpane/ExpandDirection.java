/*
 * Five EXPAND_ONLY and EXPAND_BOTH constants, plus EXPAND_NONE.
 */
package CVS.ComponentsV2.splitpane;

public enum ExpandDirection
{
    EXPAND_ONLY_UP,
    EXPAND_ONLY_DOWN,
    EXPAND_ONLY_LEFT,
    EXPAND_ONLY_RIGHT,
    EXPAND_BOTH,
	EXPAND_NONE
}
