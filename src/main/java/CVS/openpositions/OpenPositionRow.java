/*
 * Adapts a single order entry to the row interface the positions table reads, and keeps an
 * optional link to the net position node it sits under. Most accessors forward directly to the
 * wrapped entry. The Last Tick value comes from the net node, and the fill time is formatted here
 * with the contract's time zone.
 */
package CVS.openpositions;

import CVS.order.OpenClose;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.order.columns.ContractTimeZone;
import CVS.order.columns.OrderFieldFormatter;
import CVS.util.DateTime;
import CVS.util.PatternDateFormat;
import CVS.util.StringBuilderPool;

/**
 * Simple descriptor class for open positions
 */
class OpenPositionRow extends PositionRow {

    private OrderEntry position;
    /**
     * Parent net position node, which supplies the Last Tick text; may be null.
     */
    private NetPositionNode netRow;

    OpenPositionRow(OrderEntry position, NetPositionNode pn, int nestLevel) {
        super(nestLevel);
        this.netRow = pn;
        this.position = position;
    }

    /**
     * Drops both references, so the accessors that read position must not be used after release.
     */
    @Override
    public void release() {
        position = null;
        netRow = null;
        super.release();
    }

    OrderEntry getPosition() {
        return position;
    }

    @Override
    String getGrouping() {
        // Only filled orders report a grouping, which is their account name; other entries show an
        // empty string.
        String grouping = "";
        if (position instanceof FilledOrder) {
            grouping = position.getAccountName();
        }

        return grouping;
    }

    @Override
    String getValue(String column) {
        String value;

        if ("Last Tick".equals(column)) {
            // Last Tick comes from the parent net node, and without one the cell shows N/A; every
            // other column is resolved by PositionRow.
            if (netRow != null) {
                value = netRow.getLastTickText();
            }
            else {
                value = "N/A";
            }
        }
        else {
            value = super.getValue(column);
        }

        return value;
    }

    @Override
    Contract getInstrument() {
        return position.getPrice();
    }

    @Override
    String getInstrumentName() {
        Contract contract = getInstrument();
        return (contract == null) ? "" : contract.getName();
    }

    @Override
    char getPrecisionChar() {
        return position.getTypeCode();
    }

    @Override
    int getQuantity() {
        return position.getOrderQuantity();
    }

    @Override
    Side getSide() {
        return position.getSide();
    }

    @Override
    String getDescription() {
        return position.getBuySellDescription();
    }

    @Override
    double getAveragePrice() {
        return position.getQuantity();
    }

    @Override
    boolean isAggregate() {
        return false;
    }

    /**
     * Returns null when the entry has no timestamp. Otherwise it returns the formatted date, with
     * time to the second only for FILL entries, followed by a space and the contract's time zone
     * id when that id is non-empty.
     */
    @Override
    String getFillTime() {
        String formatted = null;
        Timestamp2 t = position.getTimestamp();
        if (t != null) {
            StringBuilder sb = StringBuilderPool.borrow();
            DateTime expDate = OrderFieldFormatter.toDateTime(t);

            // for fills always show full precision
            if (position.getOrderKind() == OrderKind.FILL) {
                sb.append(PatternDateFormat.forPattern("MM/dd/yy hh:mm:ss").format(expDate));
            }
            else {
                sb.append(PatternDateFormat.forPattern("MM/dd/yy").format(expDate));
            }
            // get time zone abbreviation
            String abbr = ContractTimeZone.timeZoneIdFor(position.getPrice());
            if (abbr != null && abbr.length() > 0) {
                sb.append(" ").append(abbr);
            }

            // The string is taken before the builder goes back to the pool, because a recycled
            // builder can be handed out again.
            formatted = sb.toString();

            StringBuilderPool.recycle(sb);
        }

        return formatted;
    }

    @Override
    OpenClose getOpenClose() {
        return position.getSettlement();
    }

    @Override
    public String toString() {
        return position.toString();
    }

    /**
     * Two rows are equal when they wrap equal order entries, whatever their net node or nesting
     * level.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        else if (this == obj) {
            return true;
        }
        else if (obj instanceof OpenPositionRow) {
            return position.equals(((OpenPositionRow) obj).position);
        }

        return false;
    }
}
