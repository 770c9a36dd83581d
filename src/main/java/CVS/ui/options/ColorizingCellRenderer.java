/*
 * Renders options-table cells by starting from the pip renderer's component and restyling it with
 * the per-cell TextStyle from the model's popup handler. Order-entry cells are handed to the
 * owner's price renderer. The volatility minichart column returns the owner's shared minichart,
 * filled with that strike's volatility series. Strike cells may take the row colour of traded
 * strikes. Every other case falls through to the shared colouring at the end, and so does an
 * order-entry cell whose price renderer is missing or throws.
 */
package CVS.ui.options;

import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ThemeColors;
import CVS.cache.ContractCode;
import CVS.collections.DoubleSlice;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.G.greeks.Greek2;
import CVS.G.greeks.OptionGreeks;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for options tables that applies per-cell styles, the order entry renderer and the
 * volatility minichart.
 *
 */
class ColorizingCellRenderer extends PipTableCellRenderer {
	/**
	 * Supplies the highlighted row, the multi-select mode, the price renderer and the minichart
	 * component.
	 */
	private final OptionsTable owner;
	
	public ColorizingCellRenderer(OptionsTable owner, CellGrid border) {
		super(border);
		this.owner = owner;
	}
	
	/**
     * Returns the component used for drawing the cell.  This method is
     * used to configure the renderer appropriately before drawing.
     *
     * @param table The JTable that is asking the
     *              renderer to draw
     * @param value The value of the cell to be rendered.
     * @param isSelected true if the cell is to be rendered with the
     *                   selection highlighted; otherwise false
     * @param hasFocus true if the cell has the focus
     * @param row The row index of the cell being drawn
     * @param column  The column index of the cell being drawn
     */
    @Override
	public synchronized Component getTableCellRendererComponent(
        JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column
    ) {
		// The superclass sets up the default component for the value first; everything below only
		// overrides its colours, font, alignment and tooltip.
		DefaultTableCellRenderer renderer = (DefaultTableCellRenderer)super.getTableCellRendererComponent(
				table, value, isSelected, hasFocus, row, column);
		
		OptionsTableModel model = (OptionsTableModel)table.getModel();
		
		// May be null; the null checks below then leave the default renderer's font and colours in
		// place.
		TextStyle baseStyle = model.getPopupHandler().getCellStyle(row, column);
		if (baseStyle != null)
			renderer.setFont(baseStyle.getFont());
		
    	boolean isPut = ((model.getSide() == SeriesKind.Put) ? true : false);
		// Each header value is an ItemRef, and its parent OptionColumn picks the branch below.
		ItemRef ref = (ItemRef)model.getColumnModel().getColumn(column).getHeaderValue();
		// The owner's highlighted row; it only matters when multi-select is off.
		int selectedRow = this.owner.getHighlightedRow();
		if (ref.getParent() == OptionColumn.ORDER_ENTRY_COLUMN) {
			CVS.options.chain.OrderEntryCellRenderer cellRenderer = owner.getPriceRenderer();
			boolean hasRenderer = cellRenderer != null && model != null ? true : false;
			try {
			      if (hasRenderer) {
				// The renderer takes the colours and display rules of the order entry settings.
				CVS.q.j.orderentry.OrderEntrySettings current = model.getPreferences().getConfigSource().getOrderEntrySettings();
				CVS.options.chain.RendererSettings display = new CVS.options.chain.RendererSettings();
				// A fresh settings object is filled from the order entry colour scheme and display
				// rules and merged into the price renderer on every paint.
				display.getTableStyle().getColorScheme().copyFrom(current.getQuoteSettings().getColorScheme());
				display.getFontStyle().getSettings().copyFrom(current.getDisplayRules().getSettings());
				cellRenderer.mergeSettings(display);
				// A cell JTable reports as selected gets the theme selection colours. With single
				// selection, the owner's highlighted row gets the table selection colours, and any
				// other cell uses the cell style.
				if (isSelected) {
				    cellRenderer.setBackground(ThemeColors.SELECTION_BG);
				    cellRenderer.setForeground(ThemeColors.TEXT_COLOR);
				} else {
				          
				    if (!this.owner.isMultiSelectEnabled()) {
				            if (row == selectedRow) {
				                cellRenderer.setBackground(SortableTable.SELECTION_BACKGROUND);
						cellRenderer.setForeground(SortableTable.SELECTION_FOREGROUND);
					    } else {
						// In TextStyle, the foreground slot holds the cell background and the
						// background slot holds the text colour, as RowCellStyler fills them, so
						// the two are read crosswise here.
						cellRenderer.setBackground(baseStyle.getForeground());
						cellRenderer.setForeground(baseStyle.getBackground());
				            }
					  		
					}else {
					      cellRenderer.setBackground(baseStyle.getForeground());
						  cellRenderer.setForeground(baseStyle.getBackground());
					  
					}
				 	}
				 	cellRenderer.setFont(baseStyle.getFont());
					// The style's font-size slot carries a SwingConstants alignment value.
					cellRenderer.setHorizontalAlignment(baseStyle.getFontSize());
				return cellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);				
			 }
		      }catch (Throwable t) {
			    ErrorReporter.report(t, this.getClass());
		      }
			
		} else if (ref.getParent() == OptionColumn.VOLATILITY_COLUMN) {
			// The volatility column shows the row's theoretical text as its tooltip.
			renderer.setToolTipText(model.getTheoreticalText(row));
			
		} else if (ref.getParent() == OptionColumn.VOLATILITY_MINICHART_COLUMN) {
			// render the volatility minichart with the series for this strike
			ContractCode strikeCode = model.getStrikeByRow(row);
			// Both series stay null when the row has no strike or the strike has no greeks, so
			// setData receives nulls.
			DoubleSlice streamData = null;
			DoubleSlice customData = null;
			if (strikeCode != null) {	
			// isPut chooses the put or call greeks for the strike, following the model's side.
			OptionGreeks greeks = model.getGreeksFor(strikeCode, isPut);
				if (greeks != null) {
					streamData = greeks.findSeries(Greek2.VOLATILITY).asSlice();
					customData = greeks.findSeries(Greek2.VOLATILITYCUSTOM).asSlice();
				}
			}
					
			this.owner.volumeMinichart.setData(streamData, customData);
			this.owner.volumeMinichart.setToolTipText(model.getTheoreticalText(row));
			
			if (isSelected) {
				this.owner.volumeMinichart.setBackground(ThemeColors.SELECTION_BG);
				this.owner.volumeMinichart.setForeground(ThemeColors.TEXT_COLOR);
			} else {
				if (baseStyle != null) {
					if (!this.owner.isMultiSelectEnabled()) {
						if (row == selectedRow) {
							this.owner.volumeMinichart.setBackground(SortableTable.SELECTION_BACKGROUND);
							this.owner.volumeMinichart.setForeground(SortableTable.SELECTION_FOREGROUND);
						} else {
							this.owner.volumeMinichart.setBackground(baseStyle.getForeground());
							this.owner.volumeMinichart.setForeground(baseStyle.getBackground());
						}
					} else {
						this.owner.volumeMinichart.setBackground(baseStyle.getForeground());
						this.owner.volumeMinichart.setForeground(baseStyle.getBackground());
					}
				}
			}
			
			if (baseStyle != null) {
				this.owner.volumeMinichart.setFont(baseStyle.getFont());
				this.owner.volumeMinichart.setHorizontalAlignment(baseStyle.getFontSize());
			}
			// Returns the owner's single minichart, reconfigured for this row, instead of the
			// default renderer.
			return this.owner.volumeMinichart;			
		} else if (ref.getParent() == OptionColumn.STRIKE_COLUMN && this.owner.isColorTradedStrikes() == true) {					
			// Puts the row colour in the style's foreground slot and a blend of it with the old
			// background slot in the background slot; the common block below then applies them
			// crosswise.
			Color rowColor = model.getRowColor(row);
			if (rowColor != null && baseStyle != null) {
				baseStyle.setForeground(rowColor);
				Color bkg = baseStyle.getBackground();
				Color colorwithAlphaValue = ColorUtil.blend(rowColor, bkg, true);
				baseStyle.setBackground(colorwithAlphaValue);				
			}
		} else {
			// Clears any tooltip left by an earlier call on the same renderer.
			renderer.setToolTipText(null);
		}
		
		// Selected cells keep the colours the superclass set; unselected cells follow the same
		// highlighted-row rule as the branches above.
		if (!isSelected && baseStyle != null) { 
			if (!this.owner.isMultiSelectEnabled()) {
				if (row == selectedRow) {
					renderer.setBackground(SortableTable.SELECTION_BACKGROUND);
					renderer.setForeground(SortableTable.SELECTION_FOREGROUND);
				} else {
					renderer.setBackground(baseStyle.getForeground());
					renderer.setForeground(baseStyle.getBackground());
				}
			}else {
				renderer.setBackground(baseStyle.getForeground());
				renderer.setForeground(baseStyle.getBackground());
			
			}
		}
		
		// Font and alignment are applied whether or not the cell is selected.
		if (baseStyle != null) {
			renderer.setFont(baseStyle.getFont());
			renderer.setHorizontalAlignment(baseStyle.getFontSize());
		}
		
		return renderer;
		
    }
	
}
