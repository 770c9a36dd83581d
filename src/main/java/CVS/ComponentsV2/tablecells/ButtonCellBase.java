/*
 * Base for cells that place one button face beside a header cell. Rendering first fills the header
 * cell. When a delegate renderer is set, it then records the origin and copies the delegate's
 * colours and font onto this panel and the button face. The styling setters pass straight to the
 * header cell.
 */
package CVS.ComponentsV2.tablecells;

import CVS.ComponentsV2.arrowbuttons.ButtonBase;
import CVS.ComponentsV2.renderers.BaseCellRenderer;
import CVS.ComponentsV2.renderers.Toggleable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public abstract class ButtonCellBase extends BaseCellRenderer implements Toggleable
{
	protected final HeaderCell cell;

	public ButtonCellBase(ButtonBase button, HeaderCell headerCell)
	{
		super(button);
		cell = headerCell;
	}
	
	@Override
	public void dispose()
	{
		if (canClose()) return;
		
		cell.dispose();
		super.dispose();
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// A null value returns at once, leaving the previous rendering in place.
		if (value == null) return this;
		
		cell.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		TableCellRenderer delegate = getDelegate();
		
		// Without a delegate, the header text is updated but the colours and font are not.
		if (delegate == null) return this;
		
		setOrigin(row, column);
		
		Component cellRenderer = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		setForeground(cellRenderer.getForeground());
		setBackground(cellRenderer.getBackground());
		
		Font font = cellRenderer.getFont();
		
		setFont(font);
		// Setting the face font can resize the face, because it remeasures its label when the font
		// size or style changes.
		getCell().setFont(font);
		
		return this;
	}		
	
	@Override
	public void setDelegate(TableCellRenderer delegate)
	{
		super.setDelegate(delegate);
		// Gives the header cell the same delegate, so its colours match this panel.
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

	public void setAlignment(int alignment)
	{
		cell.setAlignment(alignment);
	}

	public void setColumnWidth(FontMetrics metrics, int columnWidth)
	{
		cell.setColumnWidth(metrics, columnWidth);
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
