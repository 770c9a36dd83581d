/*
 * Parses one line of simple order text into an OpenOrder. The id is the text before the first ':',
 * the timestamp sits inside the last brackets, and the words in between are read in a fixed order:
 * side, quantity, contract, '@' price and a pit flag. No exception is caught here, so a malformed
 * line throws to the caller.
 */
package CVS.orderentry4;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.order.Side;
import CVS.order.TradeType;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.OpenOrder;
import CVS.util.DateTime;

import java.util.StringTokenizer;

class SimpleOrderParser implements ValueLookup {

    @Override
    public Object lookup(String lineText) {
        String orderId = lineText.substring(0,lineText.indexOf(":"));
        String body = lineText.substring(lineText.indexOf(":") +1);
        String x2 = body.substring(body.lastIndexOf("[") +1, body.length()-1);
        DateTime dateTime = new DateTime(x2);
        String x3 = body.substring(0, body.lastIndexOf("[")).trim();

        // get request stuff
        Side side = null;
        int quantity = -1;
        String contractAcronym = null;
        String price = null;
        String flag1 = null;

        // Example: "Long 5 ABC @4500 (pit)" gives side BUY (any word other than Long means SELL),
        // quantity 5, contract ABC, price text "4500" and flag1 "(pit)"; "on" is ignored and any
        // extra word is printed to standard error.
        StringTokenizer st = new StringTokenizer(x3, " ");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (side == null) {
                side = token.equalsIgnoreCase("Long") ? Side.BUY : Side.SELL;
            } else if (quantity < 0) {
                quantity = Integer.parseInt(token);
            } else if (contractAcronym == null) {
                contractAcronym = token;
            } else if (price == null && token.startsWith("@")) {
                price = token.substring(1);
            } else if (flag1 == null) {
                flag1 = token;
            } else if (token.equals("on")) {
            } else {
                System.err.println("unknown token = " + token);
            }
        }

        OpenOrder order = new OpenOrder();
        order.setOrderId(orderId);
        order.setSide(side);

        Contract simpleContract = ContractFactory.getInstance().findContract(contractAcronym);
        order.setPrice(simpleContract);

        // An unknown contract leaves the ' ' marker, giving NaN instead of a decoded price.
        char exchange = (simpleContract != null? simpleContract.getPriceSymbol() : ' ');
        double dprice = (exchange != ' ') ? PriceCodec.parseValue(exchange, price) : java.lang.Double.NaN;
        order.setQuantity(dprice);

        Timestamp2 orderTS = new Timestamp2(simpleContract);
        orderTS.setLocalTime(dateTime.getMillis());

        order.setTimestamp(orderTS);
        // A flag1 of "(pit)" maps to PIT_TRADED and anything else to ELECTRONIC.
        order.setStatus( flag1.equals("(pit)") ? TradeType.PIT_TRADED : TradeType.ELECTRONIC);
        order.setOrderQuantity(quantity);

        return order;
    }

}
