package CVS.mapping.ui;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.ComponentsV2.model.ExtendedTableModel;
import CVS.mapping.ColumnHeader;
import CVS.mapping.SoundsManager;

import java.util.Objects;

/**
 * Record listener for Mapping Audios within visual table.
 */
class MappingEditListener implements RecordListener {

	/**
	 * The panel is only checked for null and is not kept.
	 */
	public MappingEditListener(MappingPanel panel) {
		Objects.requireNonNull(panel);
	}

	/**
	 * Handles the record according to the first slot column (sound ID or
	 * audio file) and refreshes the table data.
	 */
	@Override
	public void onRecord(SortableTable table) {
		// Dispatch depends on which column name occupies the first sort slot. Any other column, or
		// none, does nothing. The model must be an ExtendedTableModel or the cast fails.
		if (table.getSlotColumn(ColumnSlot.FIRST) != null && table.getSlotColumn(ColumnSlot.FIRST).equals(
				ColumnHeader.SOUND_ID_COLUMN.toString())) {
			SoundsManager.getInstance().sortMappingsByEvent(table.getSlotOrder(ColumnSlot.FIRST));
			ExtendedTableModel model = (ExtendedTableModel) table.getModel();
			model.fireTableDataChanged();
		} else if (table.getSlotColumn(ColumnSlot.FIRST) != null && table.getSlotColumn(ColumnSlot.FIRST).equals(
				ColumnHeader.AUDIO_FILE_COLUMN.toString())) {
			SoundsManager.getInstance().sortMappingsByPath(table.getSlotOrder(ColumnSlot.FIRST));
			ExtendedTableModel model = (ExtendedTableModel) table.getModel();
			model.fireTableDataChanged();
		}
	}

}
