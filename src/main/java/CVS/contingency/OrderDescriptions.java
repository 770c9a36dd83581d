package CVS.contingency;

import CVS.AppSettings;
import CVS.ComponentsV2.FormattedText;
import CVS.ComponentsV2.FormattedTextPanel;
import CVS.contract.Contract;
import CVS.market.ExchangeTimeRegistry;
import CVS.market.PriceFormat;
import CVS.market.TimeConversion;
import CVS.market.TimestampMode;
import CVS.market.TradingVenue;
import CVS.model.account.Account;
import CVS.model.order.OrderPriceType;
import CVS.order.Side;
import CVS.model.text.OrderFormatting;
import CVS.model.text.SideText;
import CVS.order.algo.RandomIcebergOrder;
import CVS.order.algo.VariableIcebergOrder;
import CVS.collections.IntListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;

/**
 * Utility for formatting order renderings
 */
class OrderDescriptions {

     /**
     * Builds a component listing the parameters of the given contingency order,
     * or returns null if the order has no order info.
     */
    public static JComponent buildDescription(OrderContingency order)
    {
        FormattedText panel = new FormattedText();

        // A null return means there is nothing to show, and callers must handle it. Any other
        // order, including a type that matches none of the branches below, gets a panel, which may
        // be empty.
        if (order.getOrderInfo() == null)
            return null;

        Contract contract = order.getOrder();
        // Without a contract, prices are formatted with a blank symbol instead of failing.
        char priceSymbol = (contract != null)?contract.getPriceSymbol():' ';

        OrderType type = order.getOrderInfo().getType();

        // These three entry types share the same layout, a quantity line followed by a price line.
        if ((type == OrderType.LIMIT) || (type == OrderType.SYNTHETIC_STOP_ENTRY) || (type == OrderType.SYNTHETIC_MIT_ENTRY)) {
            panel.appendBreak((byte)1);
            panel.appendText("Quantity: " +
                formatOrderValue(order, OrderParameter.QUANTITY));
            panel.appendBreak((byte)1);
            // PRICE must hold a Double. If it is null, unboxing throws NullPointerException, and
            // if it holds another type, the cast throws ClassCastException.
            panel.appendText("Price: " +
                PriceFormat.formatPrice(priceSymbol, ((Double)order.getValue(OrderParameter.PRICE)).doubleValue() ));
        } else if (type == OrderType.SCALE_IN) {
            panel.appendBreak((byte)1);
            panel.appendText("Total Quantity: " + formatOrderValue(order, OrderParameter.TOTAL_QUANTITY) );
            // Level parameters are indexed from 1, so level i reads QUANTITY and PRICE with index
            // i+1. With zero levels, only the total line is shown.
            int levels = ((Integer) order.getValue(OrderParameter.NUMBER_OF_LEVELS)).intValue();
            for( int i=0; i<levels; i++ )
            {
                OrderParameter quantityornot = OrderParameter.withIndex( OrderParameter.QUANTITY, i+1 );
                OrderParameter priceornot = OrderParameter.withIndex( OrderParameter.PRICE, i+1 );

                panel.appendBreak((byte)1);
                panel.appendText("Quantity: " + formatOrderValue(order, quantityornot) );
                panel.appendText(" at Price: " + PriceFormat.formatPrice(priceSymbol,((Double) order.getValue(priceornot)).doubleValue()));
            }

        } else if (type == OrderType.TRAILING_LIMIT) {


            panel.appendBreak((byte)1);
              panel.appendText("Quantity: " + formatOrderValue(order, OrderParameter.QUANTITY));
            panel.appendBreak((byte)1);
              panel.appendText("Price: " + PriceFormat.formatPrice(priceSymbol,((Double)order.getValue(OrderParameter.PRICE)).doubleValue()));
            panel.appendBreak((byte)1);
                panel.appendText("Chase Activation Trigger: " + order.getValue(OrderParameter.CHASE_ACTIVATION_TRIGGER));
            panel.appendBreak((byte)1);
              panel.appendText("Trailing Trigger: " + order.getValue(OrderParameter.TRAILING_TRIGGER));

            // The order object must be a TrailingLimitContingency whenever the info type is
            // TRAILING_LIMIT, or this cast throws ClassCastException. The casts in the
            // TRAILING_STOP, ICEBERG, VARIABLE_ICEBERG, RANDOM_ICEBERG, SPREAD_LEGGER and
            // TRAILING_STOP_EXIT branches rely on the same pairing.
            boolean isChaseActive = ((TrailingLimitContingency)order).isChaseActive();

            Side side = (Side) order.getValue(OrderParameter.BUY_SELL);

              double activationTriggerPrice = ((Double) order.getValue(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE)).doubleValue();

            panel.appendBreak((byte)1);
            if (isChaseActive) {
                panel.appendText("Chase Activation:  ON");
            } else {
                // For a trailing limit, a buy shows the market rising to the trigger (">=") and a
                // sell shows it falling ("<=").
                panel.appendText("Chase Activation:  Market " + ( side == Side.BUY ? ">=" : "<=") + PriceFormat.formatPrice(priceSymbol,activationTriggerPrice));
            }

        } else if (type == OrderType.TRAILING_STOP) {

            panel.appendBreak((byte)1);
              panel.appendText("Quantity: " + formatOrderValue(order, OrderParameter.QUANTITY));
            panel.appendBreak((byte)1);
              panel.appendText("Price: " + PriceFormat.formatPrice(priceSymbol,((Double)order.getValue(OrderParameter.PRICE)).doubleValue()));
            panel.appendBreak((byte)1);
                panel.appendText("Chase Activation Trigger: " + order.getValue(OrderParameter.CHASE_ACTIVATION_TRIGGER));
            panel.appendBreak((byte)1);
              panel.appendText("Trailing Trigger: " + order.getValue(OrderParameter.TRAILING_TRIGGER));

            boolean isChaseActive = ((TrailingStopContingency)order).isChaseActive();

            Side side = (Side) order.getValue(OrderParameter.BUY_SELL);

              double activationTriggerPrice = ((Double) order.getValue(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE)).doubleValue();

            panel.appendBreak((byte)1);
            if (isChaseActive) {
                panel.appendText("Chase Activation:  ON");
            } else {
                // For a trailing stop, a buy waits for the market to fall to the trigger ("<=")
                // and a sell waits for it to rise (">="). This is the reverse of the trailing
                // limit branch, so keep the two branches distinct when merging them.
                panel.appendText("Chase Activation:  Market " + ( side == Side.BUY ? "<=" : ">=") + PriceFormat.formatPrice(priceSymbol,activationTriggerPrice));
            }

        } else if( type == OrderType.ICEBERG ) {
            panel.appendBreak((byte)1);
            panel.appendText("Initial Quantity: " + formatOrderValue(order, OrderParameter.INITIAL_QUANTITY) );
            panel.appendBreak((byte)1);
            panel.appendText("Incremental Quantity: " + formatOrderValue(order, OrderParameter.INCREMENT_QUANTITY) );
            panel.appendBreak((byte)1);
            panel.appendText("Total Quantity: " + formatOrderValue(order, OrderParameter.TOTAL_QUANTITY) );
            panel.appendBreak((byte)1);
            panel.appendText("Price: "  + PriceFormat.formatPrice(priceSymbol,((Double)order.getValue(OrderParameter.PRICE)).doubleValue() ));

            int filled = ((IcebergOrder)order).getFilledQuantity();
            int total = ((Integer) (order.getValue(OrderParameter.TOTAL_QUANTITY))).intValue();
            panel.appendBreak((byte)1);
            // The remaining quantity is total minus filled, for example 1000 - 300 = 700. It is
            // not clamped, so fills above the total print a negative number.
            panel.appendText("Remaining Quantity to be filled: " + OrderFormatting.formatQuantity(contract, total -  filled) );

        } else if( type == OrderType.VARIABLE_ICEBERG ) {
            VariableIcebergOrder vio = (VariableIcebergOrder)order.getOrderInfo();

            panel.appendBreak((byte)1);
            if( vio.isRandomIncrement() )
            {
                panel.appendBreak((byte)1);
                panel.appendText("Max Random Increment: " + OrderFormatting.formatQuantity(contract, vio.getMaxRandomIncrement()) );
            }
            else
            {
                panel.appendBreak((byte)1);
                IntListView increments = vio.getIncrementSequence();
                panel.appendText("Increment Sequence: ");
                // Increments are joined with ", ", for example "5, 10, 15". An empty sequence
                // leaves only the label.
                for( int i=0; i<increments.size(); i++ )
                {
                    if( i!=0 )
                        panel.appendText(", ");

                    panel.appendText(OrderFormatting.formatQuantity(contract, increments.get(i)) );
                }
            }

            panel.appendBreak((byte)1);
            panel.appendText("Total Quantity: " + OrderFormatting.formatQuantity(contract, vio.getTotalQuantity()) );

            panel.appendBreak((byte)1);
            double price = vio.getPrice();

            panel.appendText("Price: ");
            panel.appendText(PriceFormat.formatPrice(priceSymbol, price));

            int filled = ((IcebergOrder2)order).getFilledQuantity();
            int total = vio.getTotalQuantity();
            panel.appendBreak((byte)1);
            // Here the total comes from the info object rather than from the order's parameters,
            // as it does in the plain iceberg branch.
            panel.appendText("Remaining Quantity to be filled: " + OrderFormatting.formatQuantity ( contract, total - filled));

        } else if( type == OrderType.RANDOM_ICEBERG ) {
            RandomIcebergOrder rio = (RandomIcebergOrder)order.getOrderInfo();

            panel.appendBreak((byte)1);
            panel.appendBreak((byte)1);
            panel.appendText("Max Random Increment: " + rio.getMaxRandomIncrement() );

            panel.appendBreak((byte)1);
            panel.appendText("Total Quantity: " + OrderFormatting.formatQuantity( contract, rio.getTotalQuantity() ) );

            panel.appendBreak((byte)1);
            double price = rio.getPrice();
            panel.appendText("Price: ");
            panel.appendText( PriceFormat.formatPrice(priceSymbol, price) );

            int filled = ((RandomIcebergStrategy)order).getFilledQuantity();
            int total = rio.getTotalQuantity();
            panel.appendBreak((byte)1);
            panel.appendText("Remaining Quantity to be filled: " + OrderFormatting.formatQuantity( contract, total - filled ));

        } else if (type == OrderType.TIMED_ENTRY) {

            panel.appendBreak((byte)1);
            panel.appendText("Quantity: " + formatOrderValue(order, OrderParameter.QUANTITY));
            panel.appendBreak((byte)1);
            double price = ((Double)order.getValue(OrderParameter.PRICE)).doubleValue();
            panel.appendText("Price: ");
            panel.appendText(PriceFormat.formatPrice(priceSymbol,price));
            panel.appendBreak((byte)1);
              panel.appendText("Order Type: " + order.getValue(OrderParameter.ORDER_TYPE));
            panel.appendBreak((byte)1);
            appendExchangeTime(order, panel, contract);

        } else if (type == OrderType.SPREAD_LEGGER) {
            panel.appendBreak((byte)1);

            Side activationSide = (Side)order.getValue(OrderParameter.BUY_SELL);
            double activationTriggerPrice = ((Double)order.getValue(OrderParameter.ACTIVATION_TRIGGER)).doubleValue();
            // The tick distance decides how the activation comparator is chosen, as described
            // below.
            int aInfinity = ((Integer) order.getValue(OrderParameter.ACTIVATION_TICKS_FROM_MARKET)).intValue();
            boolean isActive = ((SpreadLeggerOrder)order).isActivated();

            if( isActive )
            {
                panel.appendText("Activation:  ON");
            }
            else
            {
                // Integer.MAX_VALUE means no tick distance is set, so the side decides the direction
                if( aInfinity == Integer.MAX_VALUE )
                    panel.appendText("Activation:  Market " + ( activationSide == Side.BUY ? "<=" : ">=") + PriceFormat.formatPrice(priceSymbol,activationTriggerPrice));
                else
                    panel.appendText("Activation:  Market " + (( aInfinity <= 0 ) ? "<=" : ">=") + PriceFormat.formatPrice(priceSymbol,activationTriggerPrice));
            }

            // Leg parameters are indexed from 1 and read the same way as scale-in levels. Each leg
            // needs BUY_SELL, CONTRACT, QUANTITY and ACCOUNT at its index.
            int legs = ((Integer) order.getValue(OrderParameter.NUMBER_OF_LEVELS)).intValue();
            for( int i=0; i<legs; i++ )
            {
                OrderParameter buysellornot = OrderParameter.withIndex( OrderParameter.BUY_SELL, i+1 );
                OrderParameter contractornot = OrderParameter.withIndex( OrderParameter.CONTRACT, i+1 );
                OrderParameter quantityornot = OrderParameter.withIndex( OrderParameter.QUANTITY, i+1 );

                Side buySell = (Side)order.getValue( buysellornot );
                Contract contractCurrent = (Contract)order.getValue( contractornot );
                int quantity= ((Integer)order.getValue( quantityornot )).intValue();

                String quantityString = OrderFormatting.formatQuantity( contractCurrent, quantity);
                // The iceberg flag is read unindexed, so one flag applies to every leg. When a
                // leg's increment differs from its quantity, the leg shows "quantity(increment)",
                // for example "10(2)". When they are equal, it shows just "10".
                boolean iceberg =  ((Boolean) order.getValue(OrderParameter.ICEBERG_FLAG)).booleanValue();
                if( iceberg )
                {
                    OrderParameter incrementornot = OrderParameter.withIndex( OrderParameter.INCREMENT_QUANTITY, i+1 );
                    int increment = ((Integer)order.getValue( incrementornot )).intValue();
                    if( increment != quantity )
                        quantityString = OrderFormatting.formatQuantity( contractCurrent, quantity) + "(" + OrderFormatting.formatQuantity( contractCurrent, increment)+ ")";
                }

                // A missing leg contract only changes the label shown. The quantity is still
                // formatted with the null contract.
                String symbol = (contractCurrent != null) ? contractCurrent.getSymbol() : "Unknown Contract";

                Account acct = (Account)order.getValue( OrderParameter.withIndex( OrderParameter.ACCOUNT, i+1 ));

                String leg = SideText.toText( buySell ) + " " + quantityString + " " + symbol + " on account#" + acct.getNumber();
                panel.appendBreak((byte)1);
                panel.appendText(leg);
            }



        } else if (type == OrderType.STOP_LOSS_EXIT) {
            panel.appendBreak((byte)1);
            panel.appendText("Order Type: " + order.getValue(OrderParameter.ORDER_TYPE));

            // A stop gap line is always shown, and a stop limit gap line is added only for
            // stop-limit price types.
            if ( OrderFormatting.isStopLimit( (OrderPriceType) order.getValue(OrderParameter.ORDER_TYPE) ) ) {
                panel.appendBreak((byte)1);
                panel.appendText("Stop Limit Gap: " + order.getValue(OrderParameter.STOP_OFFSET));
            }

            panel.appendBreak((byte)1);
            panel.appendText("Stop Gap: " + order.getValue(OrderParameter.OFFSET));
            panel.appendBreak((byte)1);
            panel.appendText("Stop or Reverse: " + (((Boolean)order.getValue(OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));
        } else if (type == OrderType.TRAILING_STOP_EXIT) {
            // This uses the same stop lines as STOP_LOSS_EXIT, followed by the trailing and chase
            // lines of TRAILING_STOP.
            panel.appendBreak((byte)1);        panel.appendText("Order Type: " + order.getValue(OrderParameter.ORDER_TYPE));
            if ( OrderFormatting.isStopLimit( (OrderPriceType) order.getValue(OrderParameter.ORDER_TYPE) ) ) {
                panel.appendBreak((byte)1);         panel.appendText("Stop Limit Gap: " + order.getValue(OrderParameter.STOP_OFFSET));
            }
            panel.appendBreak((byte)1);        panel.appendText("Stop Gap: " + order.getValue(OrderParameter.OFFSET));
            panel.appendBreak((byte)1);         panel.appendText("Stop or Reverse: " + (((Boolean)order.getValue(OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));

            panel.appendBreak((byte)1);
                panel.appendText("Chase Activation Trigger: " + order.getValue(OrderParameter.CHASE_ACTIVATION_TRIGGER));
            panel.appendBreak((byte)1);
              panel.appendText("Trailing Trigger: " + order.getValue(OrderParameter.TRAILING_TRIGGER));

            boolean isBreakevenActive = ((Boolean)order.getValue(OrderParameter.BREAKEVEN_FLAG)).booleanValue();
            if(isBreakevenActive)
            {
                panel.appendText("Breakeven: " + order.getValue(OrderParameter.BREAKEVEN_VALUE));
            }

            boolean isChaseActive = ((TrailingStopContingency2)order).isChaseActive();

            Side side = (Side) order.getValue(OrderParameter.BUY_SELL);

              double activationTriggerPrice = ((Double) order.getValue(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE)).doubleValue();

            panel.appendBreak((byte)1);
            if (isChaseActive) {
                panel.appendText("Chase Activation:  ON");
            } else {
                // The exit uses the same comparator rule as TRAILING_STOP, with a buy waiting for
                // "<=" and a sell waiting for ">=".
                panel.appendText("Chase Activation:  Market " + ( side == Side.BUY ? "<=" : ">=") + PriceFormat.formatPrice(priceSymbol,activationTriggerPrice));
            }

        } else if (type == OrderType.PROFITABLE_EXIT) {
            panel.appendBreak((byte)1);
            panel.appendText("Limit Gap: " + order.getValue(OrderParameter.OFFSET));
            panel.appendBreak((byte)1);
            panel.appendText("Limit or Reverse: " + (((Boolean)order.getValue(OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));
        } else if ((type == OrderType.SYNTHETIC_STOP_EXIT) || (type == OrderType.SYNTHETIC_MIT_EXIT)) {
            panel.appendBreak((byte)1);
            panel.appendText("Gap: " + order.getValue(OrderParameter.OFFSET));
        } else if (type == OrderType.SPLIT_PROFITABLE_EXIT) {
            panel.appendBreak((byte)1);
            panel.appendText("Percent Quantity: " + order.getValue(OrderParameter.PERCENT_QUANTITY) + "%");
            panel.appendText(" at Limit Gap: " + order.getValue(OrderParameter.OFFSET_1));
            panel.appendBreak((byte)1);
            // The second split always takes the rest of the quantity, for example 60 gives 40.
            // PERCENT_QUANTITY must hold an Integer here, even though the first line prints it
            // as-is.
            panel.appendText("Percent Quantity: " + (100 - ((Integer)order.getValue(OrderParameter.PERCENT_QUANTITY)).intValue()) + "%" );
            panel.appendText(" at Limit Gap: " + order.getValue(OrderParameter.OFFSET_2));
            panel.appendBreak((byte)1);
            panel.appendText("Limit or Reverse: " + (((Boolean)order.getValue(OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));
        } else if(type == OrderType.TIMED_EXIT)
        {
            panel.appendBreak((byte)1);
            panel.appendText("Order Type: " + order.getValue(OrderParameter.ORDER_TYPE));

            panel.appendBreak((byte)1);
            panel.appendText("Gap: " + order.getValue(OrderParameter.OFFSET));

            panel.appendBreak((byte)1);
            appendExchangeTime(order, panel, contract);
        } else if (type == OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT) {
            // OCO orders keep one parameter set per component. Each value is looked up by
            // component type and parameter, not through getValue.
            OrderType stopLossType = OrderType.STOP_LOSS_EXIT;

            panel.appendBreak((byte)1);
            panel.appendStyledText(stopLossType.getDisplayName() + ":", true);
            panel.appendBreak((byte)1);
            panel.appendText("Order Type: "                     + order.getComponentValue(stopLossType, OrderParameter.ORDER_TYPE));

            if ( OrderFormatting.isStopLimit( (OrderPriceType) order.getComponentValue(stopLossType, OrderParameter.ORDER_TYPE) ) ) {
                panel.appendBreak((byte)1);
                panel.appendText("Stop Limit Gap: "               + order.getComponentValue(stopLossType, OrderParameter.STOP_OFFSET));
            }

            panel.appendBreak((byte)1);
            panel.appendText("Stop Gap: " + order.getComponentValue(stopLossType, OrderParameter.OFFSET));
            panel.appendBreak((byte)1);
            panel.appendText("Stop or Reverse: " + (((Boolean)order.getComponentValue(stopLossType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));

            OrderType profitableType = OrderType.PROFITABLE_EXIT;
            panel.appendBreak((byte)1);
            panel.appendStyledText(profitableType.getDisplayName() + ":", true);
            panel.appendBreak((byte)1);
            panel.appendText("Limit Gap: " + order.getComponentValue(profitableType, OrderParameter.OFFSET));
            panel.appendBreak((byte)1);
            panel.appendText("Limit or Reverse: " + (((Boolean)order.getComponentValue(profitableType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));

        } else if (type == OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT) {

            OrderType stopLossType = OrderType.TRAILING_STOP_EXIT;

            panel.appendBreak((byte)1);
            panel.appendStyledText(stopLossType.getDisplayName() + ":", true);
            panel.appendBreak((byte)1);         panel.appendText("Order Type: " + order.getComponentValue(stopLossType, OrderParameter.ORDER_TYPE));

            if ( OrderFormatting.isStopLimit( (OrderPriceType) order.getComponentValue(stopLossType, OrderParameter.ORDER_TYPE) ) ) {
                panel.appendBreak((byte)1);      panel.appendText("Stop Limit Gap: " + order.getComponentValue(stopLossType, OrderParameter.STOP_OFFSET));
            }

            panel.appendBreak((byte)1);             panel.appendText("Stop Gap: " + order.getComponentValue(stopLossType, OrderParameter.OFFSET));
            panel.appendBreak((byte)1);              panel.appendText("Stop or Reverse: " + (((Boolean)order.getComponentValue(stopLossType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));

            OrderType profitableType = OrderType.PROFITABLE_EXIT;

            // The chase, trailing and breakeven values belong to the stop component. Only OFFSET
            // and REVERSE_FLAG are read from the profitable component.
            panel.appendBreak((byte)1);      panel.appendText("Chase Activation Trigger: " + order.getComponentValue(stopLossType, OrderParameter.CHASE_ACTIVATION_TRIGGER));
            panel.appendBreak((byte)1);      panel.appendText("Trailing Trigger: " + order.getComponentValue(stopLossType, OrderParameter.TRAILING_TRIGGER));

            boolean isBreakevenActive = ((Boolean)order.getComponentValue(stopLossType, OrderParameter.BREAKEVEN_FLAG)).booleanValue();
            if(isBreakevenActive)
            {
                panel.appendText("Breakeven: " + order.getComponentValue(stopLossType, OrderParameter.BREAKEVEN_VALUE));
            }

             panel.appendBreak((byte)1);
             panel.appendStyledText(profitableType.getDisplayName() + ":", true);
             panel.appendBreak((byte)1);  panel.appendText("Limit Gap: " + order.getComponentValue(profitableType, OrderParameter.OFFSET));
             panel.appendBreak((byte)1);  panel.appendText("Limit or Reverse: " + (((Boolean)order.getComponentValue(profitableType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));

        } else if (type == OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT) {

            OrderType stopLossType = OrderType.TRAILING_STOP_EXIT;

            panel.appendBreak((byte)1);    panel.appendStyledText(stopLossType.getDisplayName() + ":", true);
            panel.appendBreak((byte)1); panel.appendText("Order Type: " + order.getComponentValue(stopLossType, OrderParameter.ORDER_TYPE));

            if ( OrderFormatting.isStopLimit( (OrderPriceType) order.getComponentValue(stopLossType, OrderParameter.ORDER_TYPE) ) ) {
                 panel.appendBreak((byte)1); panel.appendText("Stop Limit Gap: " + order.getComponentValue(stopLossType, OrderParameter.STOP_OFFSET));
            }

            panel.appendBreak((byte)1);     panel.appendText("Stop Gap: " + order.getComponentValue(stopLossType, OrderParameter.OFFSET));
            panel.appendBreak((byte)1);      panel.appendText("Stop or Reverse: " + (((Boolean)order.getComponentValue(stopLossType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));

            OrderType profitableType = OrderType.SPLIT_PROFITABLE_EXIT;

            panel.appendBreak((byte)1);           panel.appendText("Chase Activation Trigger: " + order.getComponentValue(stopLossType, OrderParameter.CHASE_ACTIVATION_TRIGGER));
            panel.appendBreak((byte)1);            panel.appendText("Trailing Trigger: " + order.getComponentValue(stopLossType, OrderParameter.TRAILING_TRIGGER));

            boolean isBreakevenActive = ((Boolean)order.getComponentValue(stopLossType, OrderParameter.BREAKEVEN_FLAG)).booleanValue();
            if(isBreakevenActive)
            {
                panel.appendText("Breakeven: " + order.getComponentValue(stopLossType, OrderParameter.BREAKEVEN_VALUE));
            }

            panel.appendBreak((byte)1);             panel.appendStyledText(profitableType.getDisplayName() + ":", true);
            panel.appendBreak((byte)1);    panel.appendText("Percent Quantity: " + order.getComponentValue(profitableType, OrderParameter.PERCENT_QUANTITY) + "%");
            panel.appendText(" at Limit Gap: " + order.getComponentValue(profitableType, OrderParameter.OFFSET_1));
            panel.appendBreak((byte)1);   panel.appendText("Percent Quantity: " + (100 - ((Integer)order.getComponentValue(profitableType, OrderParameter.PERCENT_QUANTITY)).intValue()) + "%" );
            panel.appendText(" at Limit Gap: " + order.getComponentValue(profitableType, OrderParameter.OFFSET_2));
            panel.appendBreak((byte)1);  panel.appendText("Limit or Reverse: " + (((Boolean)order.getComponentValue(profitableType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));

        } else if (type == OrderType.OCO_SPLIT_BRACKET_EXIT) {

            OrderType stopLossType = OrderType.STOP_LOSS_EXIT;

            panel.appendBreak((byte)1);       panel.appendStyledText(stopLossType.getDisplayName() + ":", true);
            panel.appendBreak((byte)1);   panel.appendText("Order Type: "          + order.getComponentValue(stopLossType, OrderParameter.ORDER_TYPE));

            if ( OrderFormatting.isStopLimit( (OrderPriceType) order.getComponentValue(stopLossType, OrderParameter.ORDER_TYPE) ) ) {
               panel.appendBreak((byte)1);   panel.appendText("Stop Limit Gap: "     + order.getComponentValue(stopLossType, OrderParameter.STOP_OFFSET));
            }

            panel.appendBreak((byte)1);        panel.appendText("Stop Gap: " + order.getComponentValue(stopLossType, OrderParameter.OFFSET));
            panel.appendBreak((byte)1);        panel.appendText("Stop or Reverse: " + (((Boolean)order.getComponentValue(stopLossType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));

            OrderType profitableType = OrderType.SPLIT_PROFITABLE_EXIT;

            panel.appendBreak((byte)1);       panel.appendStyledText(profitableType.getDisplayName() + ":", true);
            panel.appendBreak((byte)1);    panel.appendText("Percent Quantity: " + order.getComponentValue(profitableType, OrderParameter.PERCENT_QUANTITY) + "%");
            panel.appendText(" at Limit Gap: " + order.getComponentValue(profitableType, OrderParameter.OFFSET_1));
            panel.appendBreak((byte)1);       panel.appendText("Percent Quantity: " + (100 - ((Integer)order.getComponentValue(profitableType, OrderParameter.PERCENT_QUANTITY)).intValue()) + "%" );
            panel.appendText(" at Limit Gap: " + order.getComponentValue(profitableType, OrderParameter.OFFSET_2));
            panel.appendBreak((byte)1);       panel.appendText("Limit or Reverse: " + (((Boolean)order.getComponentValue(profitableType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));

        } else if (type == OrderType.OCO_TIMED_BRACKET_EXIT) {

            OrderType stopLossType = OrderType.STOP_LOSS_EXIT;

            panel.appendBreak((byte)1);        panel.appendStyledText(stopLossType.getDisplayName() + ":", true);
            panel.appendBreak((byte)1);     panel.appendText("Order Type: "          + order.getComponentValue(stopLossType, OrderParameter.ORDER_TYPE));

            if ( OrderFormatting.isStopLimit( (OrderPriceType) order.getComponentValue(stopLossType, OrderParameter.ORDER_TYPE) ) ) {
                panel.appendBreak((byte)1); panel.appendText("Stop Limit Gap: "     + order.getComponentValue(stopLossType, OrderParameter.STOP_OFFSET));
            }

            panel.appendBreak((byte)1);      panel.appendText("Stop Gap: "            + order.getComponentValue(stopLossType, OrderParameter.OFFSET));
            panel.appendBreak((byte)1);     panel.appendText("Stop or Reverse: " + (((Boolean)order.getComponentValue(stopLossType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));

            OrderType profitableType = OrderType.PROFITABLE_EXIT;
            panel.appendBreak((byte)1);     panel.appendStyledText(profitableType.getDisplayName() + ":", true);
            panel.appendBreak((byte)1);     panel.appendText("Limit Gap: " + order.getComponentValue(profitableType, OrderParameter.OFFSET));
            panel.appendBreak((byte)1);     panel.appendText("Limit or Reverse: " + (((Boolean)order.getComponentValue(profitableType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));

            OrderType timedType = OrderType.TIMED_EXIT;
            panel.appendBreak((byte)1);     panel.appendStyledText(timedType.getDisplayName() + ":", true);
            panel.appendBreak((byte)1);     panel.appendText("Order Type: " + order.getComponentValue(timedType, OrderParameter.ORDER_TYPE));
            panel.appendBreak((byte)1);         panel.appendText("Gap: " + order.getComponentValue(timedType, OrderParameter.OFFSET));
            // This timed leg prints the raw DATE_AND_TIME through Date.toString in the JVM default
            // time zone. Unlike TIMED_EXIT, it does not go through appendExchangeTime, so neither
            // the contract offset nor the exchange zone is applied.
            panel.appendBreak((byte)1);     panel.appendText("Exchange Time: " + new Date(((Long)order.getComponentValue(timedType, OrderParameter.DATE_AND_TIME)).longValue()).toString());

        }
        // The text is wrapped in a panel only after every branch has appended its lines.
        return new FormattedTextPanel(panel);
    }

    /**
     * Appends one time line for the order's DATE_AND_TIME, chosen by the timestamp mode set in
     * AppSettings. It never throws for a failed exchange lookup and falls back to a plain
     * timestamp instead.
     */
    private static void appendExchangeTime(OrderContingency order, FormattedText panel, Contract contract)
    {
        try
        {

            // LOCAL mode shifts the timestamp by the contract offset and prints it through
            // Date.toString in the JVM default zone. Every other mode shifts it by the registry
            // offset and formats it in the exchange's own time zone.
            if( AppSettings.getInstance().getTimestampMode() == TimestampMode.LOCAL)
            {
                long dateAndTimeLong = ((Long)order.getValue(OrderParameter.DATE_AND_TIME)).longValue();
                dateAndTimeLong = TimeConversion.applyContractOffset(dateAndTimeLong, contract);

                Date localTime = new Date(dateAndTimeLong);
                panel.appendText("Local Time: " + localTime.toString());

            } else {

                // This pattern matches the Date.toString layout, so both modes render the same
                // shape and differ only in zone. A new instance is built on each call, so no
                // formatter is shared between threads.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
                TradingVenue exch = contract.getExchange();

                long dateAndTimeLong = ((Long)order.getValue(OrderParameter.DATE_AND_TIME)).longValue();

                long offset = ExchangeTimeRegistry.getInstance().getTimeOffset(contract.getInstrument().getExchangeName(), exch);

                // The offset is added before formatting, so the time shown is the shifted instant
                // rendered in the exchange zone. Both lookups use the same exchange name and venue
                // pair.
                dateAndTimeLong = dateAndTimeLong + offset;

                TimeZone tz = ExchangeTimeRegistry.getInstance().getTimeZoneInfo(contract.getInstrument().getExchangeName(), exch).getTimeZone();

                sdf.setTimeZone(tz);
                String s = sdf.format(new Date(dateAndTimeLong));
                panel.appendText("Exchange Time: " + s);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // The fallback uses the untranslated timestamp in the JVM default zone, and it still
            // carries the "Exchange Time" label even when LOCAL mode was selected.
            panel.appendText("Exchange Time: " + (new Date(((Long)order.getValue(OrderParameter.DATE_AND_TIME)).longValue())).toString());
        }
    }

    /**
     * Formats one parameter for display. A null order or parameter gives "-", an Integer is
     * formatted as a quantity using the order's contract, and any other value uses its string
     * form, so a missing value prints "null".
     */
    private static String formatOrderValue(OrderContingency order, OrderParameter parameter)
    {
        if (order == null || parameter == null)
        {
            return "-";
        }

        Object value = order.getValue(parameter);
        // This string form is the default and is replaced only for Integer values.
        String strValue = value + "";
        if (value instanceof Integer)
        {
            int intValue = ((Integer)value).intValue();
            strValue = OrderFormatting.formatQuantity(order.getOrder(), intValue);
        }

        return strValue;
    }

}
