package CVS.equivalents;

import CVS.util.TimerRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;

/**
 * A symbol picked in the selector shows its name and loads its trading months into the month
 * combo; both combos stay disabled until ContractNamesTask has filled it. "--None--" clears the
 * selection.
 */
class FirstComboListener implements ActionListener
{
	final ContractSelectorPanel panel;

	FirstComboListener(ContractSelectorPanel p)
	{
		super();
		this.panel = Objects.requireNonNull(p);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object key = panel.firstCombo.getSelectedItem();
		ContractEntry entry = key == null ? null : (ContractEntry) panel.entries.get(key);
		panel.selectedEntry = entry;
		if (entry == null)
		{
			panel.nameField.setText("");
			panel.secondCombo.setModel(new DefaultComboBoxModel<>());
			panel.notifyListeners(null, null);
			return;
		}
		panel.nameField.setText(entry.getName());
		panel.firstCombo.setEnabled(false);
		panel.secondCombo.setEnabled(false);
		TimerRegistry.getInstance().getDefaultGroup().schedule(new ContractLoadTask(panel, entry.getSymbol()), 0);
	}
}
