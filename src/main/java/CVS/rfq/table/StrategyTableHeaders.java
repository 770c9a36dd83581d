/*
 * Defines the strategy table's column model: six columns registered by fixed key with localized
 * header text, in the order they are added.
 */
package CVS.rfq.table;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.i18n.Messages;

class StrategyTableHeaders extends ManagedColumnModel {

	public StrategyTableHeaders() {

		this.addNamedColumn("Status", Messages.getMessage(
				"TableHeaders", "id_status"));
		this.addNamedColumn("Reason", Messages.getMessage(
				"TableHeaders", "id_reason"));
		this.addNamedColumn("Strategy", Messages.getMessage(
				"TableHeaders", "id_strategy"));
		this.addNamedColumn("Description", Messages.getMessage(
				"TableHeaders", "id_description"));
		this.addNamedColumn("Time", Messages.getMessage(
				"TableHeaders", "id_time"));
		this.addNamedColumn("Date", Messages.getMessage(
				"TableHeaders", "id_date"));
		
	}

	/**
	 * Takes every column out of the model.
	 */
	public void dispose() {
		// Removing index 0 on each pass avoids index shifts, and the loop stops when the count
		// reaches zero, so an empty model is left as it is.
		while (this.getColumnCount() > 0) {
			this.removeColumn(this.getColumn(0));
		}
	}

}
