package CVS.ComponentsV2;

import java.util.Objects;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Passes the changes of the wrapped combo box model to the filtering model.
 */
class DelegateDataListener implements ListDataListener
{
	final FilterComboBoxModel owner;

	DelegateDataListener(FilterComboBoxModel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void intervalAdded(ListDataEvent e)
	{
		owner.onIntervalAdded(e);
	}

	@Override
	public void intervalRemoved(ListDataEvent e)
	{
		owner.onIntervalRemoved(e);
	}

	@Override
	public void contentsChanged(ListDataEvent e)
	{
		owner.onContentsChanged(e);
	}
}
