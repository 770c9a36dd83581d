/*
 * Adds a startup column to the bots data model: getValue returns the row's start DateTime for
 * display, and getLongValue returns it as milliseconds. Every other key is passed to the base
 * model.
 */
package CVS.ui.filters;

import CVS.bots.table.model.BotsDataModel;
import CVS.bots.table.model.RowKey;

public class StartupTableModel extends BotsDataModel {

	public StartupTableModel() {
		super();
	}

	@Override
	public Object getValue(String key, int rowIndex) {
		if ("startup".equals(key)) {
			RowKey tableKey = (RowKey) rows.get(rowIndex);
			if (tableKey == null)
				return null;

			if (key.equals("name"))
				return tableKey.getName();

			// The cast assumes that every value stored in this model is a StartupColumn. A key
			// with no stored row yields null.
			StartupColumn row = (StartupColumn) values.get(tableKey);
			if (row == null)
				return null;

			return row.createPositionsQuery();
		}

		return super.getValue(key, rowIndex);
	}

	@Override
	public long getLongValue(RowKey key, String headerKey) {
		if (headerKey.equals("startup")) {
			StartupColumn row = (StartupColumn) values.get(key);
			// -1 marks a key that has no stored row.
			if (row == null)
				return -1;

			return row.createPositionsQuery().getMillis();
		}

		return super.getLongValue(key, headerKey);
	}
}
