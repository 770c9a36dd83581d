/*
 * Computes the price at which a contingency order should be sent, from its order type, its side
 * and a QuoteSnapshot of bid, ask and last-trade fields; NaN means do not submit yet. Market-like
 * types take the side's touching price (ask.last for buys, bid.last for sells) and fall back to
 * last.last. Trigger types first compare the order price with the snapshot's last high or low, and
 * session types also gate on opening or closing windows read from snapshot.source. Stop-limit
 * types never price directly: on trigger they call markCancelled, hand the state to the context
 * and return NaN, while states whose isCancelled is true are priced by the limit branch.
 */
package CVS.contingency4;

import CVS.contract.Contract;
import CVS.r.order.MultiLegOrder2;
import CVS.r.order.Order;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.util.LogFile;

final class PriceCalculator
{
  /**
   * Receives the state through addOrderState whenever a stop-limit type triggers.
   */
  private ContingencyContext submitter;
  /**
   * Records each stop-limit trigger with the exchange and the snapshot text.
   */
  private LogFile logger;

  public PriceCalculator(ContingencyContext submitter, LogFile logger)
  {
    this.submitter = submitter;
    this.logger = logger;
  }

  /**
   * Calculates the price to submit the order at for the given quote snapshot; NaN when the
   * order should not be submitted yet.
   */
  public double calculatePrice(ContingencyOrderState s, QuoteSnapshot snapshot)
  {
    Order o;
    double px;

    o = s.getOrder();

    // Multi-leg orders with more than one leg are not priced
    if ((o instanceof MultiLegOrder2) && ((MultiLegOrder2) o).getLegCount() > 1) {
      // A multi-leg order with a single leg falls through to the type checks below like any other
      // order.
      px = Double.NaN;
    }
    // Limit orders (and orders marked as limit) are priced against their limit price
    else if (o.getOrderType() == OrderType.LIMIT || s.isCancelled()) {
      // Entered for LIMIT orders and for any state whose isCancelled is true; that is the only way
      // an STWL or SCOL order reaches the stop-price substitution below.
      Contract g;
      double limitPx;

      g = o.getContract();
      limitPx = o.getPrice();

      // STWL and SCOL are evaluated against their stop price
      if (o.getOrderType() == OrderType.STWL || (o.getOrderType() == OrderType.SCOL))
        limitPx = o.getStopPrice();

      double sb, sa;

      px = Double.NaN;
      // A buy is checked against ask.low and a sell against bid.high, and a NaN side skips
      // straight to the trade fallback. Example: a buy limit at 100 with ask.low 99.75 gives
      // compareValues >= 0, so px becomes ask.last.
      sb = snapshot.bid.high;
      sa = snapshot.ask.low;

      if (o.getSide() == Side.BUY) {
        if (!Double.isNaN(sa) && g.compareValues(limitPx, sa) >= 0)
          px = snapshot.ask.last;
      }
      else {
        // A sell fills when its limit is at or below bid.high. Example: a sell limit at 50 with
        // bid.high 50.25 is priced at bid.last.
        if (!Double.isNaN(sb) && g.compareValues(limitPx, sb) <= 0)
          px = snapshot.bid.last;
      }

      // Fall back to the last trade
      if (Double.isNaN(px)) {
        // The last-trade fallback uses strict comparisons; a buy limit equal to last.low does
        // not fill.
        if (o.getSide() == Side.BUY) {
          if (g.compareValues(limitPx, snapshot.last.low) > 0)
            px = snapshot.last.last;
        }
        else {
          // A sell needs its limit strictly below last.high, and px can still be NaN here if
          // last.last is NaN.
          if (g.compareValues(limitPx, snapshot.last.high) < 0)
            px = snapshot.last.last;
        }
      }
    }
    else if (o.getOrderType() == OrderType.MKT) {
      // Market orders have no condition: the price is the side's touching quote, else the last
      // trade, and stays NaN only when both are NaN.
      if (o.getSide() == Side.BUY)
        px = snapshot.ask.last;
      else
        px = snapshot.bid.last;

      if (Double.isNaN(px))
        px = snapshot.last.last;
    }
    else if (o.getOrderType() == OrderType.STOP) {
      Contract g;
      boolean trigger;

      px = Double.NaN;
      g = o.getContract();
      // A buy triggers when its price is at or below last.high, a sell when at or above
      // last.low; once triggered, it is priced like a market order.
      trigger = (o.getSide() == Side.BUY ? g.compareValues(o.getPrice(), snapshot.last.high) <= 0 : g.compareValues(o.getPrice(), snapshot.last.low) >= 0);

      // if the stop order is triggered, get desired price and submit
      if (trigger) {
        // Once triggered, the stop is priced like MKT, so a snapshot with no touching quote and no
        // last trade still yields NaN and the order waits.
        if (o.getSide() == Side.BUY)
          px = snapshot.ask.last;
        else
          px = snapshot.bid.last;

        if (Double.isNaN(px))
          px = snapshot.last.last;
      }
    }
    else if (o.getOrderType() == OrderType.STL) {
      Contract g;
      boolean trigger;

      // Uses the same trigger test as STOP, but this branch always returns NaN; when a later call
      // finds isCancelled true, the limit branch prices the order against o.getPrice().
      px = Double.NaN;
      g = o.getContract();
      trigger = (o.getSide() == Side.BUY ? g.compareValues(o.getPrice(), snapshot.last.high) <= 0 : g.compareValues(o.getPrice(), snapshot.last.low) >= 0);

      // if the stop order is triggered, mark it as limit
      if (trigger) {
        // While this branch is still reached, each triggering snapshot repeats the mark, the
        // addOrderState call and the log line.
        s.markCancelled();
        this.submitter.addOrderState(s);
        this.logger.log(o.getExchange() + " > marked synth as limit; reason=" + snapshot.toString());
      }
    }
    else if (o.getOrderType() == OrderType.STWL) {
      Contract g;
      boolean trigger;

      // Same trigger and hand-off as STL; in the limit branch, STWL is compared against
      // getStopPrice instead of getPrice.
      px = Double.NaN;
      g = o.getContract();
      trigger = (o.getSide() == Side.BUY ? g.compareValues(o.getPrice(), snapshot.last.high) <= 0 : g.compareValues(o.getPrice(), snapshot.last.low) >= 0);

      // if the stop order is triggered, mark it as limit
      if (trigger) {
        s.markCancelled();
        this.submitter.addOrderState(s);
        this.logger.log(o.getExchange() + " > marked synth as limit; reason=" + snapshot.toString());
      }
    }
    else if (o.getOrderType() == OrderType.OB) {
      Contract g;
      boolean trigger;

      px = Double.NaN;
      g = o.getContract();

      // Strict and on the opposite fields from a stop. Example: a buy at 100 triggers only once
      // last.low falls below 100.
      trigger = (o.getSide() == Side.BUY ? g.compareValues(o.getPrice(), snapshot.last.low) > 0 : g.compareValues(o.getPrice(), snapshot.last.high) < 0);

      if (trigger) {
        if (o.getSide() == Side.BUY)
          px = snapshot.ask.last;
        else
          px = snapshot.bid.last;

        if (Double.isNaN(px))
          px = snapshot.last.last;
      }
    }
    else if (o.getOrderType() == OrderType.MIT) {
      Contract g;
      boolean trigger;

      px = Double.NaN;
      g = o.getContract();
      // The inclusive counterpart of OB. Example: a buy MIT at 100 triggers once last.low is at or
      // below 100, and a sell once last.high is at or above its price.
      trigger = (o.getSide() == Side.BUY ? g.compareValues(o.getPrice(), snapshot.last.low) >= 0 : g.compareValues(o.getPrice(), snapshot.last.high) <= 0);

      if (trigger) {
        if (o.getSide() == Side.BUY)
          px = snapshot.ask.last;
        else
          px = snapshot.bid.last;

        if (Double.isNaN(px))
          px = snapshot.last.last;
      }
    }
    else if (o.getOrderType() == OrderType.MOO) {
      // There is no price test: inside the recently-opened window read from snapshot.source it
      // prices like MKT, and outside it the result is NaN.
      px = Double.NaN;
      if (OrderEntryUtilities.isOpenedRecently(snapshot.source)) {
        if (o.getSide() == Side.BUY)
          px = snapshot.ask.last;
        else
          px = snapshot.bid.last;

        if (Double.isNaN(px))
          px = snapshot.last.last;
      }
    }
    else if (o.getOrderType() == OrderType.MOC) {
      // Same as MOO, but gated on isClosingSoon.
      px = Double.NaN;
      if (OrderEntryUtilities.isClosingSoon(snapshot.source)) {

        if (o.getSide() == Side.BUY)
          px = snapshot.ask.last;
        else
          px = snapshot.bid.last;

        if (Double.isNaN(px))
          px = snapshot.last.last;
      }
    }
    else if (o.getOrderType() == OrderType.SOO) {
      Contract g;
      boolean trigger;

      // A stop test that counts only inside the opening window; outside it the result is NaN
      // whatever the price.
      px = Double.NaN;
      if (OrderEntryUtilities.isOpenedRecently(snapshot.source)) {
        g = o.getContract();
        trigger = (o.getSide() == Side.BUY ? g.compareValues(o.getPrice(), snapshot.last.high) <= 0 : g.compareValues(o.getPrice(), snapshot.last.low) >= 0);
        if (trigger) {

          if (o.getSide() == Side.BUY)
            px = snapshot.ask.last;
          else
            px = snapshot.bid.last;

          if (Double.isNaN(px))
            px = snapshot.last.last;
        }
      }
    }
    else if (o.getOrderType() == OrderType.SOC) {
      Contract g;
      boolean trigger;

      // The same stop test as SOO, gated on isClosingSoon instead.
      px = Double.NaN;
      if (OrderEntryUtilities.isClosingSoon(snapshot.source)) {
        g = o.getContract();
        trigger = (o.getSide() == Side.BUY ? g.compareValues(o.getPrice(), snapshot.last.high) <= 0 : g.compareValues(o.getPrice(), snapshot.last.low) >= 0);
        if (trigger) {

          if (o.getSide() == Side.BUY)
            px = snapshot.ask.last;
          else
            px = snapshot.bid.last;

          if (Double.isNaN(px))
            px = snapshot.last.last;
        }
      }
    }
    else if (o.getOrderType() == OrderType.SCO) {
      Contract g;
      boolean trigger;

      // The same stop test, gated on isClosingVerySoon rather than isClosingSoon.
      px = Double.NaN;
      if (OrderEntryUtilities.isClosingVerySoon(snapshot.source)) {
        g = o.getContract();
        trigger = (o.getSide() == Side.BUY ? g.compareValues(o.getPrice(), snapshot.last.high) <= 0 : g.compareValues(o.getPrice(), snapshot.last.low) >= 0);
        if (trigger) {
          if (o.getSide() == Side.BUY)
            px = snapshot.ask.last;
          else
            px = snapshot.bid.last;

          if (Double.isNaN(px))
            px = snapshot.last.last;
        }
      }
    }
    else if (o.getOrderType() == OrderType.SLCO) {
      Contract g;
      boolean trigger;

      // A stop-limit gated on isClosingVerySoon; on trigger it marks the state and hands it over
      // like STL, and returns NaN.
      px = Double.NaN;
      if (OrderEntryUtilities.isClosingVerySoon(snapshot.source)) {
        g = o.getContract();
        trigger = (o.getSide() == Side.BUY ? g.compareValues(o.getPrice(), snapshot.last.high) <= 0 : g.compareValues(o.getPrice(), snapshot.last.low) >= 0);
        if (trigger) {
          s.markCancelled();
          this.submitter.addOrderState(s);
          this.logger.log(o.getExchange() + " > marked synth as limit; reason=" + snapshot.toString());
        }
      }
    }
    else if (o.getOrderType() == OrderType.SCOL) {
      Contract g;
      boolean trigger;

      // Like SLCO, but its later limit pricing uses getStopPrice.
      px = Double.NaN;
      if (OrderEntryUtilities.isClosingVerySoon(snapshot.source)) {
        g = o.getContract();
        trigger = (o.getSide() == Side.BUY ? g.compareValues(o.getPrice(), snapshot.last.high) <= 0 : g.compareValues(o.getPrice(), snapshot.last.low) >= 0);
        if (trigger) {
          s.markCancelled();
          this.submitter.addOrderState(s);
          this.logger.log(o.getExchange() + " > marked synth as limit; reason=" + snapshot.toString());
        }
      }
    }
    else if (o.getOrderType() == OrderType.OBOO) {
      Contract g;
      boolean trigger;

      // The OB trigger with its strict comparisons, counted only inside the opening window.
      px = Double.NaN;
      if (OrderEntryUtilities.isOpenedRecently(snapshot.source)) {
        g = o.getContract();
        trigger = (o.getSide() == Side.BUY ? g.compareValues(o.getPrice(), snapshot.last.low) > 0 : g.compareValues(o.getPrice(), snapshot.last.high) < 0);
        if (trigger) {
          if (o.getSide() == Side.BUY)
            px = snapshot.ask.last;
          else
            px = snapshot.bid.last;

          if (Double.isNaN(px))
            px = snapshot.last.last;
        }
      }
    }
    else if (o.getOrderType() == OrderType.OBOC) {
      Contract g;
      boolean trigger;

      // The OB trigger, gated on isClosingSoon.
      px = Double.NaN;
      if (OrderEntryUtilities.isClosingSoon(snapshot.source)) {
        g = o.getContract();
        trigger = (o.getSide() == Side.BUY ? g.compareValues(o.getPrice(), snapshot.last.low) > 0 : g.compareValues(o.getPrice(), snapshot.last.high) < 0);
        if (trigger) {
          if (o.getSide() == Side.BUY)
            px = snapshot.ask.last;
          else
            px = snapshot.bid.last;

          if (Double.isNaN(px))
            px = snapshot.last.last;
        }
      }
    }
    else if (o.getOrderType() == OrderType.CAB) {
      // CAB orders are never priced here and always give NaN.
      px = Double.NaN;
    }
    else if (o.getOrderType() == OrderType.EVEN) {
      Contract g;
      double sb, sa;

      // The same logic as the limit branch, with a fixed limit of zero in place of the order
      // price.
      px = Double.NaN;
      g = o.getContract();

      sb = snapshot.bid.high;
      sa = snapshot.ask.low;

      if (o.getSide() == Side.BUY) {
        // A buy fills only when ask.low is at or below zero.
        if (!Double.isNaN(sa) && g.compareValues(0, sa) >= 0)
          px = snapshot.ask.last;
      }
      else {
        // A sell fills when bid.high is at or above zero. Example: bid.high 0.05 is priced at
        // bid.last.
        if (!Double.isNaN(sb) && g.compareValues(0, sb) <= 0)
          px = snapshot.bid.last;
      }

      // Fall back to the last trade
      if (Double.isNaN(px)) {
        if (o.getSide() == Side.BUY) {
          if (g.compareValues(0, snapshot.last.low) > 0)
            px = snapshot.last.last;
        }
        else {
          if (g.compareValues(0, snapshot.last.high) < 0)
            px = snapshot.last.last;
        }
      }
    }
    else if (o.getOrderType() == OrderType.TAS) {
      // Taken directly from the source value for the key "st", with no side, trigger or fallback
      // handling.
      px = snapshot.source.getValueFor("st");
    }
    else {
      // Any other order type is never priced.
      px = Double.NaN;
    }

    return px;
  }
}
