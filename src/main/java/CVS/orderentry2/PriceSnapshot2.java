/*
 * Mutable holder of one contract's last, bid and ask prices for the current and previous
 * verification pass. All six start as NaN, meaning no value yet.
 */
package CVS.orderentry2;

import java.util.Objects;

class PriceSnapshot2 {
	public double prevPrice;
	public double prevBid;
	public double prevAsk;
	public double price;
	public double bid;
	public double ask;

	PriceSnapshot2(OrderPriceVerifier owner) {
		super();
		Objects.<OrderPriceVerifier>requireNonNull(owner);
		prevPrice = Double.NaN;
		prevBid = Double.NaN;
		prevAsk = Double.NaN;
		price = Double.NaN;
		bid = Double.NaN;
		ask = Double.NaN;
	}

}
