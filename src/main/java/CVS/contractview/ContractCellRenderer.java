package CVS.contractview;

import CVS.uds.ui.UdsBuilder;
import CVS.contract.Contract;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Renderer of the contract cells of the table.
 * This renderer takes UDS into account.
 */
@SuppressWarnings("serial")
public class ContractCellRenderer extends StripedCellRenderer {
	private UdsBuilder uds;
	
	
	/**
	 * Constructs a renderer with given theme and UDS builder to use.
	 * @param theme the theme
	 * @param uds UDS builder
	*/
	public ContractCellRenderer(LookSettings theme, final UdsBuilder uds) {
		super(theme);
		this.uds = uds;
	}
	
	/**
	 * Frees resources.
	*/
	@Override
	public void dispose() {
		if(isDisposed()) return;
		uds = null;
	}

	/**
	 * Prepares renderer for cell with the given properties.
	 * @param table owning table
	 * @param value value for this cell
	 * @param selected <code>true</code> if this cell is selected
	 * @param focused <code>true</code> if it is the global focused cell
	 * @param row row location
	 * @param column column location
	 * @return the component to use for rendering
	*/
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
		Component result = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
		LookSettings theme = getTheme();
		if(value instanceof Contract) {
			Contract c = (Contract)value;
			// While UDS is inactive, contract cells keep the striped colors set by the superclass.
			if(uds.isActive()) {
				if(uds.containsContract(c)) {
					// Contracts in the builder take the builder's color; others fall back to the
					// even-row and header-label colors.
					Color bg = uds.colorFor(c);
					result.setBackground(bg);
					result.setForeground(uds.getPlainColor());
				}
				else {
					result.setBackground(theme.getColor(ThemeColor.TABLE_EVEN_ROW_BG));
					result.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
				}
			}
		} else {
			// Non-contract cells always get these colors, whatever the UDS state.
			result.setBackground(theme.getColor(ThemeColor.TABLE_EVEN_ROW_BG));
			result.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
		}
		return result;
	}
}
