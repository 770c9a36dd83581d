package CVS.priceselector;

import CVS.contract.Contract;
import CVS.order.Side;

import java.util.Objects;

/**
 * Sets the chosen price on the selector's ticket, or fills and submits the ticket when a buy or
 * sell pad was clicked.
 */
class TicketCallback implements PriceSelectorCallback {
    final PriceSelector owner;

    TicketCallback(PriceSelector owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onPriceChanged(double newPrice) {
        this.owner.updateTicketPrice(newPrice);
    }

    @Override
    public void onOrderPlaced(Contract instrument, Side side, double price, long amount) {
        this.owner.updateTicket(instrument, side, price, amount);
    }
}
