package CVS.ComponentsV2.dnd;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Ctrl puts the contract table in multi-select mode, so that several cells can be selected and
 * dragged together; Escape leaves that mode and restores the former selection.
 */
class ContractTableKeyListener extends KeyAdapter {

	final ContractTable table;

	ContractTableKeyListener(ContractTable table) {
		super();
		this.table = Objects.requireNonNull(table);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
			if (!table.isMultiSelectEnabled() && !table.isDragActive())
				table.enableMultiSelect();
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			if (table.isMultiSelectEnabled())
				table.restoreSelection();
		}
	}
}
