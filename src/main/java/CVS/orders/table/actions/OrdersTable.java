/*
 * Defines the orders table's twenty columns in display order, each with a short identifier and a
 * localized header, and sets their starting widths. The OP actions column is pinned at 100 pixels
 * and cannot be resized. setColumnWidth pins any column to an exact width in the same way.
 */
package CVS.orders.table.actions;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.i18n.Messages;

import javax.swing.table.TableColumn;

public class OrdersTable extends ManagedColumnModel {

	public OrdersTable() {

		addNamedColumn("OP", Messages.getMessage("Properties", "Actions"));
		addNamedColumn("ID", Messages.getMessage("TableHeaders", "id_id"));
		addNamedColumn("NM", Messages.getMessage("Properties", "id_name"));
		addNamedColumn("AC", Messages.getMessage("TableHeaders", "id_account"));
		addNamedColumn("CT", Messages.getMessage("TableHeaders", "id_contract"));
		addNamedColumn("CBD", Messages.getMessage("TableHeaders", "id_calculated_bid"));
		addNamedColumn("OBD", Messages.getMessage("TableHeaders", "id_order_bid"));
		addNamedColumn("OBZ", Messages.getMessage("TableHeaders", "id_order_bid_size"));
		addNamedColumn("OAZ", Messages.getMessage("TableHeaders", "id_order_ask_size"));
		addNamedColumn("OAK", Messages.getMessage("TableHeaders", "id_order_ask"));
		addNamedColumn("CAK", Messages.getMessage("TableHeaders", "id_calculated_ask"));
		addNamedColumn("FBZ", Messages.getMessage("TableHeaders", "id_filled_bid_size"));
		addNamedColumn("FAZ", Messages.getMessage("TableHeaders", "id_filled_ask_size"));
		addNamedColumn("NP", Messages.getMessage("TableHeaders", "id_net_size"));
		addNamedColumn("BD", Messages.getMessage("TableHeaders", "id_bid"));
		addNamedColumn("BZ", Messages.getMessage("TableHeaders", "id_bid_sz"));
		addNamedColumn("AZ", Messages.getMessage("TableHeaders", "id_ask_sz"));
		addNamedColumn("AK", Messages.getMessage("TableHeaders", "id_ask"));
		addNamedColumn("LS", Messages.getMessage("TableHeaders", "id_last"));
		addNamedColumn("LZ", Messages.getMessage("TableHeaders", "id_last_sz"));

		// Every column starts at 100 pixels, then AC and CT are widened.
		for (int i = 0; i < getColumnCount(); i++) {
			getColumn(i).setWidth(100);
		}

		findColumn("AC").setWidth(250);
		findColumn("CT").setWidth(150);

		findColumn("OP").setMinWidth(100);
		findColumn("OP").setMaxWidth(100);
		findColumn("OP").setMinWidth(100);
		findColumn("OP").setMaxWidth(100);
		findColumn("OP").setResizable(false);
	}

	@Override
	public void initialize() {

		// Repeated calls do nothing, so the base initialization runs only once.
		if (isInitialized()) {
			return;
		}

		super.initialize();
	}

	public void setColumnWidth(String columnID, int width) {

		// Unknown identifiers are ignored.
		TableColumn column = findColumn(columnID);
		if (column == null) {
			return;
		}

		// The bound that moves toward the target is set first, because TableColumn raises the
		// maximum to at least the minimum. Narrowing from 100 to 60 sets the minimum to 60 and
		// then the maximum to 60; widening to 150 sets the maximum to 150 and then the minimum to
		// 150.
		if (column.getMaxWidth() > width) {
			column.setMinWidth(width);
			column.setMaxWidth(width);
		} else {
			column.setMaxWidth(width);
			column.setMinWidth(width);
		}
	}
}
