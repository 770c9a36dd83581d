/*
 * Turns one line of detailed order text into a CVSOrder, returning null if any step throws. The
 * first comma piece yields the order id and status, and the last the request words and a bracketed
 * timestamp. Request words pass through a chain of checks that fill each field once in a fixed
 * order, so a word's meaning depends on which fields are already set.
 */
package CVS.orderentry4;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.order.text.OeDefaults;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.SelectionMode;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.util.StringTokenizer;

class DetailedOrderParser implements ValueLookup {

    @Override
    public Object lookup(String lineText) {
        String orderDescription = null;
        String timeDescription = null;
        try {
            // Rewriting ", replaced" as " replaced" keeps a "replaced #id" note in the first comma
            // piece, where the status text and the link-tag checks read it.
            String x1 = lineText.replace(", replaced", " replaced");
            boolean icebergFlag1 = x1.contains("(iceberg)");
            StringTokenizer st1 = new StringTokenizer(x1, ",");
            while (st1.hasMoreTokens()) {
                String token = st1.nextToken();
                if (orderDescription == null) {
                    orderDescription = token;
                }
                timeDescription = token;
            }

            // Example: a last piece "B 3 of 10 ABC @4500 V1 (pit) gtc [stamp]" gives x2 "stamp",
            // the text after the last '[' without the final character, and x3 the trimmed words
            // before the '['.
            String x2 = timeDescription.substring(timeDescription.lastIndexOf("[") + 1, timeDescription.length() - 1);
            String x3 = timeDescription.substring(0, timeDescription.lastIndexOf("[")).trim();

            // The first character is skipped and the id ends at the first space: "#123 filled"
            // gives id "123" and status "filled".
            String orderID = orderDescription.substring(1, orderDescription.indexOf(" "));
            String orderStatus = orderDescription.substring(orderDescription.indexOf(" ")).trim();

            OrderStatus orderStatus2 = toOrderStatus(orderStatus);

            DateTime orderTimestamp = new DateTime(x2);

            // get request stuff
            Side side = null;
            int quantity = -1;
            boolean ofFlag1 = false;
            int ofQuantity = -1;

            String contractAcronym = null;
            String price = null;
            String venueAcronym = null;
            String flag1 = null;
            String tifAcronym = null;
            String oneMoreToken = null;
            int icebergSize = -1;

            StringTokenizer st2 = new StringTokenizer(x3, " ");
            while (st2.hasMoreTokens()) {
                String token = st2.nextToken();

                // Tracing x3 from the example: B sets BUY (any other word SELL), 3 is the
                // quantity, "of" makes 10 the ofQuantity, ABC is the contract, @4500 the price, V1
                // the venue, (pit) flag1 and gtc the time-in-force; "acc#...;" words are skipped
                // wherever they appear.
                if (token.startsWith("acc#") && token.endsWith(";")) {
                    // do nothing
                } else if (side == null) {
                    side = token.equalsIgnoreCase("B") ? Side.BUY : Side.SELL;
                } else if (quantity < 0) {
                    quantity = Integer.parseInt(token);
                } else if (token.equals("of")) {
                    ofFlag1 = true;
                } else if (ofFlag1 && ofQuantity < 0) {
                    ofQuantity = Integer.parseInt(token);
                } else if (contractAcronym == null) {
                    // A "(n)" word before the contract gives the iceberg size instead.
                    if (token.startsWith("(") && token.endsWith(")")) {
                        icebergSize = Integer.parseInt(token.substring(1, token.length() - 1));
                    } else {
                        contractAcronym = token;
                    }
                } else if (price == null && token.startsWith("@")) {
                    if ( java.lang.Character.isLetter(token.charAt(1)) ) {
                        venueAcronym = token.substring(1);
                    } else {
                        price = token.substring(1);
                    }
                } else if (venueAcronym == null) {
                    venueAcronym = token;
                } else if (flag1 == null) {
                    flag1 = token;
                } else if (tifAcronym == null) {
                    // After "day" one word is dropped; after "good" one word is dropped and the
                    // next becomes the good-till date text, which later selects GTD.
                    if (token.equals("day")) {
                        st2.nextToken();
                    }
                    if (token.equals("good")) {
                        st2.nextToken();
                        oneMoreToken = st2.nextToken();
                    }
                    tifAcronym = token;
                } else if (token.equals("on") || token.equals("order")) {
                } else {
                    System.err.println("unknown token = " + token);
                }
            }

            CVSOrder cvsOrder = new CVSOrder();
            cvsOrder.setTag(OrderLinkType.THIS_ORDER, orderID);
            cvsOrder.setState(orderStatus2);
            cvsOrder.setBuySell(side);

            // With "of", "3 of 10" means 3 filled out of 10 total; without it the single number is
            // the total and nothing is filled.
            if (ofFlag1) {
                cvsOrder.setTotalQty(ofQuantity);
                cvsOrder.setFilledQty(quantity);
            } else {
                cvsOrder.setTotalQty(quantity);
                cvsOrder.setFilledQty(0);
            }

            Contract simpleContract = ContractFactory.getInstance().findContract(contractAcronym);
            cvsOrder.setContract(simpleContract);

            // An unknown contract leaves the ' ' marker, so the price becomes NaN instead of being
            // decoded from the text.
            char exchange = (simpleContract != null ? simpleContract.getPriceSymbol() : ' ');
            double dprice = (exchange != ' ') ? PriceCodec.parseValue(exchange, price) : java.lang.Double.NaN;
            cvsOrder.setPrice(dprice);

            Side newSide = OeDefaults.BuySellCodec.decode(venueAcronym);
            cvsOrder.setBuySell(newSide);

            Timestamp2 orderTS = new Timestamp2(simpleContract);
            orderTS.setLocalTime(orderTimestamp.getMillis());

            String duplicate = "replaced #";
            if (orderStatus.indexOf(duplicate) >= 0) {
                int pos = orderStatus.indexOf("#") + 1;
                cvsOrder.setTag(OrderLinkType.CANCELLED_ORDER, orderStatus.substring(pos) );
            }
            duplicate = "canceled by #";
            if (orderStatus.indexOf(duplicate) >= 0) {
                int pos = orderStatus.indexOf("#") + 1;
                cvsOrder.setTag(OrderLinkType.REPLACING_ORDER, orderStatus.substring(pos) );
            }

            cvsOrder.setSourceTime(orderTS);
            cvsOrder.setTargetTime(orderTS);
            // Without a good-till date, "gtc" in any case gives GTC and any other word DAY; with
            // no such word tifAcronym is null and the exception ends in the null return.
            if (oneMoreToken != null) {
                cvsOrder.setTimeInForce(TimeInForce.GTD);
                DateTime goodTill = new DateTime(oneMoreToken);
                cvsOrder.setGoodTill(goodTill.getMillis());
            } else {
                cvsOrder.setTimeInForce(tifAcronym.equalsIgnoreCase("gtc") ? TimeInForce.GTC : TimeInForce.DAY);
            }

            if (icebergFlag1) {
                cvsOrder.addContingency(OrderFeature.ICEBERG);
                ObjectList icebergPattern = new ObjectList(1);
                icebergPattern.add(icebergSize);
                cvsOrder.setIcebergType(SelectionMode.FIXED);
                cvsOrder.setIcebergPattern(icebergPattern.getView());
            }

            cvsOrder.setExecutionMode(flag1.equals("(pit)") ? TradeType.PIT_TRADED : TradeType.ELECTRONIC);
            return cvsOrder;

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }
        return null;
    }


    /**
     * Matches the status by prefix; "partially filled" does not start with "filled", so branch
     * order does not matter. Unknown text is printed and gives a null state.
     */
    private OrderStatus toOrderStatus(String s) {
        if (s.startsWith("new order")) {
            return OrderStatus.NEW_ORDER;
        } else if (s.startsWith("filled")) {
            return OrderStatus.FILLED;
        } else if (s.startsWith("canceled")) {
            return OrderStatus.CANCELED;
        } else if (s.startsWith("rejected")) {
            return OrderStatus.REJECTED;
        } else if (s.startsWith("partially filled")) {
            return OrderStatus.PARTIALLY_FILLED;
        }

        System.err.println("unknown status = " + s);

        return null;
    }

}
