/*
 * Holds a named list of spreads as a selection item in the INTER_COMMODITY_SPREADS category. A
 * null list is replaced with an empty one, so getSpreadList has a list to view.
 */
package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class SpreadModel extends SelectionItem
{

    private ObjectList spreads;

    /* ================ SPECIFIC ================ */
    public SpreadModel(String name, ObjectList spreads)
    {
        super(ProductCategory.INTER_COMMODITY_SPREADS, name, null);
        this.spreads = (spreads == null ? new ObjectList(0) : spreads);
    }

    public ObjectListView getSpreadList()
    {
        return spreads.getView();
    }
}
