/*
 * Callback told whether a panel is now expanded.
 */
package CVS.ComponentsV2.splitpane;

public interface ExpansionListener
{
	void expansionChanged(boolean isExpanded);
}
