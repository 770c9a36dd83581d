package CVS.order.entry;

import CVS.util.RunnableTask;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Runs the deferred table refresh posted by OverrideTableModel, firing a full data-changed event
 * and swallowing NoSuchElementException thrown during it.
 */
class TableRefresher extends RunnableTask
{
	final OverrideTableModel model;
	
	TableRefresher(OverrideTableModel model)
	{
		super();
		this.model = Objects.requireNonNull(model);
	}
	
	@Override
	public void execute()
	{
		try
		{
			model.fireTableDataChanged();
		}
		catch (NoSuchElementException e)
		{
			// ignored
		}
	}
}
