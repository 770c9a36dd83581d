/*
 * Shows the panel's overrides as a read-only, single-selection table of contract, order type and
 * gap. Column widths follow the width of the third header, one shared renderer aligns cells per
 * column, and the panel calls it to add rows, to take the selected row out and to select a row by
 * contract text.
 */
package CVS.order.entry;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class OverrideTable extends JTable
{
	private OverrideTableModel tableModel;
	
	/**
	 * One renderer instance serves every cell; getCellRenderer resets its alignment on each call.
	 */
	private DefaultTableCellRenderer alignRenderer;
	
	final OrderEntryPanel2 panel;
	
	public OverrideTable(OrderEntryPanel2 panel)
	{
		super(new OverrideTableModel(panel));
		this.panel = Objects.requireNonNull(panel);
		
		tableModel = (OverrideTableModel) getModel();
		
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// disable table header reordering
		getTableHeader().setReorderingAllowed(false);

		alignRenderer = new DefaultTableCellRenderer();
		alignRenderer.setHorizontalAlignment(SwingConstants.CENTER);

		applyColumnLayout();
		
		setFocusable(false);
	}
	
	public void applyColumnLayout()
	{
		try
		{
			Font defaultFont =  FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			FontMetrics fontMetrics = this.getFontMetrics(defaultFont);
				
			getTableHeader().setFont(defaultFont);
			setFont(defaultFont);

			setRowHeight(fontMetrics.getHeight());

			// All three widths come from the widest header, "Stop Limit Gap", so the first two
			// columns match it and the last gets 20 px more.
			int width = fontMetrics.stringWidth(tableModel.getColumnName(2).toString());

			getColumnModel().getColumn(0).setMaxWidth(width);
			getColumnModel().getColumn(0).setMinWidth(width);
			getColumnModel().getColumn(0).setPreferredWidth(width);

			getColumnModel().getColumn(1).setMaxWidth(width);
			getColumnModel().getColumn(1).setMinWidth(width);
			getColumnModel().getColumn(1).setPreferredWidth(width);

			getColumnModel().getColumn(2).setMaxWidth(width + 20);
			getColumnModel().getColumn(2).setMinWidth(width + 20);
			getColumnModel().getColumn(2).setPreferredWidth(width + 20);	
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OverrideTable - setOverrideTableProperties");
		}	
	}
	
    public int alignmentFor(int row, int column)
    {
    	// Column 0 (contract) is left-aligned, all others centred.
    	return (column == 0) ? SwingConstants.LEFT : SwingConstants.CENTER;
    }
    
	@Override
	public TableCellRenderer getCellRenderer(int row, int column)
	{
        alignRenderer.setHorizontalAlignment(alignmentFor(row, column));
        
		return alignRenderer;
	}
	
	public void addOverride(ContractOverride data)
	{
		tableModel.addOverride(data);
	}
	
	// removes the selected row from the model and returns it
	public ContractOverride getSelectedOverride()
	{
		int index = getSelectedRow();
		
		if (index >= 0)
			return tableModel.removeOverrideAt(index);
		
		return null;
	}
	
	public void selectContract(String contractStringValue)
	{
		ContractOverride data;
		
		// Scans every row and stops at the first contract whose string form matches; with no match
		// the selection is left as it was.
		for (int i = 0; i < getRowCount(); i++)
		{
			data = tableModel.getOverrideAt(i);
			
			if (data == null || data.getContract() == null)
				continue;
			
			if (contractStringValue.equals(data.getContract().toString()))
			{
				setRowSelectionInterval(i, i);
				scrollRectToVisible(getCellRect(i, 0, true));
				break;
			}
		}
	}
}
