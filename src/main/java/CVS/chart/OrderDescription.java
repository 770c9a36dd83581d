/*
 * Turns a net position into a one-line description of side, quantity and price, cached until the
 * next setPosition. setPosition copies side, price, quantity and contract and clears the cache;
 * getDescription rebuilds the text on demand through buildDescription.
 */
package CVS.chart;

import CVS.orderentry2.NetPosition;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.PriceConverter;

class OrderDescription extends TextHolder {
    private String description;

    private Contract contract;
    private Side side;
    private double price;
    private int quantity;

    public OrderDescription(String label) {
        super(label);
        description = "N/A";
    }

    public String getDescription() {
        buildDescription();
        return description;
    }

    public void setPosition(NetPosition position) {
        if (position != null) {
            side = position.getSide();
            // NetPosition.recalculate stores the average price with setQuantity and the net
            // quantity with setOrderQuantity; getInstrument is the position's contract.
            price = position.getQuantity();
            quantity = position.getOrderQuantity();
            contract = position.getInstrument();
        } else {
            side = null;
            price = Double.NaN;
            quantity = 0;
            contract = null;
        }

        // A null description marks the cache stale; buildDescription rebuilds only when it is
        // null.
        description = null;
    }

    private void buildDescription() {
        if (description == null) {
            // With no position the side is null, so the text is "N/A".
            if (side == null) {
                description = "N/A";
            } else {
                StringBuffer buf = new StringBuffer();
                // Any side other than BUY is shown as "Short".
                if (side == Side.BUY) {
                    buf.append("Long ");
                } else {
                    buf.append("Short ");
                }
                buf.append(OrderEntryUtilities.formatQty(contract, quantity));
                buf.append(" ");
                // A NaN price, as stored for a missing position, leaves out the "@price" part, so
                // only side and quantity are shown.
                if (!Double.isNaN(price)) {
                    String stringPrice = PriceConverter.formatPrice(contract, price);
                    buf.append("@");
                    buf.append(stringPrice);
                }
                description = buf.toString();
            }
        }
    }

}
