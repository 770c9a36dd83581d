/*
 * Builds a read-only Swing table of three rows by ten columns and fills it from a ValueFormatter.
 * The first column holds the row labels, and the other nine hold tick offsets from -4 to 4.
 * updateValues asks the formatter for one string per direction and offset and writes it into the
 * matching cell, so the table shows whatever was last written.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.model.BaseTableModel;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

/**
 * Provides a table of volatility results that are filled in manually.
 */
class VolatilityTable extends LifecycleObject
{

	/**
	 * Supplies each cell's text; it is cleared on release, and updateValues dereferences it, so
	 * updateValues must not run after release.
	 */
	private ValueFormatter owner;
	
	/**
	 * Holds the cell data the JTable displays; updateValues writes into it and the table sees the
	 * changes through the model.
	 */
	private BaseTableModel tableModel;
	private JTable table;
	

	public VolatilityTable (ValueFormatter arg)
	{
		this.owner = arg;
		
		// The same plain default font is set on the body and the header so both match.
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		// Row 0 is the upward trend, row 1 no trend and row 2 downward, the order updateValues
		// writes in; header k gives offset k-5, so column 1 is -4 and column 5 is 0.
		this.tableModel = 
			new VolatilityTableModel(this, new Object[][] 
	           {
	               { "VI+UVI", null, null, null, null, null, null, null, null, null },
	               { "VI"  , null, null, null, null, null, null, null, null, null },
	               { "VI-DVI", null, null, null, null, null, null, null, null, null }
	           },
	           new String [] 
	           {
	               "", "-4", "-3", "-2", "-1", "0", "1", "2", "3", "4"
	           });
		
		this.table = new JTable();
		this.table.setFont(font);
		this.table.getTableHeader().setFont(font);
		// Selection runs by column only, so a click selects a whole tick-offset column rather than
		// a row.
		this.table.setColumnSelectionAllowed(true);
		// Stretches the table to the full height of an enclosing scroll pane.
		this.table.setFillsViewportHeight(true);
		this.table.setRowSelectionAllowed(false);
		// The model is attached before the column model is read, since the columns below are
		// created from the model.
		this.table.setModel(tableModel);
		// All ten columns are fixed in width; getColumn throws if the model defines fewer columns.
		this.table.getColumnModel().getColumn(0).setResizable(false);
		this.table.getColumnModel().getColumn(1).setResizable(false);
		this.table.getColumnModel().getColumn(2).setResizable(false);
		this.table.getColumnModel().getColumn(3).setResizable(false);
		this.table.getColumnModel().getColumn(4).setResizable(false);
		this.table.getColumnModel().getColumn(5).setResizable(false);
		this.table.getColumnModel().getColumn(6).setResizable(false);
		this.table.getColumnModel().getColumn(7).setResizable(false);
		this.table.getColumnModel().getColumn(8).setResizable(false);
		this.table.getColumnModel().getColumn(9).setResizable(false);
		
	}  // constructor
	
	
	@Override
	public void release ()
	{
		if (isReleased2())
		  return;

		this.owner = null;
		
		super.release();
	}
	
	
	/** Returns a component that can be added to a panel. */
	public Component getComponent ()
	{ return this.table; }
	
	
	public void updateValues (PricingResult indicator)
	{
		// Each call passes the cell value, then row, then column; for example ZERO with no trend
		// goes to row 1, column 5, under the '0' header.
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.NONE, TickOffset.MINUS_4), 1, 1);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.NONE, TickOffset.MINUS_3), 1, 2);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.NONE, TickOffset.MINUS_2), 1, 3);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.NONE, TickOffset.MINUS_1), 1, 4);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.NONE, TickOffset.ZERO), 1, 5);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.NONE, TickOffset.PLUS_1), 1, 6);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.NONE, TickOffset.PLUS_2), 1, 7);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.NONE, TickOffset.PLUS_3), 1, 8);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.NONE, TickOffset.PLUS_4), 1, 9);
		
		// Upward values fill row 0, labelled VI+UVI.
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.UPWARD, TickOffset.MINUS_4), 0, 1);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.UPWARD, TickOffset.MINUS_3), 0, 2);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.UPWARD, TickOffset.MINUS_2), 0, 3);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.UPWARD, TickOffset.MINUS_1), 0, 4);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.UPWARD, TickOffset.ZERO), 0, 5);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.UPWARD, TickOffset.PLUS_1), 0, 6);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.UPWARD, TickOffset.PLUS_2), 0, 7);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.UPWARD, TickOffset.PLUS_3), 0, 8);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.UPWARD, TickOffset.PLUS_4), 0, 9);
		
		// Downward values fill row 2, labelled VI-DVI.
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.DOWNWARD, TickOffset.MINUS_4), 2, 1);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.DOWNWARD, TickOffset.MINUS_3), 2, 2);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.DOWNWARD, TickOffset.MINUS_2), 2, 3);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.DOWNWARD, TickOffset.MINUS_1), 2, 4);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.DOWNWARD, TickOffset.ZERO), 2, 5);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.DOWNWARD, TickOffset.PLUS_1), 2, 6);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.DOWNWARD, TickOffset.PLUS_2), 2, 7);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.DOWNWARD, TickOffset.PLUS_3), 2, 8);
		tableModel.setValueAt(this.owner.formatValue(indicator, TrendDirection.DOWNWARD, TickOffset.PLUS_4), 2, 9);
		
	}
	
}
