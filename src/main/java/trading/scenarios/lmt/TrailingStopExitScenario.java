/*
 * Serves as the base for the OCO trailing-stop/profitable-exit scenarios, fixing the test name
 * passed to OrderContingencyTest and building the exit descriptor from a source order. Both
 * builders take the side opposite the source and its remaining quantity, turn the two target
 * prices into whole-tick offsets from the order's price, and set fixed trailing parameters. They
 * copy account, contract, side and quantity onto the descriptor and onto each of its two member
 * types. The standard builder flips offsets for sell exits; the reversed one keeps raw offsets and
 * marks the members with reverse stop and reverse limit entry types.
 */
package trading.scenarios.lmt;

import CVS.contract.Contract;
import CVS.r.order.Security;
import CVS.order.Side;
import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.order.algo.ProfitableExit;
import CVS.order.algo.TrailingStopExitOrder;
import CVS.dom.connection.CVSOrder;
import app.trading.contingency.OrderContingencyTest;
import CVS.util.ErrorReporter;

public class TrailingStopExitScenario extends OrderContingencyTest {

    public TrailingStopExitScenario(String description) {
        super("OCO Trailing Stop or Profitable Exit", description);
    }

    /**
     * Any Throwable is reported and swallowed, so the caller may get a partly filled descriptor;
     * the result is never null, so callers' null checks always pass.
     */
    protected OcoTrailingStopOrProfitableExit createStandardDescriptor(CVSOrder order, double exitTriggerPrice, double exitOrderPrice, double mktPrice) {
        OcoTrailingStopOrProfitableExit descriptor = new OcoTrailingStopOrProfitableExit();
        try {
            Security account = order.getAccount();
            Contract contract = order.getContract();
            // The exit trades against the source: a BUY source yields a SELL exit, and any other
            // side yields BUY.
            Side side = order.getBuySell() == Side.BUY ? Side.SELL : Side.BUY;
            // This is the remaining quantity at call time, so a descriptor built after a partial
            // fill covers only the unfilled part, for example 18 of 20 after 2 fill.
            int quantity = order.getRemainingQty();
            TrailingStopExitOrder trailing = descriptor.getTrailingStop();
            // offsets are in ticks from the source order price, sign flipped for sell exits
            int offsetTrailingStop = (int)Math.round((exitTriggerPrice - order.getPrice()) / contract.getTickSize());
            if (side == Side.SELL) offsetTrailingStop = -offsetTrailingStop;
            trailing.setField(OrderParameter.OFFSET, offsetTrailingStop);
            // Trailing trigger, stop offset and breakeven are fixed at 1, 2 and 2; only the market
            // price that activates chasing comes from the caller.
            trailing.setField(OrderParameter.TRAILING_TRIGGER, 1);
            trailing.setField(OrderParameter.STOP_OFFSET, 2);
            trailing.setField(OrderParameter.BREAKEVEN_VALUE, 2);
            trailing.setField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, mktPrice);
            trailing.setOrderType(CVS.order.OrderType.STOP);
            ProfitableExit profitable = descriptor.getProfitable();
            // This is measured the other way round from the trigger, as order price minus target:
            // a sell source at 51.05 with target 48.49 gives 256 ticks, left unflipped because
            // that exit is BUY.
            int offsetProfitable = (int)Math.round((order.getPrice() - exitOrderPrice) / contract.getTickSize());
            if (side == Side.SELL) offsetProfitable = -offsetProfitable;
            profitable.setField(OrderParameter.OFFSET, offsetProfitable);
            // Account, contract, side and quantity are set on the descriptor itself and again on
            // each member type, so the container and both legs carry matching values.
            descriptor.setField(OrderParameter.ACCOUNT, account);
            descriptor.setField(OrderParameter.CONTRACT, contract);
            descriptor.setField(OrderParameter.BUY_SELL, side);
            descriptor.setField(OrderParameter.QUANTITY, quantity);
            descriptor.setField(OrderType.TRAILING_STOP_EXIT, OrderParameter.ACCOUNT, account);
            descriptor.setField(OrderType.TRAILING_STOP_EXIT, OrderParameter.CONTRACT, contract);
            descriptor.setField(OrderType.TRAILING_STOP_EXIT, OrderParameter.BUY_SELL, side);
            descriptor.setField(OrderType.TRAILING_STOP_EXIT, OrderParameter.QUANTITY, quantity);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.ACCOUNT, account);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.CONTRACT, contract);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.BUY_SELL, side);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.QUANTITY, quantity);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "CONT - create standard descriptor");
        }
        return descriptor;
    }

    /**
     * Matches the standard builder except that offsets keep their raw sign for either side and the
     * members get reverse entry types; with the BUY example above, the trailing offset stays -89.
     */
    protected OcoTrailingStopOrProfitableExit createReversedDescriptor(CVSOrder order, double exitTriggerPrice, double exitOrderPrice, double mktPrice) {
        OcoTrailingStopOrProfitableExit descriptor = new OcoTrailingStopOrProfitableExit();
        try {
            Security account = order.getAccount();
            Contract contract = order.getContract();
            Side side = order.getBuySell() == Side.BUY ? Side.SELL : Side.BUY;
            int quantity = order.getRemainingQty();
            TrailingStopExitOrder trailing = descriptor.getTrailingStop();
            int offsetTrailingStop = (int)Math.round((exitTriggerPrice - order.getPrice()) / contract.getTickSize());
            trailing.setField(OrderParameter.OFFSET, offsetTrailingStop);
            trailing.setField(OrderParameter.TRAILING_TRIGGER, 1);
            trailing.setField(OrderParameter.STOP_OFFSET, 2);
            trailing.setField(OrderParameter.BREAKEVEN_VALUE, 2);
            trailing.setField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, mktPrice);
            trailing.setOrderType(CVS.order.OrderType.STOP);
            // The reverse stop and reverse limit entry types are the only settings not present in
            // the standard builder.
            trailing.setLimitType(OrderEntryType.REVERSE_STOP);
            ProfitableExit profitable = descriptor.getProfitable();
            int offsetProfitable = (int)Math.round((order.getPrice() - exitOrderPrice) / contract.getTickSize());
            profitable.setField(OrderParameter.OFFSET, offsetProfitable);
            profitable.setLimitType(OrderEntryType.REVERSE_LIMIT);
            descriptor.setField(OrderParameter.ACCOUNT, account);
            descriptor.setField(OrderParameter.CONTRACT, contract);
            descriptor.setField(OrderParameter.BUY_SELL, side);
            descriptor.setField(OrderParameter.QUANTITY, quantity);
            descriptor.setField(OrderType.TRAILING_STOP_EXIT, OrderParameter.ACCOUNT, account);
            descriptor.setField(OrderType.TRAILING_STOP_EXIT, OrderParameter.CONTRACT, contract);
            descriptor.setField(OrderType.TRAILING_STOP_EXIT, OrderParameter.BUY_SELL, side);
            descriptor.setField(OrderType.TRAILING_STOP_EXIT, OrderParameter.QUANTITY, quantity);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.ACCOUNT, account);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.CONTRACT, contract);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.BUY_SELL, side);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.QUANTITY, quantity);
        } catch (Throwable t) {
            // Failures are reported under their own label, separate from the standard builder's.
            ErrorReporter.report(t, this.getClass(), "CONT - create reversed descriptor");
        }
        return descriptor;
    }

}
