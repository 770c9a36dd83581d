package CVS.options.chain;

import CVS.util.LargeOperation;

import java.util.Objects;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;

/**
 * Builds a new column model for the chain table model from the column settings in the background,
 * then puts it in place of the current one and tells the table that the structure changed.
 */
class ColumnLoadTask extends LargeOperation
{
	final OptionsTableModel owner;
	final DefaultTableColumnModel columnModel;
	final Vector columnSettings;

	ColumnLoadTask(OptionsTableModel owner, DefaultTableColumnModel columnModel, Vector columnSettings)
	{
		super();
		this.owner = Objects.requireNonNull(owner);
		this.columnModel = columnModel;
		this.columnSettings = columnSettings;
	}

	@Override
	public void prepare()
	{
	}

	@Override
	public void doWork()
	{
		owner.addColumns(columnModel, columnSettings);
	}

	@Override
	public void complete()
	{
		// A released model keeps no column model.
		if (owner.columnModel == null)
		{
			return;
		}
		owner.columnModel = columnModel;
		owner.fireTableStructureChanged();
	}
}
