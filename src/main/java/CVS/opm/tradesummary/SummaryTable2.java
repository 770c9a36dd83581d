package CVS.opm.tradesummary;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

/**
 * The table used for the trades summary details.
 */
class SummaryTable2 extends SortableTable implements RecordListener {

	private SummaryCellRenderer renderer;
	private FillsTableModel owner;
	

	/**
	 * Constructor.
	 * 
	 * @param model The data model for the table.
	 */
	public SummaryTable2(FillsTableModel model) {
		super(model, model.getColumnModel());
		this.owner = model;

		// Create default renderer
		setRowHeight(Math.max(FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 5, 20));
		// Selection is switched off entirely; the rows are for display only.
		this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setRowSelectionAllowed(false);
		this.setCellSelectionEnabled(false);
		// A single renderer serves every cell, and getCellRenderer always returns it.
		this.renderer = new SummaryCellRenderer(model);
		this.setGridColor(ThemeColors.computeGridColor(Color.WHITE));
		
		// Prepare for sorting
		setSlotCount(1);
		// The table listens to its own sort records and turns the first slot into the model's sort
		// order.
		addListener(this);
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void dispose() {
		if (isDisposed())
			return;
		
		removeListener(this);
		// The renderer is released so it drops its reference to the model.
		this.renderer.release();
		this.owner = null;
		
		super.dispose();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return this.renderer;
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void onRecord(SortableTable record) {
		
		try {
			String column = record.getSlotColumn(ColumnSlot.FIRST);
			if (column == null) {
				// No sort column and UNSORTED both clear the sort order, so the model falls back
				// to contract order.
				this.owner.getModel().setSortOrder(null);
			} else {
				SortOrder3 order = record.getSlotOrder(ColumnSlot.FIRST);
	            if (order.equals(SortOrder3.UNSORTED)) {
	            	this.owner.getModel().setSortOrder(null);
	            } else {
					ColumnComparator comparator = new ColumnComparator(column, order);
					this.owner.getModel().setSortOrder(comparator);
	            }
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"Trades Summary - sort direction changed");
		}
	}

	/**
	 * Updates the colors used by the component.
	 * 
	 * @param oddRowsBackground The background color for odd-numbered rows.
	 * @param evenRowBackground The background color for even-numbered rows.
	 * @param textColor The color applied for the text in the cells.
	 * @param borderColor The color applied for the lines between the cells.
	 */
	public void setColors(Color oddRowsBackground, Color evenRowBackground,
			Color textColor, Color borderColor) {

		// The setters map the even color to even rows and the odd color to odd rows.
		this.renderer.setTextColor(textColor);
		this.renderer.setEvenRowColor(evenRowBackground);
		this.renderer.setOddRowColor(oddRowsBackground);
		setGridColor(borderColor);
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// The renderer is still null while the superclass constructor calls setFont.
		if (this.renderer == null)
			return;
		
		this.renderer.setPlainFont(font);
	}
}
