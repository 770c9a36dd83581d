package ladder.chart;

import CVS.order.entry.widgets.PriceListener2;

/**
 * Listens to the OptionQuote of a QuoteSource and hands each bid or ask update to it.
 */
class OrderHelper implements PriceListener2 {

	private final QuoteSource owner;

	OrderHelper(QuoteSource owner) {
		this.owner = owner;
	}

	@Override
	public void onBidUpdated(double price) {
		owner.setBid(price);
	}

	@Override
	public void onAskUpdated(double price) {
		owner.setAsk(price);
	}
}
