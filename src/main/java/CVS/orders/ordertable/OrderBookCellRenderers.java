package CVS.orders.ordertable;

import CVS.LifecycleObject;
import CVS.ComponentsV2.tablecells.HeaderCell;
import CVS.quotes.monitor.CellFontStyle;
import CVS.quotes.monitor.ImpliedSizeController;
import CVS.quotes.monitor.QuoteField;
import CVS.quotes.monitor.QuoteModel;
import CVS.quotes.monitor.TableProperties;
import CVS.quotes.monitor.TableRowLookup;
import CVS.text.CellGrid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;

/**
 * Holds the various cell renderers for various states of the data.
 *  
 */
public class OrderBookCellRenderers extends LifecycleObject {
	
	// Different types of renderer.

	private final HeaderCell impliedAskRenderer;

	private final HeaderCell askRenderer;

	private final HeaderCell bidRenderer;

	private final HeaderCell impliedBidRenderer;

	private final HeaderCell impliedNeutralRenderer;

	private final HeaderCell neutralRenderer;

	private final HeaderCell selectedRenderer;
	
	private final ImpliedSizeController priceFormatter;
	
	private final TableRowLookup orderBookModel;
	
	private final Component ownerComponent;
	
	private final TableProperties settings;

	/**
	 * Seven shared renderers serve every cell. State set on one, such as selection, width or size,
	 * persists until the next call, so use a returned renderer before asking for another.
	 */
	public OrderBookCellRenderers(Component ownerComponent, CellGrid cellGrid, TableRowLookup orderBookModel, ImpliedSizeController priceFormatter, TableProperties settings) {
		this.ownerComponent = ownerComponent; 
		this.orderBookModel = orderBookModel;
		this.priceFormatter = priceFormatter;
		this.settings = settings;
		impliedAskRenderer = new HeaderCell(cellGrid);
		askRenderer = new HeaderCell(cellGrid);
		selectedRenderer = new HeaderCell(cellGrid);
		bidRenderer = new HeaderCell(cellGrid);
		impliedBidRenderer = new HeaderCell(cellGrid);
		impliedNeutralRenderer = new HeaderCell(cellGrid);
		neutralRenderer = new HeaderCell(cellGrid);
	}

	@Override
	public void release() {
		// Release is idempotent: after the first call this returns immediately.
		if (isReleased2()) {
			return;
		}
		
		selectedRenderer.destroy();
		impliedAskRenderer.destroy();
		askRenderer.destroy();
		bidRenderer.destroy();
		impliedBidRenderer.destroy();
		impliedNeutralRenderer.destroy();
		neutralRenderer.destroy();
		
		super.release();
	}

	
	/**
	 * Return the correct cell renderer for the row AND column index.
	 * 
	 * @param row
	 * @param column
	 * @return
	 */
	public HeaderCell getCellRenderer(int row, int column) {
		HeaderCell cellRenderer;
		// A cell found here takes precedence over row and column styling.
		CellFontStyle selected = orderBookModel.findCell(row, column);
		QuoteModel rowData = orderBookModel.getRow(row);
		QuoteField key = orderBookModel.getColumn(column);
		if (selected != null) {
			// This cell is highlighted using the font from the selection.
			FontMetrics metrics = ownerComponent.getFontMetrics(selected.getFont());
			// Only the selected renderer has its width recomputed on each call, from the
			// selection's font. The others are set through applyImpliedFonts and
			// applyNonImpliedFonts.
			selectedRenderer.setColumnWidth(metrics, settings.getSeparatorAllocatedCharacters());
			cellRenderer = selectedRenderer;
		} else {
			// Even rows, starting with row 0, use the implied set and odd rows the plain set.
			// Within a set, BID and ASK columns get their own renderer and every other column the
			// neutral one.
			if (orderBookModel.isEvenRow(row)) {
				if (key == QuoteField.BID) {
					cellRenderer = impliedBidRenderer;
				} else if (key == QuoteField.ASK){
					cellRenderer = impliedAskRenderer;
				} else {
					cellRenderer = impliedNeutralRenderer;
				}
			} else {
				if (key == QuoteField.BID) {
					cellRenderer = bidRenderer;
				} else if (key == QuoteField.ASK){
					cellRenderer = askRenderer;
				} else {
					cellRenderer = neutralRenderer;
				}
			}
		}
		// The flag comes from isImplied for every renderer returned, including the selected one.
		// It overwrites whatever flag an earlier call left.
		QuoteField columnTag = orderBookModel.getColumn(column);
		cellRenderer.setSelected(priceFormatter.isImplied(columnTag, rowData));
		return cellRenderer;
	}

	/**
	 * Return the ask renderer, or the implied ask renderer, flagged with the
	 * implied size marker setting.
	 * 
	 * @param doNormal
	 * @return
	 */
	public HeaderCell getImpliedSizeRenderer(boolean doNormal) {
		// Here the selected flag carries the implied size marker setting rather than a selection
		// state. doNormal picks the plain ask renderer over the implied one.
		boolean valid = settings.getBooleanProperty("Show_Implied_Size_Marker");
		HeaderCell cellRenderer = doNormal ? askRenderer : impliedAskRenderer;
		cellRenderer.setSelected(valid);
		return cellRenderer;
	}

	/**
	 * Apply the specified FontMetrics and column width to the non-implied
	 * renderers.
	 * 
	 * @param metrics
	 * @param width
	 */
	public void applyNonImpliedFonts(FontMetrics metrics, int width) {
		// The selected renderer is left out; its width comes from the selection font in
		// getCellRenderer.
		askRenderer.setColumnWidth(metrics, width);
		bidRenderer.setColumnWidth(metrics, width);
		neutralRenderer.setColumnWidth(metrics, width);
	}

	/**
	 * Apply the specified FontMetrics and column width to the implied
	 * renderers.
	 * 
	 * @param metrics
	 * @param width
	 */
	public void applyImpliedFonts(FontMetrics metrics, int width) {
		impliedAskRenderer.setColumnWidth(metrics, width);
		impliedBidRenderer.setColumnWidth(metrics, width);
		impliedNeutralRenderer.setColumnWidth(metrics, width);
	}

	/**
	 * Set the current value of the arrows enabled status.
	 * 
	 * @param enabled
	 */
	public void setAllEnabled(boolean enabled) {
		// Turns arrow visibility on or off for all seven renderers.
		impliedAskRenderer.setArrowVisible(enabled);
		askRenderer.setArrowVisible(enabled);
		selectedRenderer.setArrowVisible(enabled);
		impliedBidRenderer.setArrowVisible(enabled);
		bidRenderer.setArrowVisible(enabled);
		impliedNeutralRenderer.setArrowVisible(enabled);
		neutralRenderer.setArrowVisible(enabled);
	}

	/**
	 * Set the border colour of all renderers to the specified colour.
	 * 
	 * @param color
	 */
	public void setAllColors(Color color) {
		selectedRenderer.setBorderColor(color);
		impliedAskRenderer.setBorderColor(color);
		askRenderer.setBorderColor(color);
		impliedBidRenderer.setBorderColor(color);
		bidRenderer.setBorderColor(color);
		impliedNeutralRenderer.setBorderColor(color);
		neutralRenderer.setBorderColor(color);
	}

	/**
	 * Set the size of the implied renderers.
	 * 
	 * @param size
	 */
	public void setImpliedBidSize(Dimension size) {
		// Only the implied bid renderer is resized; the implied ask renderer has its own setter.
		impliedBidRenderer.setFixedSize(size);
	}

	/**
	 * Set the size of the implied renderers.
	 * 
	 * @param size
	 */
	public void setImpliedAskSize(Dimension size) {
		impliedAskRenderer.setFixedSize(size);
	}

	/**
	 * Set the size of the non-implied renderers.
	 * 
	 * @param size
	 */
	public void setAskSize(Dimension size) {
		askRenderer.setFixedSize(size);
	}

	/**
	 * Set the size of the non-implied renderers.
	 * 
	 * @param size
	 */
	public void setBidSize(Dimension size) {
		bidRenderer.setFixedSize(size);
	}

	/**
	 * Set the size of the netural renderers.
	 * 
	 * @param size
	 */
	public void setImpliedNeutralSize(Dimension size) {
		impliedNeutralRenderer.setFixedSize(size);
	}

	/**
	 * Set the size of the netural renderers.
	 * 
	 * @param size
	 */
	public void setNeutralSize(Dimension size) {
		neutralRenderer.setFixedSize(size);
	}
}
