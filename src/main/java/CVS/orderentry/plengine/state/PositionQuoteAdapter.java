/*
 * Presents an OrderEntryItem as a Position2 so that MmBookCache can hand it to the PriceComputer.
 * The instrument and side come from the item's order and the quantity from the item itself. The
 * position always reports itself as active under the portfolio name PL. The computed reference
 * price, together with an OrderState built from the quote, is written back onto the wrapped item.
 */
package CVS.orderentry.plengine.state;

import CVS.LifecycleObject;
import app.pricing.book.BookSnapshot;
import app.pricing.book.Position2;
import app.pricing.book.QuoteData;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.orderentry2.OrderEntryItem;
import CVS.orderentry2.OrderState;

/** Wrapping an order with QuoteData in a virtual position.
 */
class PositionQuoteAdapter extends LifecycleObject implements Position2 {
	private OrderEntryItem position;

	public PositionQuoteAdapter(OrderEntryItem position) {
		this.position = position;
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		position = null;
		super.release();
	}

	@Override
	public String getPortfolioName() {
		return "PL";
	}

	@Override
	public Contract getInstrument() {
		return position.getOrder().getPrice();
	}

	@Override
	public Side getSide() {
		return position.getOrder().getSide();
	}

	@Override
	public int getQuantity() {
		return position.getQuantity();
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void applyPricing(double referencePrice, BookSnapshot book, QuoteData quote) {
		position.setPriceAndStatus(referencePrice, new OrderState(quote));
	}
}
