/*
 * Read-only model behind the LadderTable preview: every cell reports not editable, and a non-null
 * owning table is required at construction.
 */
package CVS.ladder.view2;

import java.util.Objects;

import CVS.ComponentsV2.model.BaseTableModel;

class LadderTableModel extends BaseTableModel {

	final LadderTable table;

	LadderTableModel(LadderTable table) {
		super();
		Objects.requireNonNull(table);
		this.table = table;
	}

	/**
	 * Returns false, the cells are read-only.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
