/*
 * Forwards each command string from the sort popup menu to the table's handleSortAction, which
 * matches the menu's action commands.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

class SortMenuListener implements StringActionListener {

	// Table reference
	final SortableTable table;
	
	SortMenuListener(final SortableTable table) {
		super();
		
		this.table = table;
	}
	
	@Override
	public void actionPerformed(String command) {
		table.handleSortAction(command);
	}
}
