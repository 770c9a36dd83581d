/*
 * A model for LadderTable that keeps a reference to its table and makes every cell read-only.
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.model.BaseTableModel;

import java.util.Objects;

class LadderTableModel extends BaseTableModel {
	final LadderTable table;

	LadderTableModel(LadderTable table) {
		Objects.requireNonNull(table);
		this.table = table;
	}
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
