/*
 * Selection model whose mode always reads as multiple intervals, whatever mode is set.
 */
package CVS.ComponentsV2.dnd;

import javax.swing.DefaultListSelectionModel;

class RangeSelectionModel extends DefaultListSelectionModel {
	/**
	 * always reports MULTIPLE_INTERVAL_SELECTION
	 */
	public int getSelectionMode() {
		return MULTIPLE_INTERVAL_SELECTION;
	}
}
