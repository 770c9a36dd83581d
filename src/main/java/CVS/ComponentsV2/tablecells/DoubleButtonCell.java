/*
 * Lays out a header cell between two button faces in a BorderLayout with a 5 px gap, the primary
 * face on the east and the secondary face on the west. Rendering works like the single-button
 * cell, but it records the origin for both faces and passes the delegate's font to both, so each
 * face can resize with the table font. Styling calls go to the header cell.
 */
package CVS.ComponentsV2.tablecells;

import CVS.ComponentsV2.arrowbuttons.RoundButtonFace;
import CVS.ComponentsV2.renderers.DualCellRenderer;
import CVS.ComponentsV2.renderers.Toggleable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell with a button on each side of the header cell.
 */
public class DoubleButtonCell extends DualCellRenderer implements Toggleable
{
	protected final HeaderCell cell;

	public DoubleButtonCell(HeaderCell headerCell)
	{
		// Assigned before rebuild, because rebuild adds this cell to the layout.
		this.cell = headerCell;
		rebuild();
		// setAlignment also aligns the subtext label, so the label is set back to right alignment
		// on the next line.
		headerCell.setAlignment(SwingConstants.CENTER);
		headerCell.setLabelAlignment(SwingConstants.RIGHT);
		// Adds 1 px of vertical padding and 3 px of horizontal padding around all three parts.
		setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
	}
	
	@Override
	public void dispose()
	{
		if (canClose()) return;
		
		cell.dispose();
		super.dispose();
	}
	
	@Override
	protected void rebuild()
	{
		setLayout(new BorderLayout(5, 0));
		add(cell, BorderLayout.CENTER);
		add(getPrimaryCell(), BorderLayout.EAST);
		add(getSecondaryCell(), BorderLayout.WEST);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// A null value returns at once, leaving the previous rendering in place.
		if (value == null) return this;

		cell.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		TableCellRenderer delegate = getDelegate();

		if (delegate == null) return this;

		// Both origins are set to the rendered row and column before the delegate runs.
		setPrimaryOrigin(row, column);
		setSecondaryOrigin(row, column);

		Component cellRenderer = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		setForeground(cellRenderer.getForeground());
		setBackground(cellRenderer.getBackground());

		Font font = cellRenderer.getFont();

		RoundButtonFace primaryCell = getPrimaryCell();
		RoundButtonFace secondaryCell = getSecondaryCell();

		setFont(font);
		primaryCell.setFont(font);
		secondaryCell.setFont(font);

		return this;
	}

	@Override
	public void setDelegate(TableCellRenderer delegate)
	{
		super.setDelegate(delegate);
		cell.setRenderer(delegate);
	}

	@Override
	public Font getCellFont()
	{
		return cell.getFont();
	}

	public void setBorderColor(Color color)
	{
		cell.setBorderColor(color);
	}

	public void setColumnWidth(FontMetrics fontMetrics, int columnWidth)
	{
		cell.setColumnWidth(fontMetrics, columnWidth);
	}

	public void setArrowVisible(boolean visible)
	{
		cell.setArrowVisible(visible);
	}

	@Override
	public void setToggled(boolean toggled)
	{
		cell.setSelected(toggled);
	}
}
