/*
 * Chooses the editor panel for an order by matching its order type against a fixed list and
 * casting the order to the class that panel expects. createOrderHandler is the public entry point:
 * it delegates to createHandler and then, for an existing order whose event has not finished,
 * tells the new panel to load its default settings. The entry-style panels also receive a
 * SecurityBundle built from the order's contract, while most exit-style panels do not. A null
 * order or an unknown type yields null rather than an exception.
 */
package CVS.order.entry4;

import CVS.orderentry.SecurityBundle;
import CVS.contingency.OrderState;
import CVS.contingency.OrderType;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.AutoBestAskOrder;
import CVS.order.algo.AutoBestBidOrder;
import CVS.order.algo.IcebergOrder;
import CVS.order.algo.LimitOrder;
import CVS.order.algo.MultiLevelOrder;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.order.algo.OcoTimedBracketExit;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.order.algo.OffsetLevelOrder;
import CVS.order.algo.ProfitableExit;
import CVS.order.algo.RandomIcebergOrder;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.order.algo.SpreadLeggerDescriptor;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.order.algo.SyntheticMitEntryDescriptor;
import CVS.order.algo.SyntheticMitExitDescriptor;
import CVS.order.algo.SyntheticStopEntryDescriptor;
import CVS.order.algo.SyntheticStopExitDescriptor;
import CVS.order.algo.TimeWeightedOrder;
import CVS.order.algo.TimedEntryOrder;
import CVS.order.algo.TimedExitOrder;
import CVS.order.algo.TrailingStopExitOrder;
import CVS.order.algo.TriggerOrder;
import CVS.order.algo.VariableIcebergOrder;
import CVS.order.algo.VolumeWeightedOrder;
import CVS.order.StopTrigger;

public class OrderHandlerFactory  {

    /**
     * Returns null for a null order or an unmatched type, so callers must check the result.
     */
    public static ContingencyEntryPanel createOrderHandler(AbstractOrder order, boolean newEvent, OrderState event) {

        if (order == null)
            return null;

        ContingencyEntryPanel oh = createHandler(order, newEvent, event);
        // A missing event counts as not finished, so an existing order with no event still loads
        // its defaults.
        boolean dead = (event != null) ? event.isFinished(): false;

        // Defaults load only when editing: newEvent false with a live event calls
        // loadDefaultSettings, while a new event, or a finished one, keeps the panel as its
        // constructor built it.
        if (oh != null && !newEvent && !dead)
            oh.loadDefaultSettings();

        return oh;
    }

    private static ContingencyEntryPanel createHandler(AbstractOrder order, boolean newEvent, OrderState event) {
        if (order == null)
            return null;

        // A bundle is built on every call from the order's contract, with a null second argument
        // and the ON_LAST stop trigger, even for branches that ignore it.
        SecurityBundle sb = new SecurityBundle(order.getContract(), null, StopTrigger.ON_LAST);

        // generic order
        if (order.getOrderType() == OrderType.LIMIT)
            return new OrderEntryPanel((LimitOrder) order, newEvent, sb, event);

        if (order.getOrderType() == OrderType.SYNTHETIC_MIT_ENTRY)
            return new ContingencyOrderPanel((SyntheticMitEntryDescriptor) order, newEvent, sb, event);

        if (order.getOrderType() == OrderType.SYNTHETIC_STOP_ENTRY)
            return new OrderEntryPanel3((SyntheticStopEntryDescriptor) order, newEvent, sb, event);

        if (order.getOrderType() == OrderType.ICEBERG)
            return new OrderEntryPanel7((IcebergOrder) order, newEvent, sb, event);

        if (order.getOrderType() == OrderType.VARIABLE_ICEBERG)
            return new OrderEntryPanel6((VariableIcebergOrder) order, newEvent, sb, event);

        if (order.getOrderType() == OrderType.RANDOM_ICEBERG)
            return new ContractOrderPanel((RandomIcebergOrder) order, newEvent, sb, event);

        // Both trailing types share the TriggerOrder class and differ only in the panel chosen.
        if (order.getOrderType() == OrderType.TRAILING_LIMIT)
            return new TrailingLimitPanel((TriggerOrder) order, newEvent, sb, event);

        if (order.getOrderType() == OrderType.TRAILING_STOP)
            return new TrailingStopPanel2((TriggerOrder) order, newEvent, sb, event);

        if (order.getOrderType() == OrderType.TIMED_ENTRY)
            return new OrderEntryPanel4((TimedEntryOrder) order, newEvent, sb, event);

        if (order.getOrderType() == OrderType.SCALE_IN)
            return new OrderEntryPanel5((MultiLevelOrder) order, newEvent, sb, event);

        if (order.getOrderType() == OrderType.SPREAD_LEGGER)
            return new SpreadLeggerPanel((SpreadLeggerDescriptor) order, newEvent, sb, event);

        // This type and OCO_STOP_LOSS_OR_PROFITABLE_EXIT share the OcoStopLossOrProfitableExit
        // class but get different panels, and only this one is given a SecurityBundle.
        if (order.getOrderType() == OrderType.NEW_OCO_STOP_LOSS_OR_PROFITABLE)
            return new OrderEntryPanel2((OcoStopLossOrProfitableExit) order, newEvent, sb, event);

        if (order.getOrderType() == OrderType.TIME_WEIGHTED_AVERAGE_PRICE)
            return new TwapContingencyEditor((TimeWeightedOrder) order, newEvent, sb, event);

        if (order.getOrderType() == OrderType.VOLUME_WEIGHTED_AVERAGE_PRICE)
            return new VWAPContingencyEditor((VolumeWeightedOrder) order, newEvent, sb, event);

        if (order.getOrderType() == OrderType.AUTO_BEST_BID)
            return new BidOrderPanel((AutoBestBidOrder) order, newEvent, sb, event);

        if (order.getOrderType() == OrderType.AUTO_BEST_ASK)
            return new AskOrderPanel((AutoBestAskOrder) order, newEvent, sb, event);

        // contingent order types
        if (order.getOrderType() == OrderType.PROFITABLE_EXIT)
            return new LimitOffsetPanel2((ProfitableExit) order, newEvent, event);

        if (order.getOrderType() == OrderType.SPLIT_PROFITABLE_EXIT)
            return new LimitOrderPanel((SplitProfitableExitDescriptor) order, newEvent, event);

        if (order.getOrderType() == OrderType.STOP_LOSS_EXIT)
            return new StopOrderPanel((StopLossExitDescriptor) order, newEvent, event);

        if (order.getOrderType() == OrderType.TRAILING_STOP_EXIT)
            return new ChaseOrderEditor((TrailingStopExitOrder) order, newEvent, event);

        if (order.getOrderType() == OrderType.TIMED_EXIT)
            return new ContingentOrderPanel((TimedExitOrder) order, newEvent, event);

        if (order.getOrderType() == OrderType.SYNTHETIC_MIT_EXIT)
            return new OffsetSourcePanel((SyntheticMitExitDescriptor) order, newEvent, event);

        if (order.getOrderType() == OrderType.SYNTHETIC_STOP_EXIT)
            return new LimitOffsetPanel((SyntheticStopExitDescriptor) order, newEvent, event);

        // This uses the same order class as NEW_OCO_STOP_LOSS_OR_PROFITABLE, but shows it in an
        // exit panel without a bundle.
        if (order.getOrderType() == OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT)
            return new ProfitStopExitPanel((OcoStopLossOrProfitableExit) order, newEvent, event);

        if (order.getOrderType() == OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT)
            return new TrailingStopPanel((OcoTrailingStopOrProfitableExit) order, newEvent, event);

        if (order.getOrderType() == OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT)
            return new SplitExitPanel2((OcoTrailingStopOrSplitExit) order, newEvent, event);

        if (order.getOrderType() == OrderType.OCO_SPLIT_BRACKET_EXIT)
            return new SplitExitPanel((OcoSplitBracketExit) order, newEvent, event);

        if (order.getOrderType() == OrderType.OCO_TIMED_BRACKET_EXIT)
            return new ExitRulesPanel((OcoTimedBracketExit) order, newEvent, event);

        // SCALE_OUT sits among the exit types yet, unlike them, is passed the bundle.
        if (order.getOrderType() == OrderType.SCALE_OUT)
            return new ScaleInPanel((OffsetLevelOrder) order, newEvent, sb, event);

        // When nothing matches, including a null type, the method returns null, which
        // createOrderHandler passes on without loading defaults.
        return null;
    }
}
