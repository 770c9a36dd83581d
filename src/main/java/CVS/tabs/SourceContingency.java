package CVS.tabs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Keys and selections of a listenable combo box: Enter and Escape start or stop its key targets,
 * and a newly selected item is told to its selection listeners.
 */
class SourceContingency extends KeyAdapter implements ItemListener
{
	final ListenableComboBox owner;

	SourceContingency(ListenableComboBox owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		owner.dispatchKey(e);
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if (e.getStateChange() == ItemEvent.SELECTED)
			owner.fireSelectionChanged();
	}
}
