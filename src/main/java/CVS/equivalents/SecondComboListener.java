package CVS.equivalents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * A month picked in the selector resolves the contract of the selected symbol and month and tells
 * the selector's listeners.
 */
class SecondComboListener implements ActionListener
{
	final ContractSelectorPanel panel;

	SecondComboListener(ContractSelectorPanel p)
	{
		super();
		this.panel = Objects.requireNonNull(p);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		ContractEntry entry = panel.selectedEntry;
		Object month = panel.secondCombo.getSelectedItem();
		if (entry == null || month == null)
			return;
		panel.notifyListeners(entry, panel.findContract(entry.getSymbol(), month.toString()));
	}
}
