/*
 * Receives the expand all and collapse all commands from the table's popup menu.
 */
package CVS.instrument.table;

public interface ExpandCollapseListener
	{
	public void expandAll();
	public void collapseAll();
	}
