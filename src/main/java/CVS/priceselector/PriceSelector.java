package CVS.priceselector;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.PriceEditor;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.r.order.MultiLegOrder;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;

import java.awt.Font;

/**
 * Manages the user interface to select a new price through a popup of quotes
 * opened from the step buttons of a price panel.
 *
 * The class is also responsible for setting the price for the order and
 * submitting the order.
 *
 */
public class PriceSelector extends LifecycleObject {
  /**
   * Cleared by release(); every method copies it to a local and returns early when it is null, so
   * late mouse events after release do nothing.
   */
  private TicketHandle  ticketHandle;
  private PriceMode     mode;            // Whether the price or the limit price is set
  private PriceEditor     panel;           // The panel holding the step buttons
  private PriceSelectorController    popup;           // The popup quotes panel
  private PriceStepListener increaseListener;  // The listener for price increment
  private PriceStepListener decreaseListener;  // The listener for price decrement
  private boolean       enabled;         // True if the button is active

  /**
   * Construct a price selector button to handle user interface behaviors.
   *
   * @param ticketHandle   provides and receives the order that defines the
   *                    price to be changed.
   * @param mode        defines whether the price or the limit price is set
   * @param panel       the button panel to watch for user interaction
   */
  public PriceSelector(TicketHandle ticketHandle, PriceMode mode, PriceEditor panel) {
    this.ticketHandle = ticketHandle;
    this.mode = mode;
    this.panel = panel;

    this.enabled = false;
    this.popup = new PriceSelectorController(panel, new TicketCallback(this)
    );
    this.increaseListener = new PriceStepListener(this, PriceStepDirection.INCREASE);
    this.decreaseListener = new PriceStepListener(this, PriceStepDirection.DECREASE);

    // The same listener instances must be kept in fields, because release() has to pass these
    // exact objects to removeMouseListener.
    panel.getIncreaseButton().addMouseListener(increaseListener);
    panel.getDecreaseButton().addMouseListener(decreaseListener);
  }
  /**
   * Frees the resources used by the PriceSelector.
   */
  @Override
  public void release() {
    // A second call returns here, before panel is read, because panel is null after the first
    // release.
    if (isReleased2()) {
      return;
    }

    // Listeners are removed before panel is cleared, since the buttons can only be reached through
    // panel.
    panel.getIncreaseButton().removeMouseListener(increaseListener);
    panel.getDecreaseButton().removeMouseListener(decreaseListener);
    popup.release();
    panel = null;
    ticketHandle = null;

    super.release();
  }

  /**
   * Set the price selector enabled to respond to mouse events. One should
   * disable the button before releasing the button.
   */
  public void setEnabled(boolean e) {
    enabled = e;
  }

  /**
   * Shows a pop-up with prices around the price in the order being handled
   * by the price selector, opening to the side that matches the given
   * direction, increase or decrease. Nothing is shown when the selector is
   * disabled or there is no order, price, instrument or quote.
   *
   */
  final void showPopup(PriceStepDirection direction) {
    try {
      // Make sure we can show popup.
      if (!enabled)
        return;

      // Read once into a local so the rest of the method keeps one reference even if release()
      // clears the field meanwhile.
      TicketHandle handle = ticketHandle;
      if (handle == null)
        return;

      // Make sure there is an order on which we can operate.
      MultiLegOrder ticket = handle.getTicket();
      if (ticket == null)
        return;

      // NaN stays when mode is neither PRICE nor LIMIT, and the check below then shows no popup.
      // LIMIT reads the stop price, not the limit.
      double currentPrice = Double.NaN;
      if (mode == PriceMode.PRICE)
        currentPrice = ticket.getPrice();
      else if (mode == PriceMode.LIMIT)
        currentPrice = ticket.getStopPrice();
      if (Double.isNaN(currentPrice))
        return;

      // Make sure there is an instrument associated with the order.
      Contract instrument = ticket.getCurrentLegSecurity();
      if (instrument == null)
        return;
      QuoteModel quote = ServerAPI.getInstance().getQuoteHandler().findQuote(instrument, BidAskMode.NO_BID_ASK);
      if (quote == null)
        return;

      // Get the direction of the popup.
      PopupSide directionValue = PopupSide.RIGHT;
      // Only a decrease on non-spinning buttons opens to the left; every increase, and any step on
      // spinning buttons, opens to the right.
      if (direction == PriceStepDirection.DECREASE && !panel.isSpinningButtons())
        directionValue = PopupSide.LEFT;

      // Get the quantity of the current leg.
      int orders = ticket.getCurrentLegQuantity();

      // The font used by the popup.
      Font font = panel.getFont();
      // Have the pop up for price quotes displayed.
      popup.showForPricesAndOrders(directionValue, quote, currentPrice, orders, font);
    } catch (Throwable x) {
      // Any failure is reported and swallowed, so a click never throws out of the mouse listener;
      // no popup is shown.
      ErrorReporter.report(x, getClass(), "Price Selector - show price selector");
    }
  }

  /**
   * Gets executed when a step button is clicked. Presently, nothing is done.
   *
   */
  final void onStepClick(PriceStepDirection direction) {
  }

  /**
   * Update the ticket in the ticket handle with the side, price and quantity
   * the client clicked, then submit it.
   *
   */
  final void updateTicket(Contract instrument, Side side, double value, long quantity)
  {
    try {
      TicketHandle handle = ticketHandle;
      if (handle == null)
        return;

      MultiLegOrder ticket = handle.getTicket();
      // The order passed to setTicket is built from the held ticket here, not taken from the
      // handle as is.
      MultiLegOrder order = new MultiLegOrder(ticket);

      order.setCurrentLegInstrument(side);
      if (mode == PriceMode.PRICE)
        order.setPrice(value);
      else if (mode == PriceMode.LIMIT)
        order.setStopPrice(value);

      // The leg quantity takes an int, so the long quantity goes through clampToInt first.
      order.setCurrentLegQuantity(OrderEntryUtilities.clampToInt(quantity));

      handle.setTicket(order);
      // submit() sends the held order, so it must come after setTicket or the old price would be
      // sent.
      handle.submit();
    } catch(Throwable x) {
      ErrorReporter.report(x, getClass(), "Price Selector - update ticket");
    }
  }

  /**
   * Update the ticket in the ticket handle with the specified new price
   *
   */
  final void updateTicketPrice(double value) {
    try {
      TicketHandle handle = ticketHandle;
      if (handle == null) {
        return;
      }

      MultiLegOrder ticket = handle.getTicket();
      // Unlike updateTicket, only the price field changes here; side and quantity are left as they
      // are and nothing is submitted.
      MultiLegOrder order = new MultiLegOrder(ticket);

      if (mode == PriceMode.PRICE) {
        order.setPrice(value);
      } else if (mode == PriceMode.LIMIT) {
        order.setStopPrice(value);
      }

      handle.setTicket(order);
    } catch(Throwable x) {
      ErrorReporter.report(x, getClass(), "Price Selector - update ticket");
    }
  }
}
