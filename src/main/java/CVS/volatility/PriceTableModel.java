/*
 * Table model for the pricing dialog's price grid that requires a non-null owner and makes every
 * cell read-only through one flag per column.
 */
package CVS.volatility;

import CVS.ComponentsV2.model.BaseTableModel;

import java.util.Objects;

class PriceTableModel extends BaseTableModel {
	
	PriceTableModel(PricingTesterDialog dialog, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		Objects.requireNonNull(dialog);
		owner = dialog;
		
	}


	boolean[] editableColumns = new boolean[] {
			false, false, false, false, false, false
		};
	
	final PricingTesterDialog owner;

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// columnIndex must be 0 to 5, because the flag array holds exactly six entries, all false.
		return editableColumns[columnIndex];
	}
	
}
