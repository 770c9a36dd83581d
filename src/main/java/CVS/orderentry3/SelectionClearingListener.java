package CVS.orderentry3;

import CVS.tabs.ToolbarListener;

import java.util.Objects;

/*
 * Clears the table selections and the details when an item is added
 */
class SelectionClearingListener
implements ToolbarListener
{
	/**
	 * Rejects a null panel at construction, so a missing panel fails here rather than on the first
	 * added item.
	 */
	final PositionMonitor panel;
	SelectionClearingListener(PositionMonitor panel)
	{
		Objects.requireNonNull(panel);
		this.panel=panel;
	}
	@Override
	public void onItemAdded(String _name)
	{
		// Only an added item clears anything; the other toolbar events leave selections and
		// details as they are.
		panel.filteredTable.getSelectionModel().clearSelection();
		panel.unfilteredTable.getSelectionModel().clearSelection();
		panel.detailsTable.getTableModel().clearRows();
		panel.clearDetails();
	}
	@Override
	public void onItemRemoved(String name)
	{
		//Do nothing
	}
	@Override
	public void onItemSelected(String name)
	{
		//Do nothing
	}
	@Override
	public void onItemRenamed(String oldName, String newName)
	{
		//Do nothing
	}
	@Override
	public void onCleared()
	{
		//Do nothing
	}
}
