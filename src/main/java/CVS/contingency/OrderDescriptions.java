/*
 * Builds a read-only, human-readable summary of a contingency order's parameters for display.
 * buildDescription reads the order type from the order info and picks one branch per type. Each
 * branch adds lines to a StyledTextPanel, usually putting a break before the text. Values come
 * from the order's attributes, from the order-info object for the algorithmic iceberg types, or
 * from the two-argument getAttribute for the sub-orders of OCO types. Quantities go through
 * formatOrderValue or OrderEntryUtilities.formatQty, and prices through PriceCodec with the
 * contract's price symbol. The timed types hand their date line to appendExchangeTime. All methods
 * are static and keep no state, so each call builds a new panel.
 */
package CVS.contingency;

import CVS.GeneralSettings;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.PriceCodec;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.r.order.MessageView;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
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
        StyledTextPanel panel = new StyledTextPanel();

        // Without order info there is no order type to branch on, so no component is built and the
        // caller gets null instead of a panel.
        if (order.getOrderInfo() == null)
            return null;

        Contract contract = order.getOrder();
        // The contract may be null, so a blank symbol is used and every formatPrice call still
        // gets a char to prefix.
        char priceSymbol = (contract != null)?contract.getPriceSymbol():' ';

        // The type chooses exactly one branch below. A type that matches none still returns an
        // InfoPanel2, wrapping a panel with no lines.
        OrderType type = order.getOrderInfo().getOrderType();

        // The three simple entry types show the same two lines. PRICE must be stored as a Double:
        // a value of another type fails the cast, and a missing one throws NullPointerException at
        // doubleValue.
        if ((type == OrderType.LIMIT) || (type == OrderType.SYNTHETIC_STOP_ENTRY) || (type == OrderType.SYNTHETIC_MIT_ENTRY)) {
            panel.appendBreak();
            panel.appendText("Quantity: " +
                formatOrderValue(order, OrderParameter.QUANTITY));
            panel.appendBreak();
            panel.appendText("Price: " +
                PriceCodec.formatPrice(priceSymbol, ((Double)order.getAttribute(OrderParameter.PRICE)).doubleValue() ));
        } else if (type == OrderType.SCALE_IN) {
            panel.appendBreak();
            panel.appendText("Total Quantity: " + formatOrderValue(order, OrderParameter.TOTAL_QUANTITY) );
            // The per-level keys come from withIndex with 1-based indices, so with 3 levels the
            // loop reads indices 1, 2 and 3 and prints three "Quantity ... at Price" lines after
            // the total. With 0 levels only the total is shown.
            int levels = ((Integer) order.getAttribute(OrderParameter.NUMBER_OF_LEVELS)).intValue();
            for( int i=0; i<levels; i++ )
            {
                OrderParameter quantityornot = OrderParameter.withIndex( OrderParameter.QUANTITY, i+1 );
                OrderParameter priceornot = OrderParameter.withIndex( OrderParameter.PRICE, i+1 );

                panel.appendBreak();
                panel.appendText("Quantity: " + formatOrderValue(order, quantityornot) );
                panel.appendText(" at Price: " + PriceCodec.formatPrice(priceSymbol,((Double) order.getAttribute(priceornot)).doubleValue()));
            }

        } else if (type == OrderType.TRAILING_LIMIT) {


            panel.appendBreak();
              panel.appendText("Quantity: " + formatOrderValue(order, OrderParameter.QUANTITY));
            panel.appendBreak();
              panel.appendText("Price: " + PriceCodec.formatPrice(priceSymbol,((Double)order.getAttribute(OrderParameter.PRICE)).doubleValue()));
            panel.appendBreak();
                // Trigger values are shown through plain string concatenation, so whatever
                // toString the stored object has is what appears, and a missing value prints as
                // "null".
                panel.appendText("Chase Activation Trigger: " + order.getAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER));
            panel.appendBreak();
              panel.appendText("Trailing Trigger: " + order.getAttribute(OrderParameter.TRAILING_TRIGGER));

            // This branch only works when the order object is a TrailingLimitContingency; any
            // other class throws ClassCastException here.
            boolean isChaseActive = ((TrailingLimitContingency)order).isChaseActive();

            Side side = (Side) order.getAttribute(OrderParameter.BUY_SELL);

              double activationTriggerPrice = ((Double) order.getAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE)).doubleValue();

            // Until the chase starts, the line shows the market condition that will start it: for
            // a BUY the market must reach at or above the trigger (">="), for a SELL at or below
            // ("<="). For example, a BUY with trigger 101.5 shows "Market >=" followed by the
            // formatted 101.5.
            panel.appendBreak();
            if (isChaseActive) {
                panel.appendText("Chase Activation:  ON");
            } else {
                panel.appendText("Chase Activation:  Market " + ( side == Side.BUY ? ">=" : "<=") + PriceCodec.formatPrice(priceSymbol,activationTriggerPrice));
            }

        } else if (type == OrderType.TRAILING_STOP) {

            panel.appendBreak();
              panel.appendText("Quantity: " + formatOrderValue(order, OrderParameter.QUANTITY));
            panel.appendBreak();
              panel.appendText("Price: " + PriceCodec.formatPrice(priceSymbol,((Double)order.getAttribute(OrderParameter.PRICE)).doubleValue()));
            panel.appendBreak();
                panel.appendText("Chase Activation Trigger: " + order.getAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER));
            panel.appendBreak();
              panel.appendText("Trailing Trigger: " + order.getAttribute(OrderParameter.TRAILING_TRIGGER));

            // This branch needs a TrailingStopContingency. Its inactive condition uses the
            // opposite direction from the trailing limit: a BUY shows "<=" and a SELL shows ">=".
            boolean isChaseActive = ((TrailingStopContingency)order).isChaseActivated();

            Side side = (Side) order.getAttribute(OrderParameter.BUY_SELL);

              double activationTriggerPrice = ((Double) order.getAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE)).doubleValue();

            panel.appendBreak();
            if (isChaseActive) {
                panel.appendText("Chase Activation:  ON");
            } else {
                panel.appendText("Chase Activation:  Market " + ( side == Side.BUY ? "<=" : ">=") + PriceCodec.formatPrice(priceSymbol,activationTriggerPrice));
            }

        } else if( type == OrderType.ICEBERG ) {
            panel.appendBreak();
            panel.appendText("Initial Quantity: " + formatOrderValue(order, OrderParameter.INITIAL_QUANTITY) );
            panel.appendBreak();
            panel.appendText("Incremental Quantity: " + formatOrderValue(order, OrderParameter.INCREMENT_QUANTITY) );
            panel.appendBreak();
            panel.appendText("Total Quantity: " + formatOrderValue(order, OrderParameter.TOTAL_QUANTITY) );
            panel.appendBreak();
            panel.appendText("Price: "  + PriceCodec.formatPrice(priceSymbol,((Double)order.getAttribute(OrderParameter.PRICE)).doubleValue() ));

            // Remaining quantity is TOTAL_QUANTITY minus the filled quantity tracked by the
            // IcebergOrder itself. For example, total 100 with 30 filled shows the formatted 70.
            // TOTAL_QUANTITY must be an Integer for the cast to hold.
            int filled = ((IcebergOrder)order).getFilledQuantity();
            int total = ((Integer) (order.getAttribute(OrderParameter.TOTAL_QUANTITY))).intValue();
            panel.appendBreak();
            panel.appendText("Remaining Quantity to be filled: " + OrderEntryUtilities.formatQty(contract, total -  filled) );

        } else if( type == OrderType.VARIABLE_ICEBERG ) {
            // Variable iceberg parameters are read from the order-info object, not from the
            // attribute map, so that object must be a VariableIcebergOrder.
            VariableIcebergOrder vio = (VariableIcebergOrder)order.getOrderInfo();

            panel.appendBreak();
            // Together with the break inside either branch, this gives a blank line before the
            // increment line.
            if( vio.isRandomIncrement() )
            {
                panel.appendBreak();
                panel.appendText("Max Random Increment: " + OrderEntryUtilities.formatQty(contract, vio.getMaxRandomIncrement()) );
            }
            else
            {
                panel.appendBreak();
                // In sequence mode each increment is formatted and joined with ", ", with no
                // separator before the first. A three-element sequence gives three quantities
                // separated by two commas, and an empty sequence leaves only the label.
                IntListView increments = vio.getIncrementSequence();
                panel.appendText("Increment Sequence: ");
                for( int i=0; i<increments.size(); i++ )
                {
                    if( i!=0 )
                        panel.appendText(", ");

                    panel.appendText(OrderEntryUtilities.formatQty(contract, increments.get(i)) );
                }
            }

            panel.appendBreak();
            panel.appendText("Total Quantity: " + OrderEntryUtilities.formatQty(contract, vio.getTotalQuantity()) );

            panel.appendBreak();
            double price = vio.getPrice();

            panel.appendText("Price: ");
            panel.appendText(PriceCodec.formatPrice(priceSymbol, price));

            // The filled count comes from the order cast to IcebergOrder2, while the total comes
            // from the order info. Both must describe the same order for the difference to make
            // sense.
            int filled = ((IcebergOrder2)order).getFilledQuantity();
            int total = vio.getTotalQuantity();
            panel.appendBreak();
            panel.appendText("Remaining Quantity to be filled: " + OrderEntryUtilities.formatQty( contract, total - filled));

        } else if( type == OrderType.RANDOM_ICEBERG ) {
            // Random iceberg values also come from the order info, cast to RandomIcebergOrder. The
            // max increment is concatenated as a raw number rather than going through formatQty.
            RandomIcebergOrder rio = (RandomIcebergOrder)order.getOrderInfo();

            panel.appendBreak();
            panel.appendBreak();
            panel.appendText("Max Random Increment: " + rio.getMaxRandomIncrement() );

            panel.appendBreak();
            panel.appendText("Total Quantity: " + OrderEntryUtilities.formatQty( contract, rio.getTotalQuantity() ) );

            panel.appendBreak();
            double price = rio.getPrice();
            panel.appendText("Price: ");
            panel.appendText( PriceCodec.formatPrice(priceSymbol, price) );

            // Here the filled count comes from the order itself, which must be a
            // RandomIcebergStrategy.
            int filled = ((RandomIcebergStrategy)order).getFilledQty();
            int total = rio.getTotalQuantity();
            panel.appendBreak();
            panel.appendText("Remaining Quantity to be filled: " + OrderEntryUtilities.formatQty( contract, total - filled ));

        } else if (type == OrderType.TIMED_ENTRY) {

            panel.appendBreak();
            panel.appendText("Quantity: " + formatOrderValue(order, OrderParameter.QUANTITY));
            panel.appendBreak();
            double price = ((Double)order.getAttribute(OrderParameter.PRICE)).doubleValue();
            panel.appendText("Price: ");
            panel.appendText(PriceCodec.formatPrice(priceSymbol,price));
            // ORDER_TYPE is shown through its toString. The break just before appendExchangeTime
            // puts the time on its own line, because that helper only appends text.
            panel.appendBreak();
              panel.appendText("Order Type: " + order.getAttribute(OrderParameter.ORDER_TYPE));
            panel.appendBreak();
            appendExchangeTime(order, panel, contract);

        } else if (type == OrderType.SPREAD_LEGGER) {
            panel.appendBreak();

            // The activation side, trigger price and tick distance are read up front. The tick
            // distance must be an Integer attribute, and isActivated needs the order to be a
            // SpreadLeggerOrder.
            Side activationSide = (Side)order.getAttribute(OrderParameter.BUY_SELL);
            double activationTriggerPrice = ((Double)order.getAttribute(OrderParameter.ACTIVATION_TRIGGER)).doubleValue();
            // When a tick distance is set, its sign alone chooses the comparison: zero or negative
            // shows "<=" and positive shows ">=". For example, -2 gives "Market <=" followed by
            // the trigger price.
            int aInfinity = ((Integer) order.getAttribute(OrderParameter.ACTIVATION_TICKS_FROM_MARKET)).intValue();
            boolean isActive = ((SpreadLeggerOrder)order).isActivated();

            if( isActive )
            {
                panel.appendText("Activation:  ON");
            }
            else
            {
                // Integer.MAX_VALUE means no tick distance is set, so the side decides the direction
                if( aInfinity == Integer.MAX_VALUE )
                    panel.appendText("Activation:  Market " + ( activationSide == Side.BUY ? "<=" : ">=") + PriceCodec.formatPrice(priceSymbol,activationTriggerPrice));
                else
                    panel.appendText("Activation:  Market " + (( aInfinity <= 0 ) ? "<=" : ">=") + PriceCodec.formatPrice(priceSymbol,activationTriggerPrice));
            }

            // NUMBER_OF_LEVELS is reused here as the leg count. Each leg's side, contract,
            // quantity and account are read with 1-based indexed keys, and each leg is printed on
            // its own line.
            int legs = ((Integer) order.getAttribute(OrderParameter.NUMBER_OF_LEVELS)).intValue();
            for( int i=0; i<legs; i++ )
            {
                OrderParameter buysellornot = OrderParameter.withIndex( OrderParameter.BUY_SELL, i+1 );
                OrderParameter contractornot = OrderParameter.withIndex( OrderParameter.CONTRACT, i+1 );
                OrderParameter quantityornot = OrderParameter.withIndex( OrderParameter.QUANTITY, i+1 );

                Side buySell = (Side)order.getAttribute( buysellornot );
                Contract contractCurrent = (Contract)order.getAttribute( contractornot );
                int quantity= ((Integer)order.getAttribute( quantityornot )).intValue();

                String quantityString = OrderEntryUtilities.formatQty( contractCurrent, quantity);
                // The iceberg flag is order-wide but is read on every pass. When it is set and a
                // leg's increment differs from its quantity, the text becomes
                // "quantity(increment)". For example, quantity 10 and increment 2 give "10(2)" as
                // formatted by formatQty. An equal increment leaves just the quantity.
                boolean iceberg =  ((Boolean) order.getAttribute(OrderParameter.ICEBERG_FLAG)).booleanValue();
                if( iceberg )
                {
                    OrderParameter incrementornot = OrderParameter.withIndex( OrderParameter.INCREMENT_QUANTITY, i+1 );
                    int increment = ((Integer)order.getAttribute( incrementornot )).intValue();
                    if( increment != quantity )
                        quantityString = OrderEntryUtilities.formatQty( contractCurrent, quantity) + "(" + OrderEntryUtilities.formatQty( contractCurrent, increment)+ ")";
                }

                // A missing leg contract is shown as "Unknown Contract" instead of a display name.
                String symbol = (contractCurrent != null) ? contractCurrent.getDisplayName() : "Unknown Contract";

                MessageView acct = (MessageView)order.getAttribute( OrderParameter.withIndex( OrderParameter.ACCOUNT, i+1 ));

                // Each leg line is: side's localized name, quantity text, symbol, then the account
                // description taken from the MessageView stored under the indexed ACCOUNT key.
                String leg = buySell.getLocalizedName() + " " + quantityString + " " + symbol + " on account#" + acct.getDescription();
                panel.appendBreak();
                panel.appendText(leg);
            }



        } else if (type == OrderType.STOP_LOSS_EXIT) {
            // The stop limit gap line appears only when isStopWithLimitType accepts the stored
            // order type, which must be a CVS.order.OrderType for the cast to hold.
            panel.appendBreak();
            panel.appendText("Order Type: " + order.getAttribute(OrderParameter.ORDER_TYPE));

            if ( OrderEntryUtilities.isStopWithLimitType( (CVS.order.OrderType) order.getAttribute(OrderParameter.ORDER_TYPE) ) ) {
                panel.appendBreak();
                panel.appendText("Stop Limit Gap: " + order.getAttribute(OrderParameter.STOP_OFFSET));
            }

            panel.appendBreak();
            panel.appendText("Stop Gap: " + order.getAttribute(OrderParameter.OFFSET));
            panel.appendBreak();
            // REVERSE_FLAG is a Boolean: true shows "Reverse", false shows "Stop".
            panel.appendText("Stop or Reverse: " + (((Boolean)order.getAttribute(OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));
        } else if (type == OrderType.TRAILING_STOP_EXIT) {
            // The trailing stop exit shows the same stop lines as STOP_LOSS_EXIT, followed by the
            // chase and trailing triggers.
            panel.appendBreak();        panel.appendText("Order Type: " + order.getAttribute(OrderParameter.ORDER_TYPE));
            if ( OrderEntryUtilities.isStopWithLimitType( (CVS.order.OrderType) order.getAttribute(OrderParameter.ORDER_TYPE) ) ) {
                panel.appendBreak();         panel.appendText("Stop Limit Gap: " + order.getAttribute(OrderParameter.STOP_OFFSET));
            }
            panel.appendBreak();        panel.appendText("Stop Gap: " + order.getAttribute(OrderParameter.OFFSET));
            panel.appendBreak();         panel.appendText("Stop or Reverse: " + (((Boolean)order.getAttribute(OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));

            panel.appendBreak();
                panel.appendText("Chase Activation Trigger: " + order.getAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER));
            panel.appendBreak();
              panel.appendText("Trailing Trigger: " + order.getAttribute(OrderParameter.TRAILING_TRIGGER));

            // The breakeven text is appended with no break before it, so it continues on the same
            // line as the Trailing Trigger value.
            boolean isBreakevenActive = ((Boolean)order.getAttribute(OrderParameter.BREAKEVEN_FLAG)).booleanValue();
            if(isBreakevenActive)
            {
                panel.appendText("Breakeven: " + order.getAttribute(OrderParameter.BREAKEVEN_VALUE));
            }

            // The chase state requires a TrailingStopContingency2. The inactive condition uses
            // "<=" for a BUY and ">=" for a SELL.
            boolean isChaseActive = ((TrailingStopContingency2)order).isChaseTriggered();

            Side side = (Side) order.getAttribute(OrderParameter.BUY_SELL);

              double activationTriggerPrice = ((Double) order.getAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE)).doubleValue();

            panel.appendBreak();
            if (isChaseActive) {
                panel.appendText("Chase Activation:  ON");
            } else {
                panel.appendText("Chase Activation:  Market " + ( side == Side.BUY ? "<=" : ">=") + PriceCodec.formatPrice(priceSymbol,activationTriggerPrice));
            }

        } else if (type == OrderType.PROFITABLE_EXIT) {
            panel.appendBreak();
            // The profitable exit shows only its gap and whether it reverses. REVERSE_FLAG true
            // shows "Reverse", otherwise "Limit".
            panel.appendText("Limit Gap: " + order.getAttribute(OrderParameter.OFFSET));
            panel.appendBreak();
            panel.appendText("Limit or Reverse: " + (((Boolean)order.getAttribute(OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));
        } else if ((type == OrderType.SYNTHETIC_STOP_EXIT) || (type == OrderType.SYNTHETIC_MIT_EXIT)) {
            panel.appendBreak();
            panel.appendText("Gap: " + order.getAttribute(OrderParameter.OFFSET));
        } else if (type == OrderType.SPLIT_PROFITABLE_EXIT) {
            panel.appendBreak();
            // The split exit puts PERCENT_QUANTITY at OFFSET_1 and the rest at OFFSET_2. For
            // example, 30 gives "30%" and "70%". The second line needs PERCENT_QUANTITY to be an
            // Integer, while the first only concatenates it.
            panel.appendText("Percent Quantity: " + order.getAttribute(OrderParameter.PERCENT_QUANTITY) + "%");
            panel.appendText(" at Limit Gap: " + order.getAttribute(OrderParameter.OFFSET_1));
            panel.appendBreak();
            panel.appendText("Percent Quantity: " + (100 - ((Integer)order.getAttribute(OrderParameter.PERCENT_QUANTITY)).intValue()) + "%" );
            panel.appendText(" at Limit Gap: " + order.getAttribute(OrderParameter.OFFSET_2));
            panel.appendBreak();
            panel.appendText("Limit or Reverse: " + (((Boolean)order.getAttribute(OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));
        } else if(type == OrderType.TIMED_EXIT)
        {
            panel.appendBreak();
            // The timed exit shows its order type and gap, then the time on a separate line from
            // appendExchangeTime.
            panel.appendText("Order Type: " + order.getAttribute(OrderParameter.ORDER_TYPE));

            panel.appendBreak();
            panel.appendText("Gap: " + order.getAttribute(OrderParameter.OFFSET));

            panel.appendBreak();
            appendExchangeTime(order, panel, contract);
        } else if (type == OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT) {
            // In OCO types each section's parameters are read with the two-argument getAttribute,
            // keyed by that section's sub-order type. Each section starts with a header line: the
            // type's display name, written through the two-argument appendText with the flag set.
            OrderType stopLossType = OrderType.STOP_LOSS_EXIT;

            panel.appendBreak();
            panel.appendText(stopLossType.getDisplayName() + ":", true);
            panel.appendBreak();
            panel.appendText("Order Type: "                     + order.getAttribute(stopLossType, OrderParameter.ORDER_TYPE));

            if ( OrderEntryUtilities.isStopWithLimitType( (CVS.order.OrderType) order.getAttribute(stopLossType, OrderParameter.ORDER_TYPE) ) ) {
                panel.appendBreak();
                panel.appendText("Stop Limit Gap: "               + order.getAttribute(stopLossType, OrderParameter.STOP_OFFSET));
            }

            panel.appendBreak();
            panel.appendText("Stop Gap: " + order.getAttribute(stopLossType, OrderParameter.OFFSET));
            panel.appendBreak();
            panel.appendText("Stop or Reverse: " + (((Boolean)order.getAttribute(stopLossType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));

            OrderType profitableType = OrderType.PROFITABLE_EXIT;
            panel.appendBreak();
            panel.appendText(profitableType.getDisplayName() + ":", true);
            panel.appendBreak();
            panel.appendText("Limit Gap: " + order.getAttribute(profitableType, OrderParameter.OFFSET));
            panel.appendBreak();
            panel.appendText("Limit or Reverse: " + (((Boolean)order.getAttribute(profitableType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));

        } else if (type == OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT) {

            // This OCO type's stop section uses the TRAILING_STOP_EXIT keys. Its chase and
            // trailing lines follow the stop-or-reverse line and come before the profitable
            // section header.
            OrderType stopLossType = OrderType.TRAILING_STOP_EXIT;

            panel.appendBreak();
            panel.appendText(stopLossType.getDisplayName() + ":", true);
            panel.appendBreak();         panel.appendText("Order Type: " + order.getAttribute(stopLossType, OrderParameter.ORDER_TYPE));

            if ( OrderEntryUtilities.isStopWithLimitType( (CVS.order.OrderType) order.getAttribute(stopLossType, OrderParameter.ORDER_TYPE) ) ) {
                panel.appendBreak();      panel.appendText("Stop Limit Gap: " + order.getAttribute(stopLossType, OrderParameter.STOP_OFFSET));
            }

            panel.appendBreak();             panel.appendText("Stop Gap: " + order.getAttribute(stopLossType, OrderParameter.OFFSET));
            panel.appendBreak();              panel.appendText("Stop or Reverse: " + (((Boolean)order.getAttribute(stopLossType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));

            OrderType profitableType = OrderType.PROFITABLE_EXIT;

            panel.appendBreak();      panel.appendText("Chase Activation Trigger: " + order.getAttribute(stopLossType, OrderParameter.CHASE_ACTIVATION_TRIGGER));
            panel.appendBreak();      panel.appendText("Trailing Trigger: " + order.getAttribute(stopLossType, OrderParameter.TRAILING_TRIGGER));

            // As in the single trailing stop exit, the breakeven text follows the Trailing Trigger
            // text on the same line.
            boolean isBreakevenActive = ((Boolean)order.getAttribute(stopLossType, OrderParameter.BREAKEVEN_FLAG)).booleanValue();
            if(isBreakevenActive)
            {
                panel.appendText("Breakeven: " + order.getAttribute(stopLossType, OrderParameter.BREAKEVEN_VALUE));
            }

             panel.appendBreak();
             panel.appendText(profitableType.getDisplayName() + ":", true);
             panel.appendBreak();  panel.appendText("Limit Gap: " + order.getAttribute(profitableType, OrderParameter.OFFSET));
             panel.appendBreak();  panel.appendText("Limit or Reverse: " + (((Boolean)order.getAttribute(profitableType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));

        } else if (type == OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT) {

            OrderType stopLossType = OrderType.TRAILING_STOP_EXIT;

            panel.appendBreak();    panel.appendText(stopLossType.getDisplayName() + ":", true);
            panel.appendBreak(); panel.appendText("Order Type: " + order.getAttribute(stopLossType, OrderParameter.ORDER_TYPE));

            if ( OrderEntryUtilities.isStopWithLimitType( (CVS.order.OrderType) order.getAttribute(stopLossType, OrderParameter.ORDER_TYPE) ) ) {
                 panel.appendBreak(); panel.appendText("Stop Limit Gap: " + order.getAttribute(stopLossType, OrderParameter.STOP_OFFSET));
            }

            panel.appendBreak();     panel.appendText("Stop Gap: " + order.getAttribute(stopLossType, OrderParameter.OFFSET));
            panel.appendBreak();      panel.appendText("Stop or Reverse: " + (((Boolean)order.getAttribute(stopLossType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));

            // Same as the previous OCO branch, except the profit section is the split form: two
            // percentage lines whose shares add up to 100.
            OrderType profitableType = OrderType.SPLIT_PROFITABLE_EXIT;

            panel.appendBreak();           panel.appendText("Chase Activation Trigger: " + order.getAttribute(stopLossType, OrderParameter.CHASE_ACTIVATION_TRIGGER));
            panel.appendBreak();            panel.appendText("Trailing Trigger: " + order.getAttribute(stopLossType, OrderParameter.TRAILING_TRIGGER));

            boolean isBreakevenActive = ((Boolean)order.getAttribute(stopLossType, OrderParameter.BREAKEVEN_FLAG)).booleanValue();
            if(isBreakevenActive)
            {
                panel.appendText("Breakeven: " + order.getAttribute(stopLossType, OrderParameter.BREAKEVEN_VALUE));
            }

            panel.appendBreak();             panel.appendText(profitableType.getDisplayName() + ":", true);
            panel.appendBreak();    panel.appendText("Percent Quantity: " + order.getAttribute(profitableType, OrderParameter.PERCENT_QUANTITY) + "%");
            panel.appendText(" at Limit Gap: " + order.getAttribute(profitableType, OrderParameter.OFFSET_1));
            panel.appendBreak();   panel.appendText("Percent Quantity: " + (100 - ((Integer)order.getAttribute(profitableType, OrderParameter.PERCENT_QUANTITY)).intValue()) + "%" );
            panel.appendText(" at Limit Gap: " + order.getAttribute(profitableType, OrderParameter.OFFSET_2));
            panel.appendBreak();  panel.appendText("Limit or Reverse: " + (((Boolean)order.getAttribute(profitableType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));

        } else if (type == OrderType.OCO_SPLIT_BRACKET_EXIT) {

            // This bracket pairs a plain stop loss section with a split profitable section, each
            // read by its own sub-order key.
            OrderType stopLossType = OrderType.STOP_LOSS_EXIT;

            panel.appendBreak();       panel.appendText(stopLossType.getDisplayName() + ":", true);
            panel.appendBreak();   panel.appendText("Order Type: "          + order.getAttribute(stopLossType, OrderParameter.ORDER_TYPE));

            if ( OrderEntryUtilities.isStopWithLimitType( (CVS.order.OrderType) order.getAttribute(stopLossType, OrderParameter.ORDER_TYPE) ) ) {
               panel.appendBreak();   panel.appendText("Stop Limit Gap: "     + order.getAttribute(stopLossType, OrderParameter.STOP_OFFSET));
            }

            panel.appendBreak();        panel.appendText("Stop Gap: " + order.getAttribute(stopLossType, OrderParameter.OFFSET));
            panel.appendBreak();        panel.appendText("Stop or Reverse: " + (((Boolean)order.getAttribute(stopLossType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));

            OrderType profitableType = OrderType.SPLIT_PROFITABLE_EXIT;

            panel.appendBreak();       panel.appendText(profitableType.getDisplayName() + ":", true);
            panel.appendBreak();    panel.appendText("Percent Quantity: " + order.getAttribute(profitableType, OrderParameter.PERCENT_QUANTITY) + "%");
            panel.appendText(" at Limit Gap: " + order.getAttribute(profitableType, OrderParameter.OFFSET_1));
            panel.appendBreak();       panel.appendText("Percent Quantity: " + (100 - ((Integer)order.getAttribute(profitableType, OrderParameter.PERCENT_QUANTITY)).intValue()) + "%" );
            panel.appendText(" at Limit Gap: " + order.getAttribute(profitableType, OrderParameter.OFFSET_2));
            panel.appendBreak();       panel.appendText("Limit or Reverse: " + (((Boolean)order.getAttribute(profitableType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));

        } else if (type == OrderType.OCO_TIMED_BRACKET_EXIT) {

            // This bracket has three sections: stop loss, profitable exit and timed exit, in that
            // order.
            OrderType stopLossType = OrderType.STOP_LOSS_EXIT;

            panel.appendBreak();        panel.appendText(stopLossType.getDisplayName() + ":", true);
            panel.appendBreak();     panel.appendText("Order Type: "          + order.getAttribute(stopLossType, OrderParameter.ORDER_TYPE));

            if ( OrderEntryUtilities.isStopWithLimitType( (CVS.order.OrderType) order.getAttribute(stopLossType, OrderParameter.ORDER_TYPE) ) ) {
                panel.appendBreak(); panel.appendText("Stop Limit Gap: "     + order.getAttribute(stopLossType, OrderParameter.STOP_OFFSET));
            }

            panel.appendBreak();      panel.appendText("Stop Gap: "            + order.getAttribute(stopLossType, OrderParameter.OFFSET));
            panel.appendBreak();     panel.appendText("Stop or Reverse: " + (((Boolean)order.getAttribute(stopLossType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Stop"));

            OrderType profitableType = OrderType.PROFITABLE_EXIT;
            panel.appendBreak();     panel.appendText(profitableType.getDisplayName() + ":", true);
            panel.appendBreak();     panel.appendText("Limit Gap: " + order.getAttribute(profitableType, OrderParameter.OFFSET));
            panel.appendBreak();     panel.appendText("Limit or Reverse: " + (((Boolean)order.getAttribute(profitableType, OrderParameter.REVERSE_FLAG)).booleanValue() ? "Reverse" : "Limit"));

            OrderType timedType = OrderType.TIMED_EXIT;
            panel.appendBreak();     panel.appendText(timedType.getDisplayName() + ":", true);
            panel.appendBreak();     panel.appendText("Order Type: " + order.getAttribute(timedType, OrderParameter.ORDER_TYPE));
            panel.appendBreak();         panel.appendText("Gap: " + order.getAttribute(timedType, OrderParameter.OFFSET));
            // The timed section's time is the raw stored value shown with Date.toString in the
            // JVM's default time zone. Unlike the TIMED_ENTRY and TIMED_EXIT branches, it applies
            // no contract offset or exchange time zone.
            panel.appendBreak();     panel.appendText("Exchange Time: " + new Date(((Long)order.getAttribute(timedType, OrderParameter.DATE_AND_TIME)).longValue()).toString());

        }
        // The filled panel is wrapped in an InfoPanel2 for display, even when no branch matched.
        return new InfoPanel2(panel);
    }

    /**
     * Writes the order's DATE_AND_TIME on the current line. In LOCAL timestamp mode it shifts the
     * value by the contract's offset and shows it with Date.toString. In any other mode it shifts
     * by the exchange offset and formats in the exchange's time zone. Any exception, for example
     * from a null contract, falls back to the unshifted value labelled "Exchange Time".
     */
    private static void appendExchangeTime(OrderContingency order, StyledTextPanel panel, Contract contract)
    {
        try
        {

            if( GeneralSettings.getInstance().getTimestampMode() == TimeBasis.LOCAL)
            {
                long dateAndTimeLong = ((Long)order.getAttribute(OrderParameter.DATE_AND_TIME)).longValue();
                // In local mode the contract offset is applied before the Date is built.
                // Date.toString then renders it in the JVM's default time zone.
                dateAndTimeLong = TimeOffsets.applyContractOffset(dateAndTimeLong, contract);

                Date localTime = new Date(dateAndTimeLong);
                panel.appendText("Local Time: " + localTime.toString());

            } else {

                // This pattern follows the layout of Date.toString, so local, exchange and
                // fallback times read alike on screen.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
                AssetClass exch = contract.getExchange();

                long dateAndTimeLong = ((Long)order.getAttribute(OrderParameter.DATE_AND_TIME)).longValue();

                // The offset and the time zone are both looked up by the contract's time basis and
                // its exchange, so they come from the same exchange data.
                long offset = ExchangesData.getInstance().getOffset(TimeOffsets.basisOf(contract), exch);

                // The offset is added to the stored epoch value before formatting. For example, a
                // stored 1000 with an offset of 500 formats the instant 1500 in the exchange's
                // time zone.
                dateAndTimeLong = dateAndTimeLong + offset;

                TimeZone tz = ExchangesData.getInstance().getTimeZone(TimeOffsets.basisOf(contract), exch);

                sdf.setTimeZone(tz);
                String s = sdf.format(new Date(dateAndTimeLong));
                panel.appendText("Exchange Time: " + s);
            }
        }
        catch(Exception ex)
        {
            // On failure the trace is printed and the raw time is still shown, so the description
            // keeps its time line instead of losing the whole panel.
            ex.printStackTrace();
            panel.appendText("Exchange Time: " + (new Date(((Long)order.getAttribute(OrderParameter.DATE_AND_TIME)).longValue())).toString());
        }
    }

    /**
     * Returns "-" when either argument is null. An Integer value is formatted as a quantity for
     * the order's contract, for example 5 goes through formatQty. Any other value uses string
     * concatenation, so a missing attribute becomes "null" and other objects show their toString.
     */
    private static String formatOrderValue(OrderContingency order, OrderParameter parameter)
    {
        if (order == null || parameter == null)
        {
            return "-";
        }

        Object value = order.getAttribute(parameter);
        String strValue = value + "";
        if (value instanceof Integer)
        {
            int intValue = ((Integer)value).intValue();
            strValue = OrderEntryUtilities.formatQty(order.getOrder(), intValue);
        }

        return strValue;
    }

}
