/*
 * Builds the fixed column set for the algorithm table when constructed: four button columns, then
 * five data columns, each added under a fixed identifier with header text read from the
 * "TableHeaders" messages. The button columns are then pinned to a fixed width. Initialization is
 * passed to the base model only when it has not already run.
 */
package CVS.algo.table;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.i18n.Messages;

/**
 * Builds and manages the columns of the {@link AlgorithmTable}
 * 
 * 
 */
public class ColumnConfig extends ManagedColumnModel
{
	/**
	 * 
	 *  Build and manage the columns of the {@link AlgorithmTable}
	 */
	public ColumnConfig()
	{
		// create static columns
		updateModelIndices();
	}

	@Override
	public void initialize()
	{
		// Returns early when already initialized, so calls such as the one from
		// AlgorithmTableModel.reset do not initialize twice.
		if (this.isInitialized())
			return;

		super.initialize();

	}

	/**
	 * Add the columns and fix the width of the button columns
	 */
	private void updateModelIndices()
	{
		// The order of these calls sets the column indices, so the Remove button is column 0. The
		// identifiers, not the translated headers, are what findColumnIndex, HiddenButtonColumns
		// and findColumn below match on.
		addNamedColumn("Remove button", Messages.getMessage("TableHeaders",
				"id_remove"));

		addNamedColumn("Start button", Messages.getMessage("TableHeaders",
				"id_start"));

		addNamedColumn("Stop button", Messages.getMessage("TableHeaders",
				"id_stop"));

		addNamedColumn("Edit button", Messages.getMessage("TableHeaders",
				"id_edit"));

		addNamedColumn("Algorithm name", Messages.getMessage("TableHeaders",
				"id_algorithm_name"));

		addNamedColumn("Version", Messages.getMessage("TableHeaders",
				"id_version"));

		addNamedColumn("Timestamp", Messages.getMessage("TableHeaders",
				"Timestamp"));

		addNamedColumn("Status", Messages.getMessage("TableHeaders",
				"id_status"));

		addNamedColumn("Activity", Messages.getMessage("TableHeaders",
				"id_activity"));

		// Setting the minimum and maximum to the same 75 fixes the width. The strings must match
		// the identifiers added above exactly, or the lookups will not find these columns.
		findColumn("Start button").setMinWidth(75);
		findColumn("Start button").setMaxWidth(75);
		findColumn("Start button").setResizable(false);

		findColumn("Stop button").setMinWidth(75);
		findColumn("Stop button").setMaxWidth(75);
		findColumn("Stop button").setResizable(false);

		findColumn("Edit button").setMinWidth(75);
		findColumn("Edit button").setMaxWidth(75);
		findColumn("Edit button").setResizable(false);

		findColumn("Remove button").setMinWidth(75);
		findColumn("Remove button").setMaxWidth(75);
		findColumn("Remove button").setResizable(false);
	}

}
