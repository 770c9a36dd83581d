/*
 * Wraps a MultiLegOrder as a named LabelledText whose detail is the text an OrderTicket renders
 * for that order, and converts such templates to and from XML. load reads root attributes for leg
 * count, premium leg, premium, lifetime, minimum quantity, order type and limit, plus one child
 * per leg. It returns null if any leg's contract is missing from SecurityCache or parsing fails.
 * save writes the same attribute names that load reads.
 */
package CVS.orderentry5;

import CVS.util.ErrorReporter;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.r.order.MultiLegOrder;
import CVS.order.TimeInForce;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.codec.BuySellCodec;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.SecurityCache;
import CVS.order.entry3.ContractUtil;
import CVS.xml.XmlNode;

class SpreadTemplate extends LabelledText {

    /**
     * A temporary ticket with no owner is filled from the order only to produce the detail text,
     * and is released right after.
     */
    public SpreadTemplate(MultiLegOrder t) {
        this.spread = t;
        var orderTicket = new OrderTicket(null);
        orderTicket.getSessionManager().populateView(t);
        setDetail(orderTicket.getText());
        orderTicket.release();
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        spread = null;
        super.release();
    }

    public MultiLegOrder getSpread() {
        return spread;
    }

    public static LabelledText load(XmlNode node) {
        try {
            var t = new MultiLegOrder();
            var premiumLeg = t.getCurrentLeg();
            try {
                // premiumLeg is optional: a missing or non-numeric attribute throws inside this
                // inner try and leaves the order's current leg as the premium leg.
                premiumLeg = Integer.parseInt(node.getAttribute("premiumLeg"));
                t.setCurrentLeg(premiumLeg);
            } catch (Throwable ignored) {
            }

            // Format character of the premium leg, reused below to parse premium and limit. It
            // stays a space if no leg index equals premiumLeg.
            char pricingChar = ' ';

            // legCount is required: a missing or non-numeric value throws, and the outer catch
            // reports it and returns null.
            var legsCount = Integer.parseInt(node.getAttribute("legCount"));
            t.setLegCount(legsCount);

            var vector = node.getChildren();
            // Children are matched to legs by position, so child index xli fills leg xli.
            for (int xli = 0; xli < vector.size(); xli++) {
                var n = (XmlNode) vector.elementAt(xli);

                t.setLegSide(xli, BuySellCodec.parseBuySell(n.getAttribute("buySell")));
                t.setLegQuantity(xli, Integer.parseInt(n.getAttribute("quantity")));

                var contractId = n.getAttribute("contract");
                var contract = SecurityCache.getInstance().getSecurity(contractId);
                // One contract that is not in the cache makes the whole template unloadable.
                if (contract == null)
                    return null;

                t.setLegSecurity(xli, contract);

                // A strike attribute marks an option leg. Its value is parsed with the
                // instrument's spread code, and NaN stands for no strike.
                var xValue = Double.NaN;
                var xText = n.getAttribute("strike");
                if (xText != null)
                    xValue = PriceCodec.parseValue(contract.getInstrument().getSpreadCode(), xText);

                // The premium leg prices with the contract's price symbol, or with the
                // instrument's yield code when it is an option leg.
                if (xli == premiumLeg) {
                    pricingChar = contract.getPriceSymbol();

                    if (!Double.isNaN(xValue))
                        pricingChar = contract.getInstrument().getYieldCode();

                }

                // For an option leg, the underlying contract set above is replaced by the option
                // built from the put/call flag and the strike.
                if (!Double.isNaN(xValue)) {
                    var option = ContractUtil.priceOrder(contract, null, null, null, BuySellCodec.parsePutCall(n.getAttribute("putCall")), xValue);
                    t.setLegSecurity(xli, option);
                }

                t.setLegOpenClose(xli, BuySellCodec.parseOpenClose(n.getAttribute("openClose")));
            }

            // A missing or unparsable premium is ignored, leaving the order's price unchanged.
            try {
                t.setPrice(PriceCodec.parseValue(pricingChar, node.getAttribute("premium")));
            } catch (Throwable ignored) {
            }

            var lifetime = BuySellCodec.parseTimeInForce(node.getAttribute("lifetime"));
            t.setTimeInForce(lifetime);

            // minQty is read only for FAK orders and kept only when positive: "5" sets sequence 5,
            // while "0" or "abc" leaves it unset.
            if (TimeInForce.FAK == lifetime) {
                if (node.getAttribute("minQty") != null) {
                    var minQty = node.getAttribute("minQty");
                    try {
                        var intValue = Integer.parseInt(minQty);
                        if (intValue > 0 && intValue < Integer.MAX_VALUE)
                            t.setSequence(intValue);
                    } catch (Throwable ignored) {
                    }
                }
            }

            t.setOrderType(BuySellCodec.parseOrderType(node.getAttribute("orderType")));

            // The limit attribute is stored as the stop price and parsed with the same premium-leg
            // character.
            if (node.getAttribute("limit") != null)
                t.setStopPrice(PriceCodec.parseValue(pricingChar, node.getAttribute("limit")));

            return new SpreadTemplate(t);
        } catch (Throwable err) {
            ErrorReporter.report(err, SpreadTemplate.class, "load template");
            return null;
        }
    }

    /**
     * Reports and returns null when the given text is not a SpreadTemplate.
     */
    public static XmlNode save(LabelledText to) {
        SpreadTemplate template;
        try {
            template = (SpreadTemplate) to;

        } catch (Throwable e) {
            ErrorReporter.report(e, SpreadTemplate.class, "save template");
            return null;
        }

        var tk = template.getSpread();

        var res = new XmlNode("spread_entry");
        char pricingChar = ' ';

        var legsCount = tk.getLegCount();
        res.setAttribute("legCount", String.valueOf(legsCount));

        for (int l = 0; l < legsCount; l++) {
            var node = new XmlNode("order_entry");

            node.setAttribute("buySell", BuySellCodec.formatBuySell(tk.getLegInstrument(l)));
            node.setAttribute("quantity", String.valueOf(tk.getLegQuantity(l)));

            var contract = tk.getLegSecurity(l);
            // A leg without a security gets no contract attribute.
            if (contract != null)
                node.setAttribute("contract", contract.toString());

            // Only ContractDetails securities count as options and get a strike attribute,
            // formatted with the instrument's spread code.
            var isOption = tk.getLegSecurity(l) instanceof ContractDetails;
            if (isOption) {
                char priceChar = ' ';

                if (contract != null) {
                    priceChar = contract.getInstrument().getSpreadCode();
                }

                node.setAttribute("strike", PriceCodec.formatValue(priceChar, OrderEntryUtilities.getOptionStrike(tk.getLegSecurity(l))));
            }

            // Mirrors load: the current leg's price symbol, or its yield code for an option,
            // formats premium and limit.
            if (l == tk.getCurrentLeg() && contract != null) {
                pricingChar = contract.getPriceSymbol();
                if (isOption)
                    pricingChar = contract.getInstrument().getYieldCode();
            }

            node.setAttribute("putCall", BuySellCodec.formatPutCall(OrderEntryUtilities.getOptionType(tk.getLegSecurity(l))));
            node.setAttribute("openClose", BuySellCodec.formatOpenClose(tk.getLegOpenClose(l)));

            res.addChild(node);
        }

        res.setAttribute("premiumLeg", String.valueOf(tk.getCurrentLeg()));

        // A NaN price or stop price is left out, which load then treats as absent.
        if (!Double.isNaN(tk.getPrice()))
            res.setAttribute("premium", PriceCodec.formatValue(pricingChar, tk.getPrice()));

        res.setAttribute("lifetime", BuySellCodec.formatTimeInForce(tk.getTimeInForce()));
        // minQty is written only for FAK orders with a positive sequence, the same range load
        // accepts.
        if (tk.getTimeInForce() == TimeInForce.FAK && tk.getSequence() > 0)
            res.setAttribute("minQty", tk.getSequence() + "");

        res.setAttribute("orderType", BuySellCodec.formatOrderType(tk.getRouting()));
        if (!Double.isNaN(tk.getStopPrice()))
            res.setAttribute("limit", PriceCodec.formatValue(pricingChar, tk.getStopPrice()));

        return res;
    }

    private MultiLegOrder spread;

}
