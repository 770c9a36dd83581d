/*
 * Base table model that adds a one-shot dirty flag and overridable hooks for span rows and cell
 * alignment, which default to none and to left.
 */
package CVS.contractview;

import CVS.ComponentsV2.model.BaseTableModel;

public class AlignedTableModel extends BaseTableModel {
	private boolean dirty = false;

	public void markDirty() {
		// Only the first call changes state; later calls return early.
		if (dirty) {
			return;
		}

		dirty = true;
	}

	public boolean isSpanRow(int row) {
		return false;
	}

	public CellAlignment getCellAlignment(int row, int column) {
		return CellAlignment.LEFT;
	}
}
