/*
 * Read-only table model with one row per SoundEvent value. Each row shows the event name and the
 * file name of the sound path that SoundsManager holds for that event.
 */
package CVS.mapping.ui;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.mapping.ColumnHeader;
import CVS.mapping.SoundEvent;
import CVS.mapping.SoundsManager;

/**
 * Table model for managing visual Mapping Audios.
 */
class MappingTableModel extends BaseTableModel {

	private ColumnHeader[] columns = new ColumnHeader[] { 
			ColumnHeader.SOUND_ID_COLUMN, 
			ColumnHeader.AUDIO_FILE_COLUMN };
	private SoundsManager manager;

	public MappingTableModel(SoundsManager manager) {
		super();
		this.manager = manager;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return columns == null ? 0 : columns.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		// The row count follows the enum, so manager.getEventAt must accept every index below
		// SoundEvent.values().length.
		return SoundEvent.values().length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int col) {
		return columns[col].toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int col) {
		SoundEvent se = manager.getEventAt(row);
		// Any column other than 0 is treated as the audio file column.
		if (col == 0) {
			return se.toString();
		}
		String path = manager.getSoundPath(se);
		return extractFileName(path);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	private String extractFileName(String path) {
		// The backslash is checked first, so "C:\sounds\alert.wav" gives "alert.wav",
		// "sounds/bell.wav" gives "bell.wav", and a path with no separator is returned unchanged.
		// The path must be non-null.
		int index = path.lastIndexOf("\\");
		if (index < 0) {
			index = path.lastIndexOf("/");
		}
		if (index < 0) {
			return path;
		}
		return path.substring(index + 1);
	}

}
