package CVS.instrument.table;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Renderer of the instrument rows: selected rows take the selection colors, and cells that the
 * user edited are highlighted.
 */
class HolidayRules extends BaseCellRenderer
	{
	private Color editedBackground = new Color(255, 255, 200);
	private Color editedForeground = new Color(0, 0, 160);
	private boolean selected;
	
	public HolidayRules()
		{ super(); }
	
	@Override
	public void resetState()
		{ selected = false; }
	
	@Override
	public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
		selected = isSelected;
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	
	@Override
	protected Color getBackground(PositionTableModel model, int row, int column)
		{
		if (selected) return UIManager.getColor("Table.selectionBackground");
		return model.isEdited(row, column) ? editedBackground : Color.WHITE;
		}
	
	@Override
	protected Color getForeground(PositionTableModel model, int row, int column)
		{
		if (selected) return UIManager.getColor("Table.selectionForeground");
		return model.isEdited(row, column) ? editedForeground : Color.BLACK;
		}
	}
