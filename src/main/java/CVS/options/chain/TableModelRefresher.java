/*
 * Task that, when executed, fires a full data-changed event on the non-null model given at
 * construction.
 */
package CVS.options.chain;

import CVS.util.RunnableTask;

import java.util.Objects;

class TableModelRefresher extends RunnableTask
{
	final OptionsTableModel owner;

	TableModelRefresher(OptionsTableModel model)
	{
		super();
		Objects.requireNonNull(model);
		owner = model;
	}

	@Override
	public void execute()
	{
		owner.fireTableDataChanged();
	}
}
