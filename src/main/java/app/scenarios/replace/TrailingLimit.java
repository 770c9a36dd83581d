/*
 * Base class for trailing limit scenarios, building the TriggerOrder descriptors that subclasses
 * turn into contingencies with createContingency. createTrailingLimit uses a given limit price
 * with fixed trigger, stop offset and breakeven values of 2. createChasingTrailingLimit derives
 * both prices from a last price and tick counts. Both report any exception and still return the
 * descriptor, whether or not every field was set.
 */
package app.scenarios.replace;

import CVS.contingency.OrderType;
import CVS.contingency.OrderParameter;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;
import app.trading.contingency.SimpleContingencyTest;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.util.ErrorReporter;

public class TrailingLimit extends SimpleContingencyTest {

  public TrailingLimit(String desc) {
    super("Trailing Limit", desc);
  }

  protected TriggerOrder createTrailingLimit(
      AccountDescription accountDescriptor,
      Side side,
      int qty,
      Contract contract,
      double price,
      double chaseActivationPrice) {
    // Created before the try, so the returned object is never null even when setting a field
    // fails.
    TriggerOrder trailingLimit = new TriggerOrder(OrderType.TRAILING_LIMIT);
    try {

      trailingLimit.setAccount(accountDescriptor.getDescriptor());
      trailingLimit.setBuySell(side);
      trailingLimit.setQuantity(qty);
      trailingLimit.setContract(contract);
      // limit price
      trailingLimit.setPrice(price);
      // trigger
      Integer trailingTrigger = Integer.valueOf(2);
      trailingLimit.setField(OrderParameter.TRAILING_TRIGGER, trailingTrigger);
      // stop offset
      Integer stopOffset = Integer.valueOf(2);
      trailingLimit.setField(OrderParameter.STOP_OFFSET, stopOffset);
      // breakeven value
      Integer breakEvenValue = Integer.valueOf(2);
      trailingLimit.setField(OrderParameter.BREAKEVEN_VALUE, breakEvenValue);
      // chase activation price
      Double chaseActivationValue = Double.valueOf(chaseActivationPrice);
      // The caller's market price, usually the last trade, is stored as the price at which chasing
      // starts.
      trailingLimit.setField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, chaseActivationValue);

    } catch (Throwable t) {
      ErrorReporter.report(
          t,
          this.getClass(),
          "CONT - create standard descriptor");
    }
    return trailingLimit;
  }

  protected TriggerOrder createChasingTrailingLimit(
      AccountDescription accountDescriptor,
      Side side,
      int qty,
      Contract contract,
      int chaseTime,
      int chaseActivationTicks,
      int trailingTriggerTicks,
      double lastPriceValue) {
    // Like createTrailingLimit, but prices come from tick counts and there is no stop offset or
    // breakeven field.
    TriggerOrder trailingLimit = new TriggerOrder(OrderType.TRAILING_LIMIT);
    try {

      // Limit is chaseTime ticks above last; last 50.00, tick 0.01, chaseTime 5 gives 50.05.
      double price =
          lastPriceValue +
          chaseTime * contract.getTickSize();
      // Activation price is chaseActivationTicks below last; with 3 ticks and the same inputs it
      // is 49.97.
      double chaseActivationPrice =
        lastPriceValue -
        chaseActivationTicks * contract.getTickSize();

      trailingLimit.setAccount(accountDescriptor.getDescriptor());
      trailingLimit.setBuySell(side);
      trailingLimit.setQuantity(qty);
      trailingLimit.setPrice(price);
      trailingLimit.setContract(contract);
      // trigger
      Integer trailingTrigger = Integer.valueOf(trailingTriggerTicks);
      trailingLimit.setField(OrderParameter.TRAILING_TRIGGER, trailingTrigger);
      // chase activation value (in ticks)
      Integer chaseActivationValue = Integer.valueOf(chaseActivationTicks);
      // The tick count and the derived price are both stored, under separate parameters.
      trailingLimit.setField(OrderParameter.CHASE_ACTIVATION_TRIGGER, chaseActivationValue);
      // chase activation price
      Double chaseActivationPriceDouble = Double.valueOf(chaseActivationPrice);
      trailingLimit.setField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, chaseActivationPriceDouble);

    } catch (Throwable t) {
      ErrorReporter.report(
          t,
          this.getClass(),
          "CONT - create standard descriptor");
    }
    return trailingLimit;
  }

}
