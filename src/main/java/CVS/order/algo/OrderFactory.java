/*
 * Creates new default order objects from an order type and copies orders through that mapping.
 * createOrder compares the type with each known constant in turn and returns on the first match.
 * Any other type gets a GenericOrder, so it never returns null. copyOrder creates a blank order
 * for the request's type, swaps in a new LadderOrder or LevelsOrder when the request is an
 * instance of that class, then fills it with copyFrom.
 */
package CVS.order.algo;

import CVS.contingency.OrderType;

// =============================================================================================================

public class OrderFactory {

    // =============================================================================================================

    public static AbstractOrder copyOrder(AbstractOrder request) {
        // This call runs even when one of the checks below replaces its result, which is then
        // discarded.
        AbstractOrder o = createOrder(request.getOrderType());
        if (request instanceof LadderOrder) {
            o = new LadderOrder();
        }
        if (request instanceof LevelsOrder) {
            o = new LevelsOrder();
        }
        o.copyFrom(request);
        return o;
    }

    // -------------------------------------------------------------------------------------------------------------

    public static AbstractOrder createOrder(OrderType orderType) {

        // Types are matched by identity with ==, so only the constant instances themselves are
        // recognised. TRAILING_LIMIT and TRAILING_STOP both produce a TriggerOrder carrying the
        // given type. NEW_OCO_STOP_LOSS_OR_PROFITABLE uses the OcoStopLossOrProfitableExit
        // constructor that takes the type, while OCO_STOP_LOSS_OR_PROFITABLE_EXIT uses the
        // no-argument one.
        if (orderType == OrderType.LIMIT)
            return new LimitOrder();

        else if (orderType == OrderType.SYNTHETIC_STOP_ENTRY)
            return new SyntheticStopEntryDescriptor();

        else if (orderType == OrderType.SYNTHETIC_MIT_ENTRY)
            return new SyntheticMitEntryDescriptor();

        else if (orderType == OrderType.SCALE_IN)
            return new LevelsOrder();

        else if (orderType == OrderType.TRAILING_LIMIT)
            return new TriggerOrder(orderType);

        else if (orderType == OrderType.TRAILING_STOP)
            return new TriggerOrder(orderType);

        else if (orderType == OrderType.AUTO_BEST_BID)
            return new AutoBestBidOrder(orderType);

        else if (orderType == OrderType.AUTO_BEST_ASK)
            return new AutoBestAskOrder(orderType);

        else if (orderType == OrderType.ICEBERG)
            return new IcebergOrder();

        else if (orderType == OrderType.VARIABLE_ICEBERG)
            return new VariableIcebergOrder();

        else if (orderType == OrderType.RANDOM_ICEBERG)
            return new RandomIcebergOrder();

        else if (orderType == OrderType.TIMED_ENTRY)
            return new TimedEntryOrder();

        else if (orderType == OrderType.SPREAD_LEGGER)
            return new SpreadLeggerDescriptor();

        else if (orderType == OrderType.NEW_OCO_STOP_LOSS_OR_PROFITABLE)
            return new OcoStopLossOrProfitableExit(orderType);

        else if (orderType == OrderType.TIME_WEIGHTED_AVERAGE_PRICE)
            return new TimeWeightedOrder();

        else if (orderType == OrderType.VOLUME_WEIGHTED_AVERAGE_PRICE)
            return new VolumeWeightedOrder();

        else if (orderType == OrderType.STOP_LOSS_EXIT)
            return new StopLossExitDescriptor();

        else if (orderType == OrderType.TRAILING_STOP_EXIT)
            return new TrailingStopExitOrder();

        else if (orderType == OrderType.PROFITABLE_EXIT)
            return new ProfitableExit();

        else if (orderType == OrderType.TIMED_EXIT)
            return new TimedExitOrder();

        else if (orderType == OrderType.SYNTHETIC_STOP_EXIT)
            return new SyntheticStopExitDescriptor();

        else if (orderType == OrderType.SYNTHETIC_MIT_EXIT)
            return new SyntheticMitExitDescriptor();

        else if (orderType == OrderType.SPLIT_PROFITABLE_EXIT)
            return new SplitProfitableExitDescriptor();

        else if (orderType == OrderType.SCALE_OUT)
            return new ExplicitSplitQuantity();

        else if (orderType == OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT)
            return new OcoStopLossOrProfitableExit();

        else if (orderType == OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT)
            return new OcoTrailingStopOrProfitableExit();

        else if (orderType == OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT)
            return new OcoTrailingStopOrSplitExit();

        else if (orderType == OrderType.OCO_TIMED_BRACKET_EXIT)
            return new OcoTimedBracketExit();

        else if (orderType == OrderType.OCO_SPLIT_BRACKET_EXIT)
            return new OcoSplitBracketExit();

        // Every type not listed above lands here, giving an order that reports no parameters.
        return new GenericOrder(orderType);
    }

    // =============================================================================================================
}
