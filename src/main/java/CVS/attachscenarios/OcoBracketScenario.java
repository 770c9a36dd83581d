/*
 * Shared base for the OCO stop-loss/profitable-exit attach scenarios, placing every subclass under
 * one group name. Its two builders turn absolute stop and profit prices into tick offsets from a
 * source order's price. They fill an OcoStopLossOrProfitableExit with that order's account,
 * contract, opposite side and remaining quantity, at the top level and on each exit leg.
 * Subclasses pass the returned descriptor to attachContingency together with the same order.
 */
package CVS.attachscenarios;

import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderParameter;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.order.algo.ProfitableExit;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.dom.connection.CVSOrder;
import app.trading.contingency.OrderContingencyTest;
import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.util.ErrorReporter;

public class OcoBracketScenario extends OrderContingencyTest {
  public OcoBracketScenario(String label) {
    super("OCO Stop Loss / Profitable Exit", label);
  }

  /**
   * Builds the standard bracket. The method never returns null: if any step throws, the error is
   * reported and the descriptor is returned as far as it was configured.
   */
  protected OcoStopLossOrProfitableExit createStopDescriptor(
    CVSOrder config, double stopLossPrice, double profitablePrice
  ) {
    OcoStopLossOrProfitableExit stop;

    stop = new OcoStopLossOrProfitableExit();

    try {
      AccountDescription account;
      Contract contract;
      Side exitSide;
      int qty;
      StopLossExitDescriptor stopLoss;
      ProfitableExit profitable;
      int stopOffset;
      int profitableOffset;

      account = config.getAccountRef();
      contract = config.getContract();
      exitSide = config.getBuySell() == Side.BUY
        ? Side.SELL
        : Side.BUY;
      // Exit legs are sized from getRemainingQty; the partial-fill scenarios expect 18 after a
      // 20-lot is filled by 2.
      qty = config.getRemainingQty();
      stopLoss = stop.getStopLoss();
      // Offsets are in ticks from the source order price, mirrored for sell exits
      stopOffset = (int) Math.round((stopLossPrice - config.getPrice()) / contract.getTickSize());
      profitable = stop.getProfitable();
      profitableOffset = (int) Math.round((config.getPrice() - profitablePrice) / contract.getTickSize());

      // Example: a BUY source at 100.00, tick 0.25, stop 75.00 and profitable 125.00 give raw
      // offsets round(-25 / 0.25) = -100 for both. The exit side is SELL, so both become 100. For
      // a SELL source the exit is BUY, so a stop above and a target below the price keep their
      // already positive signs.
      if (exitSide == Side.SELL) {
        stopOffset = -stopOffset;
        profitableOffset = -profitableOffset;
      }

      stopLoss.setField(OrderParameter.OFFSET, Integer.valueOf(stopOffset));
      stopLoss.setOrderType(OrderType.STOP);
      profitable.setField(OrderParameter.OFFSET, Integer.valueOf(profitableOffset));

      // The same four values are written on the descriptor itself and then on each leg keyed by
      // its contingency order type, so a change to one set must be mirrored in the other two.
      stop.setField(OrderParameter.ACCOUNT, account);
      stop.setField(OrderParameter.CONTRACT, contract);
      stop.setField(OrderParameter.BUY_SELL, exitSide);
      stop.setField(OrderParameter.QUANTITY, Integer.valueOf(qty));

      stop.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.ACCOUNT, account);
      stop.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.CONTRACT, contract);
      stop.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.BUY_SELL, exitSide);
      stop.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.QUANTITY, Integer.valueOf(qty));

      stop.setField(CVS.contingency.OrderType.PROFITABLE_EXIT, OrderParameter.ACCOUNT, account);
      stop.setField(CVS.contingency.OrderType.PROFITABLE_EXIT, OrderParameter.CONTRACT, contract);
      stop.setField(CVS.contingency.OrderType.PROFITABLE_EXIT, OrderParameter.BUY_SELL, exitSide);
      stop.setField(CVS.contingency.OrderType.PROFITABLE_EXIT, OrderParameter.QUANTITY, Integer.valueOf(qty));
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, getClass(), "CONT - create standard descriptor");
    }

    return stop;
  }

  /**
   * Builds the bracket with reverse entry types, REVERSE_STOP on the stop leg and REVERSE_LIMIT on
   * the profitable leg. Side, quantity and shared fields are set as in the standard builder, and
   * failures are likewise reported with the partly configured descriptor returned.
   */
  protected OcoStopLossOrProfitableExit createReversedDescriptor(
    CVSOrder config, double stopLossPrice, double profitablePrice
  ) {
    OcoStopLossOrProfitableExit stop;

    stop = new OcoStopLossOrProfitableExit();

    try {
      AccountDescription account;
      Contract contract;
      Side exitSide;
      int qty;
      StopLossExitDescriptor stopLoss;
      int stopOffset;
      ProfitableExit profitable;
      int profitableOffset;

      account = config.getAccountRef();
      contract = config.getContract();
      exitSide = config.getBuySell() == Side.BUY
        ? Side.SELL
        : Side.BUY;
      qty = config.getRemainingQty();
      stopLoss = stop.getStopLoss();
      // Offsets are taken as computed, without mirroring for the exit side
      stopOffset = (int) Math.round((stopLossPrice - config.getPrice()) / contract.getTickSize());
      profitable = stop.getProfitable();
      profitableOffset = (int) Math.round((config.getPrice() - profitablePrice) / contract.getTickSize());

      stopLoss.setField(OrderParameter.OFFSET, Integer.valueOf(stopOffset));
      stopLoss.setOrderType(OrderType.STOP);
      stopLoss.setLimitType(OrderEntryType.REVERSE_STOP);
      profitable.setField(OrderParameter.OFFSET, Integer.valueOf(profitableOffset));
      profitable.setLimitType(OrderEntryType.REVERSE_LIMIT);

      stop.setField(OrderParameter.ACCOUNT, account);
      stop.setField(OrderParameter.CONTRACT, contract);
      stop.setField(OrderParameter.BUY_SELL, exitSide);
      stop.setField(OrderParameter.QUANTITY, Integer.valueOf(qty));

      stop.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.ACCOUNT, account);
      stop.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.CONTRACT, contract);
      stop.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.BUY_SELL, exitSide);
      stop.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.QUANTITY, Integer.valueOf(qty));

      stop.setField(CVS.contingency.OrderType.PROFITABLE_EXIT, OrderParameter.ACCOUNT, account);
      stop.setField(CVS.contingency.OrderType.PROFITABLE_EXIT, OrderParameter.CONTRACT, contract);
      stop.setField(CVS.contingency.OrderType.PROFITABLE_EXIT, OrderParameter.BUY_SELL, exitSide);
      stop.setField(CVS.contingency.OrderType.PROFITABLE_EXIT, OrderParameter.QUANTITY, Integer.valueOf(qty));
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, getClass(), "CONT - create reversed descriptor");
    }

    return stop;
  }
}
