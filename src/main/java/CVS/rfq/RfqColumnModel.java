/*
 * Defines the RFQ table's twelve columns in display order, each with a fixed identifier and a
 * header text looked up in the localized table-header messages.
 */
package CVS.rfq;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.i18n.Messages;

class RfqColumnModel extends ManagedColumnModel {

	public RfqColumnModel() {
		// The first argument is the identifier that code matches on, while the second is only the
		// displayed text; renaming an identifier breaks lookups such as the Bid and Ask checks in
		// the click handler.
		addNamedColumn("Type",
				Messages.getMessage("TableHeaders", "id_type"));
		addNamedColumn("Side",
				Messages.getMessage("TableHeaders", "id_side"));
		addNamedColumn("Qty",
				Messages.getMessage("TableHeaders", "id_quantity"));
		addNamedColumn("Contract",
				Messages.getMessage("TableHeaders", "id_contract"));
		addNamedColumn("Time",
				Messages.getMessage("TableHeaders", "id_timestamp"));
		addNamedColumn("Date",
				Messages.getMessage("TableHeaders", "id_date"));
		addNamedColumn("Open",
				Messages.getMessage("TableHeaders", "id_open"));
		addNamedColumn("Close",
				Messages.getMessage("TableHeaders", "id_close"));
		addNamedColumn("High",
				Messages.getMessage("TableHeaders", "id_high"));
		addNamedColumn("Low",
				Messages.getMessage("TableHeaders", "id_low"));
		// Bid and Ask are the only columns where a click can place an order.
		addNamedColumn("Bid",
				Messages.getMessage("TableHeaders", "id_bid"));
		addNamedColumn("Ask",
				Messages.getMessage("TableHeaders", "id_ask"));
	}

}
