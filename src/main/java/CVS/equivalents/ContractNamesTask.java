/*
 * Loads the month codes into the second combo, selects either the pending month (then clears it)
 * or the first code, and finally re-enables and focuses the first combo.
 */
package CVS.equivalents;

import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.DefaultComboBoxModel;

class ContractNamesTask extends RunnableTask
{
	final String[] names;
	final ContractLoadTask task;
	
	ContractNamesTask(ContractLoadTask t, String[] names)
	{
		super();
		this.names = names;
		Objects.requireNonNull(t);
		this.task = t;
	}
	
	@Override
	public void execute() {
		
		task.panel.secondCombo.setEnabled(true);
		task.panel.secondCombo.setModel(new DefaultComboBoxModel<>(names));
	
		// An empty list skips selection, so pendingSelection stays set for a later load.
		if (task.panel.secondCombo.getItemCount() > 0) {
			if (task.panel.pendingSelection == null) {
				task.panel.secondCombo.setSelectedIndex(0);
			} else {
				task.panel.secondCombo.setSelectedItem(task.panel.pendingSelection);
				task.panel.pendingSelection = null;
			}
		}
		
		task.panel.firstCombo.setEnabled(true);
		task.panel.firstCombo.grabFocus();
	}

}
