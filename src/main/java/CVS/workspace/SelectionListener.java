/*
 * Callback told the item key of a panel whose selection changed.
 */
package CVS.workspace;

interface SelectionListener {
	public void onSelectionChanged(String frameType);
}
