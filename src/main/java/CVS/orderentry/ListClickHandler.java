/*
 * On a left-button double-click in the dialog's preview list, copies the selected entry's account
 * and quantity into the dialog's account chooser and quantity spinner.
 */
package CVS.orderentry;

import CVS.util.ErrorReporter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class ListClickHandler extends MouseAdapter {
	final AccountGroupDialog combo;

	ListClickHandler(AccountGroupDialog combo) {
		super();
		
		Objects.requireNonNull(combo);
		this.combo = combo;
	}

	@Override
	public void mouseClicked(MouseEvent ev) {
		try {
			if (ev.getClickCount() == 2 && ev.getButton() == MouseEvent.BUTTON1) {
				// set Selected Account and Quantity
				AccountQuantity quantity = (AccountQuantity)combo.previewList.getSelectedValue();
				// With no selected entry, this access fails and the failure is reported rather
				// than propagated.
				combo.accountChooser.setSelectedItem(quantity.account);
				combo.quantitySpinner.setValue(quantity.quantity);
			}
		} catch (Throwable failure) {
			ErrorReporter.report(failure, getClass());
		}
	}
}
