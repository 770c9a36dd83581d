/*
 * Five constants: four one-way EXPAND_ONLY choices and EXPAND_BOTH.
 */
package CVS.ComponentsV2.splitpane;

public enum ExpandAxis
{
	EXPAND_ONLY_UP, EXPAND_ONLY_DOWN, EXPAND_ONLY_LEFT, EXPAND_ONLY_RIGHT, EXPAND_BOTH
}
