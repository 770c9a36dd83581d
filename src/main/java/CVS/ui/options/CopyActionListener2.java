/*
 * Keyed copy action for the options table. It builds a clipboard action from either the table
 * selection or the table context, copies, and releases the action right away.
 */
package CVS.ui.options;

import CVS.Provisioning;
import CVS.tabs.KeyedActionListener;

import java.util.Objects;

class CopyActionListener2 implements KeyedActionListener {
	final OptionsTable table;
	CopyActionListener2(OptionsTable table) {
		Objects.requireNonNull(table);
		this.table = table;
	}
	@Override
	public void actionPerformed(String key) {
		if ( Provisioning.getInstance().hasFeature( 4611686018427387905L ) ) {
			ClipboardCopyAction action = null;
			// The selection is copied only when multi-select is on and at least one row or column
			// is selected; otherwise the table context is copied.
			if (table.isMultiSelectEnabled()) {
				if (table.getSelectedColumns().length == 0 && table.getSelectedRows().length==0) {
					action = new ClipboardCopyAction(table.tableContext);
				}
				else{
					action = new ClipboardCopyAction(table);
				}
			} else {
				action = new ClipboardCopyAction(table.tableContext);
			}
			action.copyToClipboard();
			action.release();
		}
		
		
	}
	
}
