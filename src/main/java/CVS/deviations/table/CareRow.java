/*
 * Order row for a care order, drawn in bold and showing the order's CARE_ID link tag in its own
 * column.
 */
package CVS.deviations.table;

import CVS.ComponentsV2.FontStyle;
import CVS.order.columns.OrderColumn;
import CVS.q.u.v.opm.UpdateType;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;

public class CareRow extends OrderItem
{

    public CareRow(CVSOrder cvsorder, TableListener tablelistener)
    {
        super(cvsorder, tablelistener);
    }

    public String updateFlags()
    {
        return getOrder().getTag(OrderLinkType.CARE_ID);
    }

    @Override
    public void applyToItem(UpdateType type)
    {
        super.applyToItem(type);
        // The CARE_ID column is refreshed only on FIELDS updates and is blank when no order is
        // attached; bold style is reapplied on every update.
        if(type == UpdateType.FIELDS)
        {
            CVSOrder cvsorder = getOrder();
            if(cvsorder != null)
                setText(OrderColumn.CARE_ID, cvsorder.getTag(OrderLinkType.CARE_ID));
            else
                setText(OrderColumn.CARE_ID, "");
        }
        metrics.setStyle(FontStyle.STYLE_BOLD);
    }
}
