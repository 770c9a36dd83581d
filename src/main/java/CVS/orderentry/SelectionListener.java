/*
 * Callback told the old and new selector index after a radio change.
 */
package CVS.orderentry;

public interface SelectionListener
{
	public void selectionChanged(int fromIdx, int toIdx);
}
