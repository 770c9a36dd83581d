/*
 * Registers the order grid's nine columns through ManagedColumnModel, in display order, each with
 * a name and a second label string.
 */
package CVS.orderentry.grid;

import CVS.ComponentsV2.model.ManagedColumnModel;

class GridColumnNames extends ManagedColumnModel
{
    GridColumnNames()
    {
        // The Remove column's second string is empty, while Action's is Buy/Sell.
        addNamedColumn("Remove", "");
        addNamedColumn("Account", "Account");
        addNamedColumn("Action", "Buy/Sell");
        addNamedColumn("Quantity", "Quantity");
        addNamedColumn("Instrument", "Instrument");
        addNamedColumn("Price", "Price");
        addNamedColumn("Type", "Type");
        addNamedColumn("Cap Limit", "Cap Limit");
        addNamedColumn("Duration", "Duration");
    }
}
