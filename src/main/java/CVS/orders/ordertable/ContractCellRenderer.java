package CVS.orders.ordertable;

import CVS.quotes.monitor.QuoteField;
import CVS.quotes.monitor.QuoteTable;
import CVS.quotes.monitor.QuoteTableModel;
import CVS.util.QuoteStatus;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The ContractCellRenderer is responsible for showing a table's contract (instrument
 * name) cell with an icon (if required) based on the quote of the row.
 * 
 */
public class ContractCellRenderer extends DefaultTableCellRenderer {
	private final QuoteTable orderTable;
	private String displayValue = null;
	
	public ContractCellRenderer(QuoteTable orderTable) {
		super();
		this.orderTable = orderTable;
	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {
		
		// A null table gets the renderer back unconfigured, before orderTable is touched.
		if(table == null){			
			return this;
		}
		
		// On a special row that is the selection anchor, the cell is drawn as focused.
		if (orderTable.isSpecialRow(row) && orderTable.getSelectionModel().getAnchorSelectionIndex() == row) {
			hasFocus = true;
		}
		
		QuoteTableModel orderTableModel = orderTable.getQuoteModel();
		QuoteField key = orderTableModel != null ? orderTableModel.getColumnKey(column) : null;
		
		ImageIcon icon = null;
		// Only the contract column gets an icon. A null model gives a null key, so getQuote is
		// never called on it.
		if(key == QuoteField.CONTRACT){
			//icon for the quote of this row
			icon = QuoteStatus.getQuoteIcon(orderTableModel.getQuote(row));
			if(icon != null) {
				//position the icon
				setHorizontalTextPosition(LEADING);
				// Text position and alignment are set only when there is an icon. They stay on
				// this shared renderer for later cells, because only the icon is reset below.
				setAlignmentX(4.0F);
			}
		}

		//set the icon
		setIcon(icon);
	
		
		// Since this is the clone of the default table cell renderer,
		// we need to remember to set the font of the table cell renderer
		// component to the font of the table.
		setFont(table.getFont());

		// A selected focused cell prefers the selected highlight border. It falls back to the
		// plain focus border when the look and feel has none.
		if (hasFocus) {
			Border border = null;
			if (isSelected) {
				border = (Border)UIManager.get("Table.focusSelectedCellHighlightBorder");
			}
			if (border == null) {
				border = (Border)UIManager.get("Table.focusCellHighlightBorder");
			}
			setBorder(border);

		} else {
			setBorder(getNoFocusBorder());
		}
		
		// A non-null displayValue replaces the value of every cell until it is cleared.
		setValue(displayValue != null ? displayValue : value);

		return this;
	}	

	private Border getNoFocusBorder() {
		// The look and feel's border is preferred, with the inherited noFocusBorder as the
		// fallback.
		Border border = UIManager.getBorder("Table.cellNoFocusBorder");
		if (border != null) {
			return border;
		}
		return noFocusBorder;
	}
	
	public void setDisplayValue(String value) {
		displayValue = value;
	}
}
