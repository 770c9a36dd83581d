/*
 * Parses one order log line, beginning with the order tag inside brackets and ending with a
 * bracketed timestamp, into a FilledOrder. The reference is taken from the first bracket and the
 * timestamp from the last bracket pair. The words in between are read by position, each filling
 * the next empty field. The contract is looked up by symbol and decides how the price text is
 * decoded. Any exception is reported and yields null.
 */
package CVS.orderentry4;

import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.FilledOrder;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.order.Side;
import CVS.order.TradeType;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.util.StringTokenizer;

class OrderLogParser implements ValueLookup {

	@Override
	public Object lookup(String line) {

		FilledOrder order = null;

		try {

			String orderTag = "ord#";

			// The reference is the text between "ord#" and the first "]"; for example "[ord#A17]
			// Bought ..." gives "A17".
			String ref = line.substring(line.indexOf(orderTag) + orderTag.length(), line.indexOf("]"));

			line = line.substring(line.indexOf("]") + 1);

			// The timestamp is the text after the last "[" up to, but not including, the final
			// character.
			String timeStampStr = line.substring(line.lastIndexOf("[") + 1, line.length() - 1);

			DateTime timeStamp = new DateTime(timeStampStr);

			line = line.substring(0, line.lastIndexOf("[")).trim();

			StringTokenizer st = new StringTokenizer(line, " ");

			Side side = null; // BUY vs SELL xx of yy
			Integer qty = null, origQty = null; // xx, yy
			String symbol = null;
			String priceStr = null; // token after '@'
			String goFlag = null; // "(pit)" or other

			while(st.hasMoreTokens()) {

				String token = st.nextToken();

				// The first token sets the side, and anything other than "Bought" (in any case)
				// counts as a sell. "of" is skipped wherever it appears after the side.
				if(side == null) {
					side = token.equalsIgnoreCase("Bought") ? Side.BUY : Side.SELL;
				} else if(token.equals("of")) {
					continue;
				} else if(qty == null) {
					qty = Integer.parseInt(token);
				} else if(origQty == null) {
					origQty = Integer.parseInt(token);
				} else if(symbol == null) {
					symbol = token;
				} else if(priceStr == null && token.startsWith("@")) {
					priceStr = token.substring(1);
				} else if(goFlag == null) {
					goFlag = token;
				} else if(token.equals("on")) {
					continue;
				} else {
					System.err.println("unknown token = " + token);
				}
			}

			order = new FilledOrder();

			order.setOrderRef(ref);
			order.setSide(side);
			// A quantity that never appeared is stored as 0.
			order.setOrderQuantity(qty != null ? qty.intValue() : 0);
			order.setLastQuantity(origQty != null ? origQty.intValue() : 0);

			Contract contract = ContractFactory.getInstance().findContract(symbol);

			order.setPrice(contract);

			Timestamp2 timeStamp2 = new Timestamp2(contract);

			timeStamp2.setLocalTime(timeStamp.getMillis());

			order.setTimestamp(timeStamp2);

			// Without a contract the price stays NaN, which the order table shows as "Error".
			char priceSymbol = (contract != null) ? contract.getPriceSymbol() : ' ';

			double price = priceSymbol != ' ' ? PriceCodec.parseValue(priceSymbol, priceStr) : Double.NaN;

			// Only the exact flag "(pit)" marks a pit trade; any other flag, or none, means
			// electronic.
			order.setStatus("(pit)".equals(goFlag) ? TradeType.PIT_TRADED : TradeType.ELECTRONIC);

			order.setQuantity(price);

		} catch(Throwable t) {
			ErrorReporter.report(t, getClass());
			return null;
		}

		return order;
	}

}
