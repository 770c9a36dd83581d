package CVS.codec;

import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.AccountSettings;
import CVS.r.order.OrderLeg;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;

/**
 * Holds static helpers only; no instance state.
 */
public class OrderMessageParser {

	
    /**
     * Builds an OrderLeg from <code>message</code>.
     *
     * @param settings not used
     * @param message the message; only a FixResponse is handled
     * @return the OrderLeg, or null if the message is not a FixResponse
     * or its symbol names no known contract
     */
    public static
    OrderLeg fromFixMessage(final AccountSettings settings, Object message) {
        OrderLeg leg = null;

        // Any message other than a FixResponse yields null.
        if (message instanceof FixResponse) {
            FixResponse response = (FixResponse) message;

            String str = response.getString(FixTag.TAG_SYMBOL);
            Contract ko = ContractFactory.getInstance().findContract(str);
            // An unknown symbol yields null; the other tags are read only once the leg exists.
            if (ko != null) {
                leg = new OrderLeg(ko);

                str = response.getString(FixTag.TAG_QUOTE_TYPE);
                // An absent tag leaves the leg's own default for that field.
                if (str != null) {
                    leg.setReplacement(OeDefaults.boldRenderer.parseSecurityStatus(str));
                }

                str = response.getString(FixTag.TAG_SIDE);
                if (str != null) {
                    leg.setPricing(OeDefaults.boldRenderer.parseOrderList(str));
                }

                str = response.getString(FixTag.TAG_ORDER_QTY);
                if (str != null) {
                    // A non-numeric quantity throws NumberFormatException out of this method,
                    // unlike a bad time, which is swallowed.
                    leg.setQuantity(Integer.parseInt(str));
                }

                str = response.getString(FixTag.TAG_TRANSACT_TIME);
                if (str != null) {
                    try {
                        leg.setTimestamp(OrderEntryUtilities.timestampFormat.parseDate(str).getTime());
                    } catch (Throwable _t) {
                        // an unparsable time leaves the timestamp unset
                    }
                }
            }
        }

        return leg;
    }
}
