package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.PriceCodec;
import CVS.contract.WeightedLeg;
import CVS.quotes.QuoteModel;

import CVS.orderentry.settings.OverrideAccountResolver;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.SecurityBundle;
import CVS.orderentry2.AccountDescription;
import CVS.contingency.ContingencyController;
import CVS.contingency.OrderFactory;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderParameter;
import CVS.contingency.SpreadDefaults;
import CVS.order.algo.AbstractOrder;

import CVS.order.algo.SpreadLeggerDescriptor;
import CVS.quantity.spread.SpreadLeggerSettings;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.OrderRequest;
import CVS.util.BitFlags;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;
import CVS.util.SwingUtils;

/**
 * The {@code SpreadLeggerOrder} class is responsible for processing
 * spread legger orders.
 *
 * @see LifecycleObject
 */
class SpreadLeggerOrder extends LifecycleObject
{
    /** Reference to the spread legger settings. */
    private SpreadLeggerSettings settings;
    /** Reference to the order entry settings of the monitor. */
    private CVS.orderentry.settings.OrderEntrySettings spreadModel;

    /**
     * Construct a {@code SpreadLeggerOrder}.
     *
     * @param settings The spread legger settings.
     * @param spreadModel The order entry settings of the monitor.
     */
    public SpreadLeggerOrder(final SpreadLeggerSettings settings, final CVS.orderentry.settings.OrderEntrySettings spreadModel)
    {
        // Both references are dropped on release, so methods must not be used after release.
        this.settings = settings;
        this.spreadModel = spreadModel;
    }

    /**
     * Release this instance freeing its resources.
     */
    @Override
    public void release()
    {
        // Makes release safe to call more than once; only the first call clears fields and reaches
        // the superclass.
        if(isReleased2()) return;

        settings = null;
        spreadModel = null;
        super.release();
    }

    /**
     * Determine if an order can currently be queued.
     *
     * @param model the quote model for which an order is to be queued.
     *
     * @return always {@code true}.
     *
     * @see #placeOrder(QuoteModel, String, Side, TableProperties)
     */
    public boolean queueOrder(final QuoteModel model)
    {
        // No condition is checked; every request may be queued.
        return true;
    }

    /**
     * Place the specified legger order.
     *
     * @param model The quote model.
     * @param text The text to be parsed.
     * @param side The side of the order, buy or sell.
     * @param callback The callback for data exchange.
     *
     * @see #queueOrder(QuoteModel)
     */
    public void placeOrder(final QuoteModel model, final String text, final Side side, final TableProperties callback)
    {
		// The work is handed to the "OE" context, so this returns at once and submitOrder runs
		// there; its errors are reported, never thrown to the caller.
		final ContextRegistry registry = ContextRegistry.getOrCreateInstance();
		final var oeContext = registry.getContext("OE");
		final SpreadLeggerOrderTask task = new SpreadLeggerOrderTask(this, model, text, side, callback);
		oeContext.submit(task);
    }

    /**
     * Build and submit the spread legger order.
     *
     * @param model The quote model.
     * @param text The text to be parsed.
     * @param side The side of the order, buy or sell.
     * @param callback The callback for data exchange.
     */
    final void submitOrder(final QuoteModel model, final String text, final Side side, final TableProperties callback)
    {
        // Null, empty or blank text places no order.
        if((text == null) || (text.trim().length() == 0)) return;

        // Check whether a spread legger contingency may be created.
        if(!ContingencyController.canCreateContingency(CVS.contingency.OrderType.SPREAD_LEGGER, (Object) null))
        {
            return;
        }

        final var instrument = model.getUnderlying();
        final long contractTypeMask = BitFlags.clearFlags(31L, 2L);
        // The order contract is resolved from the model's underlying with this mask; any failure
        // below is reported by the catch.
        final Contract contract = ContractFactory.getInstance().resolveWithFlags(instrument, contractTypeMask);

        try
        {
            final boolean showPreview = callback.getBooleanProperty("autoBuySellShowPreview");
            final boolean rememberQuantities =  callback.getBooleanProperty("autoBuySellRememberLastQuantitiesAsDefault");
            long quantity = -1;

            // Get the default quantity from the order entry preferences.
            if(settings.isUseDefaultQtyFromOEPrefsAsQty())
            {
                final SecurityBundle simpleBundle = new SecurityBundle(null, null, StopTrigger.ON_LAST);
                quantity = OrderEntrySettings.getInstance().getQuantityForOrder(simpleBundle);
            }
            // Get a quantity to be used.
            else if(settings.isUseSizeAsQty())
            {
                final int sizeToUse = settings.getSizeToUseAsQty();

                if(sizeToUse == 0)
                {
                    final SecurityBundle simpleBundle = new SecurityBundle(null, null, StopTrigger.ON_LAST);
                    quantity = OrderEntrySettings.getInstance().getQuantityForOrder(simpleBundle);
                }
                else
                {
                    quantity = sizeToUse;
                }
            }
            // Use the size based on the side.
            else
            {
                quantity = (side == Side.BUY) ? model.getRoundedLong("aksz") : model.getRoundedLong("bdsz");
            }

            // Determine if the quantity has been overridden by the user.
            String priceText = text;
            final int index = text.indexOf('@');

            if(index >= 0)
            {
                priceText = text.substring(index + 1).trim();
                // A quantity part that is not an integer throws, and the catch reports it; no
                // order is created.
                quantity = Integer.parseInt(text.substring(0, index).trim());
            }

            // Get the weighted legs.
            ObjectListView weightedLegs = null;
            Contract securityLeg = null;

            // A formula contract gives one weighted leg per level; any other contract is used as
            // the only leg with weight 1.
            if(contract instanceof FormulaInstrument)
                weightedLegs = ((FormulaInstrument) contract).getWeightedLegs();
            else
                securityLeg = contract;

            // Create the order for the contingency submit.
            final AbstractOrder order = CVS.order.algo.OrderFactory.createOrder(CVS.contingency.OrderType.SPREAD_LEGGER);
            order.setField(OrderParameter.CONTRACT    , contract);
            order.setField(OrderParameter.BUY_SELL    , side);

            final double activationTrigger = PriceCodec.parseValue(model.getFormatChar(), priceText);
            order.setField(OrderParameter.ACTIVATION_TRIGGER, Double.valueOf(activationTrigger));

            double limit = Double.NaN;
            final double tickSize = contract.getTickSize();
            // Distance of the trigger from the "ls" value in whole ticks; trigger 100.50, "ls"
            // 100.00 and tick 0.25 give 2.
            final int activationTicksFromMarket = (int) Math.round((activationTrigger - model.getValueFor("ls")) / tickSize);
            order.setField(OrderParameter.ACTIVATION_TICKS_FROM_MARKET, Integer.valueOf(activationTicksFromMarket));
            order.setField(OrderParameter.ICEBERG_FLAG , Boolean.valueOf(false));

            // Read the number of levels.
            final int numberOfAccounts = ((Integer) order.getField(OrderParameter.NUMBER_OF_LEVELS)).intValue();
            final boolean usePreview = settings.isReviewOrdersBeforePlacing();
            order.setField(OrderParameter.PREVIEW_WHEN_PLACING_ORDER_FLAG, Boolean.valueOf(usePreview));

            // Assign the account for submit.
            AccountDescription accountForSubmit = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(model));

            // Filter for the override account.
            if(spreadModel != null && spreadModel.getOverrideAccount())
            {
                accountForSubmit = OverrideAccountResolver.resolveOverrideAccount(spreadModel);
            }

            order.assignAccounts(accountForSubmit, numberOfAccounts);

            // Extract the quantities array lists if we remember quantities by default.
            ObjectListView quantities = null;
            ObjectListView incrementQuantities = null;
            ObjectListView minimumQuantities = null;

            // Remembered lists are indexed by level minus one, the same order in which
            // SpreadLeggerSubmit stores them.
            if(rememberQuantities)
            {
                final SpreadDefaults spreadDefaults = SpreadDefaults.getInstance();
                quantities = spreadDefaults.getQuantities(contract);
                incrementQuantities = spreadDefaults.getIncrementalQuantities(contract);
                minimumQuantities = spreadDefaults.getMinQuantities(contract);
            }

            // Loop through each level and get the data.
            for(int i = 0; i < numberOfAccounts; ++i)
            {
                // Determine our weighted leg and the quantity for the specific leg.
                final WeightedLeg leg = (weightedLegs != null) ? (WeightedLeg) weightedLegs.get(i) : null;
                final Contract currentContract = (leg != null) ? leg.getSecurity() : securityLeg;
                double weight = (leg != null) ? leg.getWeight() : 1.0;

                // Selling flips every weight, so a leg with weight -2 becomes a buy of 2 and one
                // with weight 1 a sell.
                if(side == Side.SELL)
                    weight = -weight;

                final Side legSide = (weight < 0.0) ? Side.SELL : Side.BUY;
                final OrderType orderType = settings.getOrderType(i);
                final int offset = settings.getSlippageTicks(i);
                final String bidAskLast = (legSide == Side.BUY) ? "ak" : "bd";

                // Get the quantity for the current level, clamped to the integer range.
                int legQuantity = OrderEntryUtilities.clampToInt(Math.round(quantity * Math.abs(weight)));

                // Override with the last used quantity.
                if(quantities != null && quantities.size() > i)
                   legQuantity = ((Integer) quantities.get(i)).intValue();

                // Scale up the quantity for this leg.
                legQuantity = OrderEntryUtilities.scaleUpQuantity(currentContract, (double) legQuantity);

                // Get the increment and minimum quantities.
                int incrementQuantity = legQuantity;
                int minimumQuantity = 1;

                if(incrementQuantities != null && incrementQuantities.size() > i)
                    incrementQuantity = ((Integer) incrementQuantities.get(i)).intValue();

                if(minimumQuantities != null && minimumQuantities.size() > i)
                    minimumQuantity = ((Integer) minimumQuantities.get(i)).intValue();

                // Set the levels into the order.
                final int level = i + 1;
                order.setField(OrderParameter.withIndex(OrderParameter.CONTRACT, level), currentContract);
                order.setField(OrderParameter.withIndex(OrderParameter.BUY_SELL, level ), legSide);
                order.setField(OrderParameter.withIndex(OrderParameter.QUANTITY, level ), Integer.valueOf(legQuantity));
                order.setField(OrderParameter.withIndex(OrderParameter.INCREMENT_QUANTITY, level), Integer.valueOf(incrementQuantity));
                order.setField(OrderParameter.withIndex(OrderParameter.MINIMUM_QUANTITY, level ), Integer.valueOf(minimumQuantity));
                order.setField(OrderParameter.withIndex(OrderParameter.ORDER_TYPE, level), orderType);
                order.setField(OrderParameter.withIndex(OrderParameter.OFFSET, level), Integer.valueOf(offset));
                order.setField(OrderParameter.withIndex(OrderParameter.BID_ASK_LAST, level), bidAskLast);
            }

            if(order instanceof SpreadLeggerDescriptor)
            {
                // A contract the descriptor rejects ends the call silently; nothing is submitted.
                if(!((SpreadLeggerDescriptor) order).validateContract(contract)) return;
            }

            // Finally, create the processor and submit the spread legger to the server.
            final OrderContingency orderSubmitter = OrderFactory.wrap(order.getOrderType(), null);

            // The built order is applied before the submit step, so without a preview exactly
            // these values are sent.
            orderSubmitter.applyEdit(order);
            final LargeOperation task = new SpreadLeggerSubmit(this, showPreview, order, accountForSubmit, orderSubmitter, rememberQuantities, contract);
            // Preview and sending run in SpreadLeggerSubmit through SwingUtils.invokeLater.
            SwingUtils.invokeLater(task);
        }
        catch(final Throwable t)
        {
            ErrorReporter.report(t, getClass());
        }
    }
}
