package CVS.enlt;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import javax.swing.table.TableColumn;

public class OrderEntryColumnModel extends ManagedColumnModel
{
    /**
     * The order of addNamedColumn calls fixes the column order. The MatchingMarker settings must
     * come after the 150-pixel loop, or the loop resets its width. With min, max and preferred
     * width all 20 and resizing off, the marker column stays at 20 pixels.
     */
    public OrderEntryColumnModel()
    {
        // 1. Set-up all columns here.

        addNamedColumn("MatchingMarker", Messages.getMessage("OrderEntry", "id_matching_marker"));
        addNamedColumn("FromAccount", Messages.getMessage("OrderEntry", "id_from_account"));
        addNamedColumn("ClearingFirm", Messages.getMessage("OrderEntry", "id_clearing_firm"));

        addNamedColumn("Id", Messages.getMessage("TableHeaders", "id_id"));
        addNamedColumn("Side", Messages.getMessage("OrderEntry", "Side"));
        addNamedColumn("Qty", Messages.getMessage("OrderEntry", "Qty"));
        addNamedColumn("Contract", Messages.getMessage("OrderEntry", "Contract"));

        addNamedColumn("ContractDescription", Messages.getMessage("OrderEntry", "id_contract_description"));
        addNamedColumn("Type", Messages.getMessage("OrderEntry", "id_type"));
        addNamedColumn("Price", Messages.getMessage("OrderEntry", "id_price_offset"));
        addNamedColumn("OrderTime", Messages.getMessage("OrderEntry", "id_order_time"));
        addNamedColumn("Special Instructions", Messages.getMessage("OrderEntry", "id_special_instructions"));

        // 2. Set up all other info, like default width.

        for (int i = 0; i < getColumnCount(); i++)
            getColumn(i).setPreferredWidth(150);

        // 3. Set the properties of the special column here.

        findColumn("MatchingMarker").setPreferredWidth(20);
        findColumn("MatchingMarker").setMinWidth(20);
        findColumn("MatchingMarker").setMaxWidth(20);
        findColumn("MatchingMarker").setResizable(false);
        findColumn("MatchingMarker").setHeaderRenderer(new HeaderRenderer());
    }

    @Override public void initialize()
    {
       // Makes repeated calls no-ops, so the superclass setup runs once.
       if (isInitialized())
          return;

       super.initialize();
    }

    // TableColumn identifiers can be localized for displays.  Resolve the specified
    // identifier to an equivalent identifier which will work with this column model.
    public String columnIdFor(String identifier)
    {
       // A null identifier is returned unchanged.
       if (identifier == null)
          return identifier;

       ObjectList columns = getStore();
       for (int i = 0 ; i < columns.size(); i++)
       {
          TableColumn col = (TableColumn)columns.get(i);
          String colName = col.getIdentifier().toString();
          // Equal by content, but it returns the column's own identifier object. Callers that
          // compare identifiers with == (OrderComparator, OrderEntryTable) then match the stored
          // names.
          if (colName.equals(identifier))
             return colName;
       }

       // Identifiers with no matching column pass through unchanged, so later lookups will not
       // find them.
       return identifier;
    }

    /**
     * Removes every column from the view and the store; the panel calls this when it is disposed.
     */
    public void release()
    {
       while (getColumnCount() > 0)
          removeColumn(getColumn(0));
       getStore().clear();
    }
}
