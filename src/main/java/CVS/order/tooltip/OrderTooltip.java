/*
 * Turns each order in a view into a block of tooltip rows. The first line is the account title and
 * description. Adapter, lifetime, contingency and special-instruction details follow, each chosen
 * by an order-entry setting. The text is joined with newlines and then split again, so each line
 * becomes its own row. Null entries, and orders for which isNotUnplacedDeletedState is false, are
 * skipped. Subclasses change only the label that follows the account title, through
 * getActionLabel.
 */
package CVS.order.tooltip;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.entry3.ContractFormatter;
import CVS.orderentry.OrderEntrySettings;
import CVS.order.OrderFeature;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.OrderTextFormatter;
import app.order.text.OrderStatusHelper;
import CVS.dom.connection.CVSOrder;

import java.util.StringTokenizer;

public class OrderTooltip extends Tooltip
{
    public OrderTooltip(ObjectList orders, TooltipSettings settings)
    {
        this(orders.getView(), settings);
    }

    public OrderTooltip(ObjectListView orders, TooltipSettings settings)
    {
        this(orders, null, settings);
    }

    public OrderTooltip(ObjectListView orders, String header, TooltipSettings settings)
    {
        super(settings);

        for (int i = 0; i < orders.size(); i++)
        {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (order == null)
                continue;

            if (OrderStatusHelper.isNotUnplacedDeletedState(order) == false)
                continue;

            StringBuffer description = new StringBuffer();
            description.append(order.getAccount().getTitle());
            description.append(": ");

            // getActionLabel runs inside this constructor, before any subclass fields are set, so
            // overrides must not depend on them. Its text is placed directly before the order
            // description, with no separator added.
            String description2 = getActionLabel();
            if (description2 != null)
                description.append(description2);

            description.append(OrderStatusHelper.describeOrderAutoFormatted(order, false, true));

            String info = OrderStatusHelper.getGiveUpInfo(order);
            // Give-up info, when present, starts a new line and so becomes a separate row.
            if (info != null)
                description.append("\n").append(info);

            description.append("\n");

            description.append(OrderStatusHelper.describeOrderAdapter(order));
            // The symbol override is appended only for unplaced orders.
            if (OrderStatusHelper.isUnplaced(order))
            {
                String override = order.getSymbolOverride();
                if (override != null)
                {
                    description.append(" ");
                    description.append(override);
                }
            }

            OrderEntrySettings entrySettings = OrderEntrySettings.getInstance();
            // Each detail group depends on a Boolean order-entry setting read during construction,
            // so a later change to a setting needs a new tooltip to show.
            if ((Boolean) entrySettings.getValue("tooltipShowLifetime") && order.getDuration() != null)
            {
                description.append(" | ");
                description.append(OrderTextFormatter.describeTimeInForce(order.getDuration()));
                // GTD orders also show their good-till value, formatted as a contract date.
                if (order.getDuration() == TimeInForce.GTD)
                {
                    description.append(" ");
                    description.append(ContractFormatter.formatContract(order.getGoodTill()));
                }
            }

            if ((Boolean) entrySettings.getValue("tooltipShowContingencyInfo"))
            {
                java.util.Iterator altOrders = order.getContingencies().iterator();
                while (altOrders.hasNext())
                {
                    OrderFeature condition = (OrderFeature) altOrders.next();
                    // Only routable contingencies are listed, each after a " | " separator. TIMED
                    // also gets the formatted good-till time in parentheses.
                    if (OrderFeature.isRoutable(condition) == false)
                        continue;

                    description.append(" | ");
                    description.append(OrderTextFormatter.describeOrderAttribute(condition));
                    if (condition == OrderFeature.TIMED)
                    {
                        description.append(" (");
                        description.append(order.formatGoodTill());
                        description.append(")");
                    }
                }
            }

            if ((Boolean) entrySettings.getValue("tooltipShowSpecialInstructions") && order.getOrderType() != null
                    && order.getOrderType().trim().length() > 0)
            {
                description.append("\n");
                description.append(order.getOrderType());
            }

            // StringTokenizer skips empty tokens, so blank or consecutive newlines never produce
            // empty rows.
            StringTokenizer lines = new StringTokenizer(description.toString(), "\n");
            RowMarker column = null;

            // The first line carries the column marker, following lines are indented past it.
            while (lines.hasMoreTokens())
            {
                String line = lines.nextToken();

                TooltipRow row = new TooltipRow(this);
                if (column == null)
                {
                    // Marker type is 1 for electronic execution and 0 otherwise.
                    byte type = order.getExecutionMode() == TradeType.ELECTRONIC ? (byte) 1 : (byte) 0;
                    column = new RowMarker(type);

                    row.addChild(createComponent(column));
                    row.addChild(new TooltipText(this, line, 0, 5));
                }
                else
                {
                    // Continuation lines are indented by the marker's width and then by a further
                    // 10-pixel text inset.
                    row.addChild(new TooltipSpacer(this, column.getWidth(), 0));
                    row.addChild(new TooltipText(this, line, 10, 5));
                }
                addItem(row);
            }
        }
    }

    /**
     * The default returns no label; subclasses override this to prefix each description.
     */
    public String getActionLabel()
    {
        return null;
    }
}
