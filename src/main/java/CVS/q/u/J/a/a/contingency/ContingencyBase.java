/*
 * Shared base for the OCO stop-loss-or-profitable-exit scenarios. It fixes the test title passed
 * to OrderContingencyCreateTest and builds the descriptors that subclasses pass to
 * createContingency. Both builders create a NEW_OCO_STOP_LOSS_OR_PROFITABLE descriptor, price its
 * stop-loss and profitable legs, and then write the same account, contract, side and quantity onto
 * the top level and onto each leg. The reversed builder differs only in marking the legs
 * REVERSE_STOP and REVERSE_LIMIT.
 */
package CVS.q.u.J.a.a.contingency;

import CVS.orderentry2.AccountDescription;
import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.order.algo.ProfitableExit;
import CVS.order.algo.StopLossExitDescriptor;
import app.trading.contingency.OrderContingencyCreateTest;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.util.ErrorReporter;

public class ContingencyBase extends OrderContingencyCreateTest {

    /**
     * The title is the same for every subclass; only the label each subclass passes as errorFlag
     * varies.
     */
    public ContingencyBase(String errorFlag) {
        super("OCO Stop Loss or Profitable Entry", errorFlag);
    }

    /**
     * Puts stopPrice on the stop-loss leg as a STOP order and limitPrice on the profitable leg.
     * Any Throwable is reported and the descriptor is still returned, so this method never returns
     * null, and a failure partway through can leave later fields unset.
     */
    protected OcoStopLossOrProfitableExit createStandardDescriptor(AccountDescription account, Side side, int quantity, Contract contract, double stopPrice, double limitPrice) {
        
        final OcoStopLossOrProfitableExit descriptor = new OcoStopLossOrProfitableExit(OrderType.NEW_OCO_STOP_LOSS_OR_PROFITABLE);
        try {
            final StopLossExitDescriptor stopLoss = descriptor.getStopLoss();
            stopLoss.setPrice(stopPrice);
            // Written fully qualified because the imported OrderType in this file is the
            // contingency type, not the order type used for the leg.
            stopLoss.setOrderType(CVS.order.OrderType.STOP);
            
            final ProfitableExit exit = descriptor.getProfitable();
            exit.setPrice(limitPrice);
            
            // The same four values are set three times, on the top level, the stop-loss leg and
            // the profitable leg, so all three carry identical account, contract, side and
            // quantity.
            descriptor.setField(OrderParameter.ACCOUNT, account);
            descriptor.setField(OrderParameter.CONTRACT, contract);
            descriptor.setField(OrderParameter.BUY_SELL, side);
            descriptor.setField(OrderParameter.QUANTITY, quantity);
            
            descriptor.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.ACCOUNT, account);
            descriptor.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.CONTRACT, contract);
            descriptor.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.BUY_SELL, side);
            descriptor.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.QUANTITY, quantity);
            
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.ACCOUNT, account);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.CONTRACT, contract);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.BUY_SELL, side);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.QUANTITY, quantity);
            
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CONT - create standard descriptor");
        }
        
        return descriptor;
    }
    
    /**
     * Matches createStandardDescriptor step for step, except that the stop leg gets REVERSE_STOP
     * and the profitable leg gets REVERSE_LIMIT. Failures are handled the same way, and the
     * descriptor is still returned.
     */
    protected OcoStopLossOrProfitableExit createReversedDescriptor(AccountDescription account, Side side, int quantity, Contract contract, double stopPrice, double limitPrice) {
        
        final OcoStopLossOrProfitableExit descriptor = new OcoStopLossOrProfitableExit(OrderType.NEW_OCO_STOP_LOSS_OR_PROFITABLE);
        try {
            final StopLossExitDescriptor stopLoss = descriptor.getStopLoss();
            stopLoss.setPrice(stopPrice);
            stopLoss.setOrderType(CVS.order.OrderType.STOP);
            stopLoss.setLimitType(OrderEntryType.REVERSE_STOP);
            
            final ProfitableExit exit = descriptor.getProfitable();
            exit.setPrice(limitPrice);
            exit.setLimitType(OrderEntryType.REVERSE_LIMIT);
            
            descriptor.setField(OrderParameter.ACCOUNT, account);
            descriptor.setField(OrderParameter.CONTRACT, contract);
            descriptor.setField(OrderParameter.BUY_SELL, side);
            descriptor.setField(OrderParameter.QUANTITY, quantity);
            
            descriptor.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.ACCOUNT, account);
            descriptor.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.CONTRACT, contract);
            descriptor.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.BUY_SELL, side);
            descriptor.setField(OrderType.STOP_LOSS_EXIT, OrderParameter.QUANTITY, quantity);
            
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.ACCOUNT, account);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.CONTRACT, contract);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.BUY_SELL, side);
            descriptor.setField(OrderType.PROFITABLE_EXIT, OrderParameter.QUANTITY, quantity);
            
        } catch (Throwable e) {
            // The report label tells this builder's failures apart from those of the standard
            // builder.
            ErrorReporter.report(e, getClass(), "CONT - create reversed descriptor");
        }
        
        return descriptor;
    }
}
