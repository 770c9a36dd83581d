/*
 * Builds the twelve-column model for the orders table: a strategy column and a contract column,
 * then two matching groups of five columns for the bid side and the ask side (marker, price, order
 * size, filled size, status). Header text comes from the "TableHeaders" messages, except the two
 * marker columns, which have empty headers. Widths are set only after every column exists.
 */
package CVS.orders.table.filter;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.i18n.Messages;

/**
 * This implementation of orders table columns model.
 */
public class DefaultOrdersTable extends ManagedColumnModel {

    /**
     * Create an instance of columns model.
     */
    public DefaultOrdersTable() {

        // The short identifiers are the keys that findColumn, getHeaderByIdentifier and
        // StatusTable use to look up a column.
        addNamedColumn("ST", Messages.getMessage("TableHeaders", "id_strategy"));
        addNamedColumn("CT", Messages.getMessage("TableHeaders", "id_contract"));
        // This column has an empty header because StatusTable draws only the buy icon in it.
        addNamedColumn("OBT", "");
        addNamedColumn("OBD", Messages.getMessage("TableHeaders", "id_order_bid"));
        addNamedColumn("OBZ", Messages.getMessage("TableHeaders", "id_order_bid_size"));
        addNamedColumn("RBZ", Messages.getMessage("TableHeaders", "id_filled_bid_size"));
        addNamedColumn("SBD", Messages.getMessage("TableHeaders", "id_status_bid_order"));
        addNamedColumn("OAT", "");
        addNamedColumn("OAK", Messages.getMessage("TableHeaders", "id_order_ask"));
        addNamedColumn("OAZ", Messages.getMessage("TableHeaders", "id_order_ask_size"));
        addNamedColumn("RAK", Messages.getMessage("TableHeaders", "id_filled_ask_size"));
        addNamedColumn("SAK", Messages.getMessage("TableHeaders", "id_status_ask_order"));

        // Every column gets 100 first, so the later settings for "CT" and the marker columns must
        // come after this loop or it would overwrite them.
        for (int i = 0; i < getColumnCount(); i++) {
            
            getColumn(i).setWidth(100);
            
        } // for( )

        findColumn("CT").setWidth(150);

        // Setting both the minimum and maximum to 20 and turning off resizing fixes this column at
        // 20 pixels.
        findColumn("OBT").setMinWidth(20);
        findColumn("OBT").setMaxWidth(20);
        findColumn("OBT").setResizable(false);

        findColumn("OAT").setMinWidth(20);
        findColumn("OAT").setMaxWidth(20);
        findColumn("OAT").setResizable(false);

    } // DefaultOrdersTable( )

    /**
     * Initialize columns.
     */
    @Override
    public void initialize() {
        // This guard keeps super.initialize from running a second time.
        if (isInitialized()) {
            return;
        }

        super.initialize();

    } // initialize( )

} // DefaultOrdersTable
