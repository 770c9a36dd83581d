package CVS.instrument.table;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Base renderer of the position table: subclasses give the colors, font and icon of each cell;
 * rows are indented by their nesting level.
 */
abstract class BaseCellRenderer extends DefaultTableCellRenderer
	{
	private static final int INDENT = 20;
	
	private Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	
	public BaseCellRenderer()
		{ super(); }
	
	// clears what a subclass keeps between cells
	public abstract void resetState();
	
	public void clear()
		{ resetState(); }
	
	protected abstract Color getBackground(PositionTableModel model, int row, int column);
	
	protected abstract Color getForeground(PositionTableModel model, int row, int column);
	
	protected Font getFont(PositionTableModel model, int row, int column)
		{ return plainFont; }
	
	protected Icon getIcon(PositionTableModel model, int row, int column)
		{ return null; }
	
	// nested rows are indented in the first column
	protected boolean isIndentEnabled(PositionTableModel model, int row, int column)
		{ return column == 0; }
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!(table.getModel() instanceof PositionTableModel)) return this;
		PositionTableModel model = (PositionTableModel) table.getModel();
		// The model names its columns by their place in the column model, as the table shows them.
		int modelColumn = column;
		
		setBackground(getBackground(model, row, modelColumn));
		setForeground(getForeground(model, row, modelColumn));
		setFont(getFont(model, row, modelColumn));
		Icon icon = getIcon(model, row, modelColumn);
		setIcon(icon);
		
		// The icon sits at the row's depth; text without an icon is indented the same way.
		PositionRow entry = model.getRow(row);
		int level = entry != null ? entry.getLevel() : 0;
		int left = 2;
		if (icon != null || isIndentEnabled(model, row, modelColumn)) left += level * INDENT;
		setBorder(BorderFactory.createEmptyBorder(0, left, 0, 2));
		setHorizontalAlignment(modelColumn == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT);
		return this;
		}
	}
