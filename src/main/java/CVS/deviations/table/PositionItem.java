/*
 * Keeps one order or fill as a leaf row of the positions tree, caching the numbers and cell text
 * derived from the order, its position group's profit engine and the latest price snapshot. The
 * constructor binds the order through updatePosition and creates a DeviationsUpdater only when the
 * provisioning flag is on and the contract is a future, option or strategy. After that the owner
 * drives everything through applyToItem: its FIELDS branch recomputes quantities, profit and loss,
 * prices and text, then ends with updateSettings, which refreshes colours and the display
 * currency. Deviation figures move in two stages: updateDerivation computes a result into the
 * lower half of an OrderPair, and a later DEVIATIONS update copies it into the upper half that the
 * getters and cells read. The estimation price, mm price and total quantity setters store the
 * value and call the listener, and the matching cell is rewritten only when the matching update
 * type reaches applyToItem.
 */
package CVS.deviations.table;

import CVS.Provisioning;
import CVS.volatility.TickOffset;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.deviation.CurrencyConverter;
import CVS.deviation.DeviationCache;
import CVS.deviation.DeviationKey2;
import CVS.deviation.DeviationMode;
import CVS.deviation.DeviationResult;
import CVS.deviation.TrendDirection;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AggregatedPosition;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.PriceSnapshot;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.columns.ContractTimeZone;
import CVS.order.columns.DateFormatPool;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.OrderFieldFormatter;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.q.u.v.opm.ContractIndex;
import CVS.colors.DisplayMode2;
import CVS.q.u.v.opm.ResultCache;
import CVS.q.u.v.opm.UpdateType;
import CVS.order.entry3.ContractUtil;
import CVS.collections.ObjectListView;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.quotes.ContractConverter;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Currencies;
import CVS.contract.CurrencyCode;
import CVS.contract.InstrumentNames;
import CVS.contract.Money;
import CVS.contract.OptionContract;
import CVS.contract.PriceCodec;
import CVS.contract.QuoteFormatter;
import CVS.contract.QuotePrices;
import CVS.properties.PropertyContainer;
import CVS.pricing2.ComputerCache;
import CVS.pricing2.TheoreticalComputer;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * A leaf node: allowsChildren is cleared in the constructor, and both child callbacks throw
 * IllegalStateException. Equality and hash code follow the wrapped order, so two items built for
 * equal orders count as the same row.
 */
public class PositionItem extends TreeNode2 {
    /**
     * Gets onOpen after a new derivation result, onClose after setEstimationPrice, onUpdate after
     * setMmPrice and onCancel after setTotalQty. It may be null, and every call site checks for
     * that.
     */
    private OrderEventListener listener;
    /**
     * Group whose ContractProfitEngine supplies unoffset quantities, reference ticks and profit
     * figures. When it is null, the profit block of updateFields and all of updateLastTick are
     * skipped.
     */
    private NetPosition positionGroup;
    /**
     * Queried once per FIELDS update through getContractIndex(getContract()) to fill totalQty.
     */
    private ContractIndex quantityCalculator;
    /**
     * Per-contract PriceSnapshot cache shared with other items. A miss is filled with the engine's
     * reference tick, so later lookups for the same contract reuse that snapshot.
     */
    private ResultCache cache;
    /**
     * Both flags start true and change only through setInclusion. Only the two mixed combinations
     * alter quantity and netted in updateFields; both true or both false keep the order quantity
     * and canNet.
     */
    private boolean includeShort;
    private boolean includeLong;
    /**
     * Passed to getPartialProfit. It starts from canNet and is forced to false for a long-only
     * view and to true for a short-only view.
     */
    private boolean netted;
    /**
     * Together with spreadQty, this splits the order quantity. Fills that are locked or electronic
     * count as spread, and open orders always count as outright. For other order types both values
     * keep their earlier contents.
     */
    private int outrightQty;
    private int spreadQty;
    /**
     * Overwritten from quantityCalculator on every FIELDS update, and otherwise only by
     * setTotalQty.
     */
    private int totalQty;
    private OrderType orderType;
    /**
     * A single order timestamp, returned by both the first and the last fill date getters.
     */
    private Timestamp2 fillDate;
    private Timestamp2 orderDate;
    private Timestamp2 timeStamp;
    private Contract contract;
    /**
     * Average price, read from the order's getQuantity() accessor during updateFields.
     */
    private double price;
    /**
     * Reset to NaN on each FIELDS update, then refilled from the tick. It takes the last price,
     * then the settlement price, then the plain price, using the first that is not NaN.
     */
    private double lastTick;
    private double settlement;
    /**
     * The tick's last price, used for the LAST_TICK tooltip. Unlike lastTick it has no fallback,
     * so it stays NaN when the last price is NaN.
     */
    private double midPrice;
    private int quantity;
    /**
     * NaN until the first FIELDS update, which reads order.getQuantityValue().
     */
    private double strike;
    /**
     * A single P/L figure that is shown in only one of the options, stocks or futures columns,
     * chosen by the future and stock flags.
     */
    private double profitLoss;
    private double todayProfitLoss;
    /**
     * Holds the engine's getPositionProfit result for the current tick and is the input converted
     * into todayProfitLoss.
     */
    private double theoreticalPrice;
    private double optionValue;
    private double stocksValue;
    private double estimationPrice;
    /**
     * P/L of the promoted deviation result, returned by getDefaultValue. It is 0 until a
     * DEVIATIONS update finds a result, and it keeps its last value when a later update finds
     * none.
     */
    private double deviation;
    /**
     * Both flags are only ever set to true, in updateFields: future for options and for strategies
     * with an option leg, stock for equities and bundles.
     */
    private boolean future;
    private boolean stock;
    /**
     * Current partial-profit object. Each refresh holds the previous one until its replacement is
     * computed and then calls release() on it.
     */
    private AggregatedPosition valuation;
    /**
     * Created only when deviations are enabled at construction, and null otherwise.
     */
    private DeviationsUpdater deviationTracker;
    /**
     * Stays at -1 unless the bound order is a FilledOrder whose time in force is GTD, in which
     * case it holds getTimestamp2().
     */
    private long goodTillDate;
    /**
     * Two-slot holder. updateDerivation writes lowerBuckets and lowerBounds, updateDeviations
     * copies them into upperBuckets and upperBounds, and every getter reads only the upper pair.
     * It is null until the first updateDerivation.
     */
    private OrderPair derivationState;
    /**
     * Fixed at construction from ContractTimeZone.isSupported() and passed to findMarketData when
     * option and stock values are computed.
     */
    private boolean useFairValue;

    /**
     * Gates the one-off contract and account cells. The constructor and every updatePosition set
     * it, and the next FIELDS update clears it after writing them.
     */
    private boolean needsInitialUpdate;
    /**
     * Fixed four-decimal pattern used for DELTA-mode deviation cells; for example, 1.5 formats as
     * 1.5000.
     */
    protected static final DecimalFormat PRICE_FORMAT = new DecimalFormat("0.0000");
    private boolean deviationsEnabled;
    private OrderEntry order;
    private double mmPrice;
    /**
     * Money used to format every money cell and as the conversion target. It is derived in
     * updateSettings from the contract currency, or the underlying's currency for TAS contracts,
     * converted to the editor's default code. It is null until a settings pass runs with an editor
     * and a known currency.
     */
    private Money monetaryValue;

    /**
     * Sets up state only. Derived values and cell text stay empty until the owner applies a FIELDS
     * update.
     */
    public PositionItem(NetPosition group, OrderEntry order, ResultCache cache, ContractIndex qtyIndex, OrderEventListener listener) {
        this.listener = listener;
        this.cache = cache;
        this.quantityCalculator = qtyIndex;
        allowsChildren = false;
        strike = Double.NaN;
        includeShort = includeLong = true;
        useFairValue = ContractTimeZone.isSupported();
        goodTillDate = -1L;
        needsInitialUpdate = true;

        // Must run before the deviation check, because getContract reads the order assigned here.
        updatePosition(group, order);

        // Starts from a provisioning feature flag, then is narrowed to contracts the factory
        // reports as future, option or strategy. A null contract also disables deviations.
        deviationsEnabled = Provisioning.getInstance().hasFeature(3458764513820606464L);
        if (deviationsEnabled) {
            boolean b = false;
            Contract c = getContract();
            if (c != null) {
                ContractFactory cf = ContractFactory.getInstance();
                if (cf.isFuture(c) || cf.isOption(c) || cf.isStrategy(c)) {
                    b = true;
                }
            }
            if (!b) {
                deviationsEnabled = false;
            }
        }
        // The tracker exists only for enabled items, so hasDeviations and refreshDeviations do
        // nothing for the others.
        if (deviationsEnabled) {
            deviationTracker = new DeviationsUpdater(this);
        }
    }

    /**
     * @return true if the instance has deviations enabled
     */
    public boolean isDeviationsEnabled() {
        return deviationsEnabled;
    }

    /**
     * True only when deviations are enabled, a tracker exists and the tracker reports that
     * deviations should be shown.
     */
    public boolean hasDeviations() {
        return deviationsEnabled && (deviationTracker != null) && deviationTracker.shouldShowDeviations();
    }


    /**
     * Rebinds the item to a new group and order without recomputing anything. It re-arms
     * needsInitialUpdate so the next FIELDS update rewrites the one-off cells, and it resets
     * goodTillDate, which only a GTD FilledOrder sets again.
     */
    public void updatePosition(NetPosition group, OrderEntry order) {
        this.positionGroup = group;
        this.order = order;
        needsInitialUpdate = true;
        setValue(order);

        goodTillDate = -1L;
        if (order instanceof FilledOrder){
             FilledOrder fOrder =  (FilledOrder)order;
             TimeInForce tif = fOrder.getTimeInForce();
             if (tif == TimeInForce.GTD){
                 goodTillDate = fOrder.getTimestamp2();
             }
        }
    }

    public OrderEntry getOrder() {
        return order;
    }

    /**
     * False without a group or an engine; otherwise the engine's hasPositions answer for this
     * order.
     */
    public boolean canNet() {
        if (positionGroup == null || positionGroup.getPosition() == null) {
            return false;
        }

        // Only checks whether there is a position to net this order out of.
        return positionGroup.getPosition().hasPositions(order);
    }

    /**
     * Returns 0 when the group has no engine; otherwise the engine's unoffset quantity for this
     * order.
     */
    public int getNetQuantity() {
        ContractProfitEngine profit = positionGroup.getPosition();
        if (profit == null) {
            return 0;
        }

        return profit.getUnoffsetQuantity(order);
    }

    @Override
    public boolean hasFuturesPosition() {
        return future;
    }

    @Override
    public boolean hasStocksPosition() {
        return stock;
    }

    @Override
    public double getStrike() {
        return strike;
    }

    @Override
    public Timestamp2 getOrderDate() {
        return orderDate;
    }

    /**
     * Package-private. It is -1 unless the order is a GTD fill, and getCellValue returns it boxed
     * for GOOD_TILL_DATE.
     */
    long getGoodTillDate() {
        return goodTillDate;
    }

    @Override
    public Timestamp2 getFirstFillDate() {
        return fillDate;
    }

    /**
     * Returns the same fillDate value as getFirstFillDate.
     */
    @Override
    public Timestamp2 getLastFillDate() {
        return fillDate;
    }

    public Timestamp2 getTimeStamp() {
        return timeStamp;
    }

    /**
     * Read live from the order, not from a cached field, so it follows updatePosition immediately.
     */
    @Override
    public Side getSide() {
        return order.getSide();
    }

    /**
     * The quantity after the inclusion adjustments in updateFields. It can be smaller than the
     * order quantity in long-only or short-only views.
     */
    @Override
    public int getAbsoluteQuantity() {
        return quantity;
    }

    @Override
    public int getOutrightQuantity() {
        return outrightQty;
    }

    @Override
    public int getSpreadQuantity() {
        return spreadQty;
    }

    @Override
    public int getTotalQuantity() {
        return totalQty;
    }

    /**
     * Returns the P/L of the promoted deviation result.
     */
    @Override
    public double getDefaultValue() {
        return deviation;
    }

    @Override
    public double getAveragePrice() {
        return price;
    }

    public AggregatedPosition getValuation() {
        return valuation;
    }

    public double getTheoreticalPrice() {
        return theoreticalPrice;
    }


    /**
     * Returns the monetary P/L for this position item if it is not a futures nor a stock
     */
    @Override
    public double getFuturesProfitLoss() {
        // NaN for items with the future or stock flag. This matches getCellValue, which returns
        // null for FUTURES_PROFIT_LOSS in the same cases.
        if (!hasFuturesPosition() && !hasStocksPosition()) {
            return profitLoss;
        } else {
            return Double.NaN;
        }
    }

    /**
     * Returns the monetary P/L for this position item if it is an option position
     */
    @Override
    public double getOptionsProfitLoss() {
        // Keyed on the future flag, which updateFields sets for options and for strategies
        // containing an option leg.
        if (hasFuturesPosition()) {
            return profitLoss;
        } else {
            return Double.NaN;
        }
    }

    /**
     * Returns the monetary P/L for this position item if it is a stock position
     */
    @Override
    public double getStocksProfitLoss() {
        // The stock flag is set in updateFields for equities and bundles.
        if (hasStocksPosition()) {
            return profitLoss;
        } else {
            return Double.NaN;
        }
    }

    /**
     * Returns today's monetary P/L for this position
     */
    @Override
    public double getTodayProfitLoss() {
        // Stays NaN after a FIELDS update when no display currency is known. updateLastTick also
        // sets it to NaN explicitly in that case.
        return todayProfitLoss;
    }

    /**
     * Returns the option value in the settings specified currency
     */
    @Override
    public double getOptionValue() {
        // Recomputed only for items with the future flag, and otherwise keeps its initial 0.
        return optionValue;
    }

    /**
     * Returns the stocks value in the settings specified currency
     */
    @Override
    public double getStockValue() {
    	// Recomputed only for items with the stock flag, and otherwise keeps its initial 0.
    	return stocksValue;
    }

    @Override
    public double getPriceFor(TickOffset tick) {
        // Reads only the promoted upper result. A value computed by updateDerivation stays
        // invisible here until a DEVIATIONS update, and before that the answer is NaN.
        DeviationResult result = (derivationState == null ? null : derivationState.upperBounds);
        return result == null ? Double.NaN : result.getValue(tick);
    }


    /**
     * Converts the deviation value from the contract's currency into the display currency's code.
     * The value passes through unchanged when there is no display currency or no contract.
     */
    public double getConvertedDeviation(TickOffset tick) {
        return convertToPositionCurrency(getPriceFor(tick));
    }

    public double getMidPrice() {
        return midPrice;
    }

    @Override
    public double getLastTickValue() {
        return lastTick;
    }

    @Override
    public double getSettlementValue() {
        return settlement;
    }

    /**
     * The scaled adjustment of the promoted result, which DELTA mode also shows. It is NaN before
     * the first promotion.
     */
    @Override
    public double getSpreadFor(TickOffset tick) {
        DeviationResult result = (derivationState == null ? null : derivationState.upperBounds);
        return result == null ? Double.NaN : result.getScaledAdjustment(tick);
    }

    /**
     * The raw price adjustment of the promoted result, which PRICE mode also shows. It is NaN
     * before the first promotion.
     */
    @Override
    public double getAmountFor(TickOffset tick) {
        DeviationResult result = (derivationState == null ? null : derivationState.upperBounds);
        return result == null ? Double.NaN : result.getAdjustment(tick);
    }

    /**
     * The tick count of the promoted result, which TICKS mode shows. It is 0 rather than NaN when
     * nothing has been promoted.
     */
    @Override
    public int getPrecisionFor(TickOffset tick) {
        DeviationResult result = (derivationState == null ? null : derivationState.upperBounds);
        return result == null ? 0 : result.getCount(tick);
    }

    /**
     * Null until a DEVIATIONS update has promoted a result.
     */
    public DeviationResult getDerivation() {
        return (derivationState == null ? null : derivationState.upperBounds);
    }

    /**
     * The tick offsets built with the promoted parameters, which drive the deviation cells. It is
     * null before the first promotion.
     */
    public TickOffset[] getInstruments() {
        OrderBucket pair = derivationState == null ? null : derivationState.upperBuckets;
        if (pair == null) {
            return null;
        } else {
            return pair.cells;
        }
    }

    @Override
    public NetPosition getCommonGroup() {
        return positionGroup;
    }

    /**
     * Read from the order's getPrice() accessor. It can differ from the contract field, which
     * updateFields may replace with a resolved option or a GUI-form strategy.
     */
    @Override
    public Contract getContract() {
        return order.getPrice();
    }

    // The names under which the monitor's other classes read the same values.

    public Contract getInstrument() {
        return getContract();
    }

    public int getQuantity() {
        return getAbsoluteQuantity();
    }

    public boolean isFuture() {
        return hasFuturesPosition();
    }

    public boolean isStock() {
        return hasStocksPosition();
    }

    public NetPosition getPositionGroup() {
        return getCommonGroup();
    }

    /**
     * Returns typed values for the listed columns and the stored text for all others. QUANTITY
     * scales with the contract field, while the other quantity columns use getContract. The P/L
     * columns give null where the matching getters give NaN.
     */
    @Override
    public Object getCellValue(OrderColumn field) {
        switch (field) {
        case CONTRACT: return contract;
        case FILL_DATE: case TIME: return timeStamp;
        case ORDER_DATE: return orderDate;
        case GOOD_TILL_DATE: return goodTillDate;
        case QUANTITY: return OrderEntryUtilities.scaleDownQuantity(contract, quantity);
        case OUTRIGHT_QTY: return OrderEntryUtilities.scaleDownQuantity(getContract(), outrightQty);
        case SPREAD_QTY: return OrderEntryUtilities.scaleDownQuantity(getContract(), spreadQty);
        case TOTAL_QTY: return OrderEntryUtilities.scaleDownQuantity(getContract(), totalQty);
        case STRIKE: return strike;
        case LAST_TICK: return lastTick;
        case SETTLEMENT: return settlement;
        case FUTURES_PROFIT_LOSS: return hasFuturesPosition() || hasStocksPosition()? null: profitLoss;
        case PRICE: return price;
        case OPTIONS_PROFIT_LOSS: return hasFuturesPosition()? profitLoss: null;
        case STOCKS_PROFIT_LOSS: return hasStocksPosition()? profitLoss: null;
        case TODAY_PROFIT_LOSS: return todayProfitLoss;
        default:
            return getText(field);
        }
    }

    /**
     * Dispatches a single update kind, and any type not listed is ignored. Only FIELDS ends with
     * updateSettings. A SETTINGS update changes colours and monetaryValue but rewrites no text, so
     * money cells pick up a new currency on the next FIELDS, LAST_TICK or DEVIATIONS update.
     */
    @Override
    public void applyToItem(UpdateType type) {

        switch (type) {
        case FIELDS:
            updateFields();
            break;

        case LAST_TICK:
            updateLastTick();
            break;

        case SETTINGS:
            updateSettings();
            break;

        case DEVIATIONS:
            updateDeviations();
            break;

        case ESTIMATED_PRICE:
            updateEstimatedPrice();
            break;

        case MM_PRICE:
            updateMmPrice();
            break;

        case TOTAL_QTY:
        	updateTotalQty();
			break;
        }
    }

    /**
     * Full recomputation in this order: classify the contract, split the quantities, clear the
     * derived prices, value the position, write the one-off cells, the dates and the formatted
     * cells, then release the old valuation and refresh the settings. An exception in the middle
     * is reported and later cells keep their old text, but the release and updateSettings still
     * run.
     */
    private void updateFields() {

        contract = order.getPrice();
        if (contract != null) {
            ContractFactory factory = ContractFactory.getInstance();
            // Options are replaced by the settlement-bound option of their chain when the resolver finds one, otherwise the
            // order's contract is kept. Options set the future flag.
            if (factory.isOption(contract)) {
                Contract otcContract = ServerAPI.getInstance().getContractsHandler().getResolver().resolve(contract);
                if (otcContract != null) {
                    contract = otcContract;
                }
                future = true;
            } else if (factory.isEquity(contract) || factory.isBundle(contract)) {
                stock = true;
            } else if (factory.isStrategy(contract)) {
                // Strategies are converted to their GUI form before their legs are read. Finding
                // any option leg sets the future flag, and the loop stops at the first one.
                contract = ContractConverter.toGui(contract);
                ObjectListView legs = factory.asStrategy(contract).getLegs();
                for (int i = 0; i < legs.size(); ++i) {
                    if (factory.isOption((Contract)legs.get(i))) {
                        future = true;
                        break;
                    }
                }
            }
        }
        // Kept so it is released only after the new valuation has replaced it at the end of the
        // method.
        AggregatedPosition oldValuation = valuation;

        fillDate = order.getTimestamp();

        if (order instanceof FilledOrder) {
            FilledOrder fOrder = (FilledOrder)order;
            // Fills take the order date and type from getInstrumentRef and getRouting. Other
            // orders keep whatever those fields held before.
            orderDate = fOrder.getInstrumentRef();
            orderType = fOrder.getRouting();
            // For example, a locked fill of 5 gives outright 0 and spread 5, while a plain fill of
            // 5 gives outright 5 and spread 0.
            if (fOrder.getLocked() || fOrder.isElectronic()) {
                // Spread
                outrightQty = 0;
                spreadQty = fOrder.getOrderQuantity();
            } else {
                // Outright
                spreadQty = 0;
                outrightQty = fOrder.getOrderQuantity();
            }
        } else if (order instanceof OpenOrder) {
            // OpenOrder is always outright order
            outrightQty = order.getOrderQuantity();
            spreadQty = 0;
        }
        // Recomputed on every FIELDS update, so it replaces any value stored through setTotalQty.
        totalQty = quantityCalculator.getContractIndex(getContract());
        quantity = order.getOrderQuantity();
        strike = order.getQuantityValue();
        price = order.getQuantity();
        // Cleared first, so a missing engine or tick leaves these values NaN instead of carrying
        // over figures from the previous order.
        midPrice = Double.NaN;
        lastTick = Double.NaN;
        settlement = Double.NaN;
        valuation = null;
        profitLoss = Double.NaN;
        theoreticalPrice = Double.NaN;
        todayProfitLoss = Double.NaN;

        timeStamp = order.getLastTimestamp();

        // The row icon depends only on the side: buy orders get the buy-position icon and
        // everything else gets the sell-position icon.
        String defaultKey = (order.getSide() == Side.BUY)? "oe buy position": "oe sell position";
        metrics.setIconName(defaultKey);
        try {
            // netted starts from canNet and quantity from the full order quantity. Only the mixed
            // inclusion settings below replace them.
            netted = canNet();
            quantity = order.getOrderQuantity();

            if (positionGroup != null) {
                ContractProfitEngine profit = positionGroup.getPosition();
                if (profit != null) {
                    // A long-only view values the unoffset part as not netted, and a short-only
                    // view values the offset part as netted. For example, an order of 10 with 4
                    // unoffset gives 4 in the first case and 6 in the second.
                    if (includeLong && !includeShort) {
                        quantity = profit.getUnoffsetQuantity(order);
                        netted = false;
                    }
                    if (!includeLong && includeShort) {
                        quantity = order.getOrderQuantity() - profit.getUnoffsetQuantity(order);
                        netted = true;
                    }
                    // On a cache miss, whatever the engine's reference tick returns is stored for
                    // this contract.
                    PriceSnapshot tick = cache.findResult(order.getPrice());
                    if (tick == null) {
                        tick = positionGroup.getPosition().getReferenceTick();
                        cache.storeResult(order.getPrice(), tick);
                    }

                    // profitLoss converts valuation.getQuantity() into the display currency
                    // through profitValueForPosition. It is NaN when there is no valuation or no
                    // display currency, which is the case on a fresh item before any settings
                    // pass, because updateSettings runs only at the end.
                    valuation = profit.getPartialProfit(order, quantity, netted, tick);
                    if (valuation != null && monetaryValue != null) {
                        profitLoss = ContractUtil.profitValueForPosition(order, valuation.getQuantity(), monetaryValue.getCurrency());
                    } else {
                        profitLoss = Double.NaN;
                    }
                    // The engine's profit for the whole order at this tick, which becomes
                    // todayProfitLoss after conversion.
                    theoreticalPrice = profit.getPositionProfit(order, tick);

                    if (monetaryValue != null) {
                        todayProfitLoss = ContractUtil.profitValueForPosition(order, theoreticalPrice, monetaryValue.getCurrency());
                    }
                    // Exactly one P/L column gets text and the others are cleared to null. A
                    // missing display currency or a NaN currency amount shows "-". Option and
                    // stock values are recomputed only in their own branch.
                    if (hasFuturesPosition()) {
                        setText(OrderColumn.OPTIONS_PROFIT_LOSS, (monetaryValue == null || Double.isNaN(monetaryValue.getAmount())? "-": monetaryValue.format(profitLoss)));
                        setText(OrderColumn.FUTURES_PROFIT_LOSS, null);
                        optionValue = calculateOptionValue();
                        setText(OrderColumn.OPTION_VALUE, (monetaryValue == null || Double.isNaN(monetaryValue.getAmount())? "-": monetaryValue.format(optionValue)));
                    } else if (hasStocksPosition()){
                    	setText(OrderColumn.STOCKS_PROFIT_LOSS, (monetaryValue == null || Double.isNaN(monetaryValue.getAmount())? "-": monetaryValue.format(profitLoss)));
                        setText(OrderColumn.FUTURES_PROFIT_LOSS, null);
                        stocksValue = calculateStocksValue();
                        setText(OrderColumn.STOCKS_VALUE, (monetaryValue == null || Double.isNaN(monetaryValue.getAmount())? "-": monetaryValue.format(stocksValue)));
                    } else {
                        setText(OrderColumn.OPTIONS_PROFIT_LOSS, null);
                        setText(OrderColumn.STOCKS_PROFIT_LOSS, null);
                        setText(OrderColumn.FUTURES_PROFIT_LOSS, (monetaryValue == null || Double.isNaN(monetaryValue.getAmount())? "-": monetaryValue.format(profitLoss)));
                        setText(OrderColumn.OPTION_VALUE, null);
                        setText(OrderColumn.STOCKS_VALUE, null);
                    }
                    setText(OrderColumn.TODAY_PROFIT_LOSS, (monetaryValue == null || Double.isNaN(monetaryValue.getAmount())? "-": monetaryValue.format(todayProfitLoss)));

                    // Fallback chain example: if the last price is NaN and the settlement is
                    // 101.5, lastTick becomes 101.5 while midPrice stays NaN. Settlement falls
                    // back to the plain price.
                    if (tick != null) {
                        midPrice = tick.last;
                        lastTick = midPrice;
                        if (Double.isNaN(lastTick)) {
                            lastTick = tick.settlePrice;
                            if (Double.isNaN(lastTick)) {
                                lastTick = tick.price;
                            }
                        }
                        settlement = tick.settlePrice;
                        if (Double.isNaN(settlement)) {
                            settlement = tick.price;
                        }
                    }
                }
            }

            OrderFieldFormatter formatter = ContractTimeZone.getInstance();
            // Contract, account and session cells are written once per binding, because
            // updatePosition re-arms this flag.
            if (needsInitialUpdate) {
                needsInitialUpdate = false;
                if (contract != null) {
                    setText(OrderColumn.CONTRACT, contract.getName());
                    setText(OrderColumn.CONTRACT_DESCRIPTION, ContractFactory.describe(contract));
                    setText(OrderColumn.CONTRACT_MONTH, ContractFactory.describeExpiry(contract));
                    setText(OrderColumn.QUOTED_INSTRUMENT, QuoteFormatter.quoteText(contract));
                    setText(OrderColumn.SHORT_INSTRUMENT, InstrumentNames.shortName(contract));
                    // exchange
                    setText(OrderColumn.PRODUCT, OrderFieldFormatter.formatOrderField(positionGroup, order, OrderColumn.PRODUCT, false, false));
                    setText(OrderColumn.EXCHANGE, OrderFieldFormatter.formatOrderField(positionGroup, order, OrderColumn.EXCHANGE, false, false));
                    setText(OrderColumn.CURRENCY, OrderFieldFormatter.formatOrderField(positionGroup, order, OrderColumn.CURRENCY, false, false));
                } else {
                    // When the contract is unresolvable, both contract cells show the localized
                    // unsupported-contract message with the order's venue as its parameter.
                    HashMap<String, Object> parameterMap = new HashMap<String, Object>(1);
                    parameterMap.put("contract", order.getVenue());
                    String unsupportedMessage = Messages.getMessage("OrderEntry", "unsuported_contract_param", parameterMap);

                    setText(OrderColumn.CONTRACT, unsupportedMessage);
                    setText(OrderColumn.CONTRACT_DESCRIPTION, unsupportedMessage);
                }


                AccountDescription account = order.getAccount();
                // A missing account leaves the account number, name and sales code cells empty
                // instead of null.
                setText(OrderColumn.ACCOUNT_NR, account != null? account.getId(): "");
                setText(OrderColumn.ACCOUNT_NAME, account != null? account.getName(): "");
                setText(OrderColumn.ORDER_NR, order.getAccountName());
                setText(OrderColumn.SALES_CODE, account != null? account.getSalesCode(): "");
                setText(OrderColumn.SESSION, (order.getStatus() == null)? null: OrderTextFormatter.describeAny(order.getStatus()));
                setText(OrderColumn.ENTERED_BY, order.getOrderTag());
            }

            // The time zone suffix is used only when the setting is on and the contract yields a
            // non-empty zone id. A null or empty id turns it off for this pass.
            boolean showTimezone = editor.getBooleanSetting("Show Timezone for time fields");
            String timeZone = null;
            if (showTimezone){
            	timeZone = ContractTimeZone.timeZoneIdFor(order.getPrice());
            	if (timeZone == null || (timeZone != null && timeZone.length() == 0)){
            		showTimezone = false;
            	}
            }
            // Fills can replace the formatter's date text with a full date-time when the matching
            // setting is on. Open orders always use the formatter text.
            if (order instanceof FilledOrder){
                FilledOrder fOrder = (FilledOrder)order;
                String orderDate = formatter.formatOrderField(positionGroup, order, OrderColumn.ORDER_DATE);
                if (editor.getBooleanSetting("Show date for current day order")){
                    // Order date
                    DateTime orderDate2 = OrderFieldFormatter.toDateTime(fOrder.getInstrumentRef());
                    orderDate = DateFormatPool.getInstance().formatDateTime(orderDate2);
                }
                // The suffix is added only to non-empty text; for example, "10:15:00" becomes
                // "10:15:00", a space, and the zone id.
                if (showTimezone && orderDate != null && orderDate.length() > 0){
                	setText(OrderColumn.ORDER_DATE, orderDate + " " + timeZone);
                } else {
                	setText(OrderColumn.ORDER_DATE, orderDate);
                }
                // The TIME column always mirrors FILL_DATE, with or without the suffix.
                String fillDate = formatter.formatOrderField(positionGroup, order, OrderColumn.FILL_DATE);
                if (editor.getBooleanSetting("Show fill date")){
                    //  Fill Date
                    DateTime orderDate2 = OrderFieldFormatter.toDateTime(fOrder.getTimestamp());
                    fillDate = DateFormatPool.getInstance().formatDateTime(orderDate2);
                }
                if (showTimezone && fillDate != null && fillDate.length() > 0){
                	setText(OrderColumn.FILL_DATE, fillDate + " " + timeZone);
                	setText(OrderColumn.TIME, fillDate + " " + timeZone);
                } else {
                	setText(OrderColumn.FILL_DATE, fillDate);
                	setText(OrderColumn.TIME, fillDate);
                }

                // Newlines in the getOrderId2 text are replaced by spaces before it is shown, and
                // null passes through as null.
                String vendor = fOrder.getOrderId2();
                if (vendor != null) {
                    vendor = vendor.replaceAll("\n", " ");
                }
                setText(OrderColumn.SPECIAL_INSTRUCTIONS, vendor);
                setText(OrderColumn.GIVEUP_ACCOUNT, fOrder.getGiveupAccount());
                setText(OrderColumn.GIVEUP_FIRM, formatter.formatOrderField(positionGroup, fOrder, OrderColumn.GIVEUP_FIRM));
                setText(OrderColumn.CONTRA_FIRM, formatter.formatOrderField(positionGroup, fOrder, OrderColumn.CONTRA_FIRM));
                setText(OrderColumn.CONTRA_ACCOUNT, formatter.formatOrderField(positionGroup, fOrder, OrderColumn.CONTRA_ACCOUNT));
                setText(OrderColumn.CONTRACT_NR, formatter.formatOrderField(positionGroup, fOrder, OrderColumn.CONTRACT_NR));
                setText(OrderColumn.ORDER_SOURCE, formatter.formatOrderField(positionGroup, fOrder, OrderColumn.ORDER_SOURCE));
            } else {
                String orderDate = formatter.formatOrderField(positionGroup, order, OrderColumn.ORDER_DATE);
              	if (showTimezone && orderDate != null && orderDate.length() > 0){
            		setText(OrderColumn.ORDER_DATE, orderDate + " " + timeZone);
            	} else {
            		setText(OrderColumn.ORDER_DATE, orderDate);
            	}
              	String fillDate = formatter.formatOrderField(positionGroup, order, OrderColumn.FILL_DATE);
                if (showTimezone && fillDate != null && fillDate.length() > 0){
            		setText(OrderColumn.FILL_DATE, fillDate + " " + timeZone);
            		setText(OrderColumn.TIME, fillDate + " " + timeZone);
               	} else {
               		setText(OrderColumn.FILL_DATE, fillDate);
                	setText(OrderColumn.TIME, fillDate);
                }
            }

            // Unlike the one-off cells, these columns are reformatted on every FIELDS update from
            // the current group and order.
            setText(OrderColumn.POSITION, formatter.formatOrderField(positionGroup, order, OrderColumn.POSITION));
            setText(OrderColumn.PRICE, formatter.formatOrderField(positionGroup, order, OrderColumn.PRICE));
            setText(OrderColumn.FILLED_PRICE, formatter.formatOrderField(positionGroup, order, OrderColumn.FILLED_PRICE));
            setText(OrderColumn.STRIKE, formatter.formatOrderField(positionGroup, order, OrderColumn.STRIKE));
            setText(OrderColumn.CHAIN, formatter.formatOrderField(positionGroup, order, OrderColumn.CHAIN));
            setText(OrderColumn.PUT_CALL, formatter.formatOrderField(positionGroup, order, OrderColumn.PUT_CALL));

            setText(OrderColumn.STATUS, formatter.formatOrderField(positionGroup, order, OrderColumn.STATUS));
            setText(OrderColumn.REPORT_FILL, formatter.formatOrderField(positionGroup, order, OrderColumn.REPORT_FILL));
            setText(OrderColumn.EXCHANGE_ORDER_ID, formatter.formatOrderField(positionGroup, order, OrderColumn.EXCHANGE_ORDER_ID));

            setText(OrderColumn.SIDE, formatter.formatOrderField(positionGroup, order, OrderColumn.SIDE));
            setText(OrderColumn.LAST_TICK, formatter.formatOrderField(positionGroup, order, OrderColumn.LAST_TICK, true));
            setText(OrderColumn.SETTLEMENT, formatter.formatOrderField(positionGroup, order, OrderColumn.SETTLEMENT, false));
            setText(OrderColumn.EXPIRATION_DATE, formatter.formatOrderField(positionGroup, order, OrderColumn.EXPIRATION_DATE));
            setText(OrderColumn.MID_MARKET_MARK, formatter.formatOrderField(positionGroup, order, OrderColumn.MID_MARKET_MARK));

            setText(OrderColumn.CARE_ID, formatter.formatOrderField(positionGroup, order, OrderColumn.CARE_ID));


            // Both tooltips read price and midPrice, so they must run after the tick block above
            // has refreshed those fields.
            updatePriceTooltip();
            updateLastTickTooltip();

            setText(OrderColumn.INITIAL_ORDER_PRICE, formatter.formatOrderField(positionGroup, order, OrderColumn.INITIAL_ORDER_PRICE));
            setText(OrderColumn.SECONDARY_ORDER_NR, formatter.formatOrderField(positionGroup, order, OrderColumn.SECONDARY_ORDER_NR));
            setText(OrderColumn.LIFETIME, formatter.formatOrderField(positionGroup, order, OrderColumn.LIFETIME));
            setText(OrderColumn.GOOD_TILL_DATE, formatter.formatOrderField(positionGroup, order, OrderColumn.GOOD_TILL_DATE));
            setText(OrderColumn.ORDER_LIST_ID, formatter.formatOrderField(positionGroup, order, OrderColumn.ORDER_LIST_ID));
            setText(OrderColumn.ORDER_CHAIN_ID, formatter.formatOrderField(positionGroup, order, OrderColumn.ORDER_CHAIN_ID));

            // The exercised quantity is appended in parentheses; for example, a formatted 10 with
            // 2 exercised reads "10(2)". A null formatter result becomes empty, giving "(2)".
            if (order.hasExercisedQuantity()){
                String qty = formatter.formatOrderField(positionGroup, order, OrderColumn.QUANTITY);
                if (qty == null) qty = "";

                setText(OrderColumn.QUANTITY, qty+ "("+order.getExercisedQuantity()+")");

                qty = formatter.formatOrderField(positionGroup, order, OrderColumn.FILLED_QTY);
                if (qty == null) qty = "";

                setText(OrderColumn.FILLED_QTY, qty+ "("+order.getExercisedQuantity()+")");

            } else {
            	// Without exercised quantity, both columns show the inclusion-adjusted quantity,
            	// not the raw order quantity.
            	setText(OrderColumn.QUANTITY, OrderEntryUtilities.formatQty(getContract(), quantity));
            	setText(OrderColumn.FILLED_QTY, OrderEntryUtilities.formatQty(getContract(), quantity));
            }
            updateOutrightQty();
            updateSpreadQty();
            updateTotalQty();

            // Runs after the exercised text and replaces QUANTITY with the adjusted quantity, a
            // slash and the total. The total is getLastQuantity times getQuantityMultiplier; for
            // example, quantity 4, last quantity 3 and multiplier 2 give 4 and 6 joined by a
            // slash.
            if (editor.getBooleanSetting("Show Filled/Total Quantity") && order instanceof FilledOrder){
                FilledOrder fOrd = (FilledOrder)order;
                int total = fOrd.getLastQuantity() * fOrd.getQuantityMultiplier();
                String qty = OrderEntryUtilities.formatQty(fOrd.getPrice(), quantity);
                String totalQty = OrderEntryUtilities.formatQty(fOrd.getPrice(), total);
                setText(OrderColumn.QUANTITY, qty+"/"+totalQty );
            }
            // The row name follows the ORDER_NR text, and is null when that cell has no text.
            name = getText(OrderColumn.ORDER_NR)==null?null:getText(OrderColumn.ORDER_NR).toString();

            // The order type is written only for fills, since open orders never set orderType.
            if ((order instanceof FilledOrder) && orderType != null) {
                setText(OrderColumn.ORDER_TYPE, OrderTextFormatter.describeOrderType(orderType));
            }
        } catch (Exception ex) {
             ErrorReporter.report(ex, this.getClass());
       }

        // Released after the try block, so the old valuation is freed even when formatting failed.
        if (oldValuation != null) {
            oldValuation.release();
        }

        // Runs last, so the money cells above were formatted with the monetaryValue from the
        // previous settings pass.
        updateSettings();
    }

    /**
     * Updates the deviations representation for this position
     */
    private void updateDeviations(){
        // Returns early when the item is disabled, deviations are off or the order has no
        // contract. In those cases no promotion happens and the cells keep their text.
        try {
            if (!isEnabled()){
                return;
            }
            if (!deviationsEnabled){
                return;
            }
            if (order.getPrice() == null){
                return;
            }
            DeviationResult result = null;
            // Promotion step: copies the lower slot filled by updateDerivation into the upper slot
            // read by the getters and tooltips. A DEVIATIONS update that arrives before any
            // derivation finds nothing and returns.
            if (derivationState != null) {
                derivationState.upperBuckets = derivationState.lowerBuckets;
                derivationState.upperBounds = derivationState.lowerBounds;
                result = derivationState.upperBounds;
            }
            if (result == null) {
                return;
            }
            // Stored for getDefaultValue before the cells are written, so sorting by that value
            // follows the promoted result.
            deviation = result.pnl;
            updateDeviationsTooltip();
            DisplayMode2 mode = getEditor().getDeviationContent();
            TickOffset[] allTicks = getInstruments();
            // One cell per tick offset built with the parameters. Offsets without a matching
            // column are skipped, and a mode not handled below writes null text.
            for (int i = 0; i < allTicks.length; i++) {
                TickOffset tick = allTicks[i];
                OrderColumn field = OrderColumn.fromDeviation(tick);
                if (field != null) {
                    String text = null;
                    if (mode == DisplayMode2.PROFIT_LOSS) {
                        // convert
                        double value = Double.NaN;
                        if (result.isValid()) {
                            value = convertToPositionCurrency(result.getValue(tick));
                        }
                        // "n/a" when the result is invalid, the converted value is NaN or there is
                        // no display currency.
                        text = (Double.isNaN(value) || monetaryValue == null)? "n/a": monetaryValue.format(value);
                    } else if (mode == DisplayMode2.TICKS) {
                        // TICKS mode shows the raw count as a decimal integer, and "n/a" when the
                        // result is invalid.
                        text = result.isValid()? "" + result.getCount(tick): "n/a";
                    } else if (mode == DisplayMode2.PRICE) {
                        // PRICE mode formats the adjustment with the contract field's price
                        // format.
                        text = result.isValid()? PriceConverter.formatPrice(contract, result.getAdjustment(tick)): "n/a";
                    } else if (mode == DisplayMode2.DELTA) {
                        // DELTA mode uses formatNumber, so a NaN scaled adjustment shows "N/A"
                        // even for a valid result.
                        text = result.isValid()? formatNumber(result.getScaledAdjustment(tick)): "n/a";
                    }

                    setText(field, text);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - represent the deviations for: "+order.toString());
        }
    }

    /**
     * Does nothing unless hasDeviations is true, and then asks the tracker for a refresh.
     */
    public void refreshDeviations(){
        if (!hasDeviations()){
            return;
        }
        if (deviationTracker != null) {
            deviationTracker.requestRefresh();
        }
    }


    /**
     * Computes into the lower slot only, so the shown values change when DEVIATIONS is next
     * applied. The listener's onOpen fires only when the cache returns a different object than
     * last time, so getting back the same instance raises no event.
     */
    void updateDerivation() {
        if (!deviationsEnabled) {
            return;
        }
        if (derivationState == null) {
            // first time
            derivationState = new OrderPair(this);
        }
        try {
            DeviationResult prevResult = derivationState.lowerBounds;

            // The key uses the order's contract, order quantity and side, with getQuantity() as
            // the reference price, not the possibly replaced contract field.
            derivationState.lowerBuckets = buildDerivationParams(order.getPrice(), order.getOrderQuantity(),
                    order.getSide(), order.getQuantity());
            derivationState.lowerBounds = computeDeviations(derivationState.lowerBuckets);

            if(derivationState.lowerBounds == prevResult){
                return;
            }
            if(listener != null){
                listener.onOpen(this);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "OPM: update derivation field");
        }
    }

    /**
     * Looks the key up in the shared DeviationCache. A failure is reported and yields null, which
     * updateDerivation then compares with the previous result like any other value.
     */
    private DeviationResult computeDeviations(OrderBucket params) {
        DeviationResult result = null;
        try {
            DeviationCache deviationCache = DeviationCache.getInstance();
            result = deviationCache.getDeviations(params.model);
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "OPM - compute the deviations on specified parameters set");
        }

        return result;
    }

    /**
     * Reads the monitor settings into a DeviationKey2 and the list of tick offsets to display.
     * Each property is cast directly, so a missing property or a wrong type throws, and
     * updateDerivation reports it.
     */
    private OrderBucket buildDerivationParams(Contract contract, int qty, Side side, double referencePrice) {
        PropertyContainer pc = editor.getSettings();

        boolean defaultRateOfInterest = (Boolean)pc.getProperty("Default rate of interest").getValue();
        double rate = (Double)pc.getProperty("Rate of interest").getValue();
        // The default-rate setting replaces the configured rate with NaN in the key.
        if (defaultRateOfInterest){
            rate = Double.NaN;
        }

        TrendDirection trend = TrendDirection.UNCHANGED;
        String volatility = (String)pc.getProperty("Volatility modifier").getValue();
        // Modifier option index 0 means UP, index 2 means DOWN, and any other value means
        // UNCHANGED.
        if (OrdersAndPositionsMonitorSettings.volatilityModifierOptions.get(0).equals(volatility)){
            trend = TrendDirection.UP;
        } else if (OrdersAndPositionsMonitorSettings.volatilityModifierOptions.get(2).equals(volatility)){
            trend = TrendDirection.DOWN;
        }

        DeviationMode type = DeviationMode.ABSOLUTE;
        String incrementType = (String)pc.getProperty("Volatility increment type").getValue();
        // Increment option index 1 selects PERCENT, and any other value keeps ABSOLUTE.
        if (OrdersAndPositionsMonitorSettings.volatilityIncrementOptions.get(1).equals(incrementType)){
            type = DeviationMode.PERCENT;
        }
        double incrementValue = (Double)pc.getProperty("Volatility increment value").getValue();
        // An UNCHANGED trend forces a zero absolute increment, so keys with that trend match
        // regardless of the increment settings.
        if (trend == TrendDirection.UNCHANGED){
            incrementValue = 0;
            type = DeviationMode.ABSOLUTE;
        }
        Money currency = contract.getCurrency();
        // TAS contracts take the currency of their underlying
        if (ContractFactory.getInstance().isTasContract(contract)){
            currency = ContractUtil.getUnderlying(contract);
        }
        if (currency != null){
            // The key's currency is converted to USD, using order.getContract() for the
            // conversion. A null currency stays null.
            currency = CurrencyConverter.getInstance().convert(order.getContract(), currency, CurrencyCode.USD);
        }

        int count = getEditor().getDeviationsCount();

        OrderBucket params = new OrderBucket(this);

        params.model = new DeviationKey2(contract, qty, side, referencePrice, currency,
                defaultRateOfInterest, rate, trend, type, incrementValue, count);
        // The displayed offsets come from the same count stored in the key, so cells and result
        // cover the same range.
        params.cells = TickOffset.valuesForRange(count);

        return params;
    }

    /**
     * Only for OptionContract, tested on the contract field. An existing builder is cast to
     * MonetaryTooltip, and a different type would throw; the catch reports that.
     */
    private void updatePriceTooltip() {
        try {
            if (!(contract instanceof OptionContract)){
                return;
            }

            TooltipSource source = getTooltipBuilder(OrderColumn.PRICE);
            if (source == null) {
                MonetaryTooltip builder = new MonetaryTooltip(monetaryValue, price);
                setTooltipBuilder(builder, OrderColumn.PRICE);
            } else {
                ((MonetaryTooltip) source).update(monetaryValue, price);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - position item - update monetary value tooltip");
        }
    }

    /**
     * Same pattern as the price tooltip, built from the display currency and midPrice instead of
     * price.
     */
    private void updateLastTickTooltip() {
        try {
            if (!(contract instanceof OptionContract)){
                return;
            }

            TooltipSource source = getTooltipBuilder(OrderColumn.LAST_TICK);
            if (source == null) {
                MonetaryTooltip builder = new MonetaryTooltip(monetaryValue, midPrice);
                setTooltipBuilder(builder, OrderColumn.LAST_TICK);
            } else {
                ((MonetaryTooltip) source).update(monetaryValue, midPrice);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - position item - update monetary value tooltip");
        }
    }

    /**
     * Shows the promoted upper result on the contract column. A missing builder or one of another
     * type is replaced with a new ModelTooltip.
     */
    private void updateDeviationsTooltip(){

        if (derivationState == null){
            return;
        }
        try {
            DeviationResult curr = derivationState.upperBounds;

            TooltipSource source = getTooltipBuilder(OrderColumn.CONTRACT);
            if (source != null && (source instanceof ModelTooltip)) {
                ModelTooltip builder = (ModelTooltip)source;
                builder.setModel(curr);
            } else {
                ModelTooltip builder = new ModelTooltip(curr);
                setTooltipBuilder(builder, OrderColumn.CONTRACT);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - position item - update deviations tooltip");
        }
    }

    /**
     * Lighter refresh that reuses the quantity and netted values from the last FIELDS update and
     * leaves inclusion and most cells alone. If the tick is null, the price fields keep their
     * earlier values, while P/L is still recomputed.
     */
    private void updateLastTick() {
        if (positionGroup != null && positionGroup.getPosition() != null) {
            AggregatedPosition oldValuation = valuation;
            PriceSnapshot tick = cache.findResult(order.getPrice());
            if (tick == null) {
                tick = positionGroup.getPosition().getReferenceTick();
                cache.storeResult(order.getPrice(), tick);
            }

            if (tick != null) {
                midPrice = tick.last;
                lastTick = midPrice;
                if (Double.isNaN(lastTick)) {
                    lastTick = tick.settlePrice;
                    if (Double.isNaN(lastTick)) {
                        lastTick = tick.price;
                    }
                }
                settlement = tick.settlePrice;
                if (Double.isNaN(settlement)) {
                    settlement = tick.price;
                }
            }
            // also update profit/loss
            valuation = positionGroup.getPosition().getPartialProfit(order, quantity, netted, tick);
            if (valuation != null && monetaryValue != null) {
            	profitLoss = ContractUtil.profitValueForPosition(order, valuation.getQuantity(), monetaryValue.getCurrency());
            } else {
            	profitLoss = Double.NaN;
            }
            theoreticalPrice = positionGroup.getPosition().getPositionProfit(order, tick);
            if (monetaryValue != null) {
            	todayProfitLoss = ContractUtil.profitValueForPosition(order, theoreticalPrice, monetaryValue.getCurrency());
            } else {
            	todayProfitLoss = Double.NaN;
            }
            OrderFieldFormatter formatter = ContractTimeZone.getInstance();

            setText(OrderColumn.LAST_TICK, formatter.formatOrderField(positionGroup, order, OrderColumn.LAST_TICK, true));
            setText(OrderColumn.SETTLEMENT, formatter.formatOrderField(positionGroup, order, OrderColumn.SETTLEMENT, false));
            updateLastTickTooltip();


            if (hasFuturesPosition()) {
                setText(OrderColumn.OPTIONS_PROFIT_LOSS, (monetaryValue == null || Double.isNaN(monetaryValue.getAmount())? "-": monetaryValue.format(profitLoss)));
                setText(OrderColumn.FUTURES_PROFIT_LOSS, null);
                optionValue = calculateOptionValue();
                setText(OrderColumn.OPTION_VALUE, (monetaryValue == null || Double.isNaN(monetaryValue.getAmount())? "-": monetaryValue.format(optionValue)));
            } else if (hasStocksPosition()){
            	setText(OrderColumn.STOCKS_PROFIT_LOSS, (monetaryValue == null || Double.isNaN(monetaryValue.getAmount())? "-": monetaryValue.format(profitLoss)));
                setText(OrderColumn.FUTURES_PROFIT_LOSS, null);
                stocksValue = calculateStocksValue();
                setText(OrderColumn.STOCKS_VALUE, (monetaryValue == null || Double.isNaN(monetaryValue.getAmount())? "-": monetaryValue.format(stocksValue)));
            } else {
                setText(OrderColumn.OPTIONS_PROFIT_LOSS, null);
                setText(OrderColumn.STOCKS_PROFIT_LOSS, null);
                setText(OrderColumn.FUTURES_PROFIT_LOSS, (monetaryValue == null || Double.isNaN(monetaryValue.getAmount())? "-": monetaryValue.format(profitLoss)));
                setText(OrderColumn.OPTION_VALUE, null);
                setText(OrderColumn.STOCKS_VALUE, null);
            }
            setText(OrderColumn.TODAY_PROFIT_LOSS, (monetaryValue == null || Double.isNaN(monetaryValue.getAmount())? "-": monetaryValue.format(todayProfitLoss)));

            // Release happens only inside the group check, after the replacement valuation has
            // been stored.
            if (oldValuation != null) {
                oldValuation.release();
            }
        }
    }

    /**
     * Calculates the option value in the settings specified currency
     *
     * @return The option value, NaN if error
     */
    private double calculateOptionValue() {
        // Only the exact setting text "Use Fair Value" selects the theoretical branch. A null
        // setting throws, and the catch turns that into NaN.
        try {
            boolean currentDay = true;

            // Get the calculation currently selected through the setting
            OrderEntrySettings oeSettings = OrderEntrySettings.getInstance();
            String calculationSetting = (String)oeSettings.getValue("For the Option Value Calculation");
            if (calculationSetting.equals("Use Fair Value")) {
                currentDay = false;
            }

            // Get the side to check for long/short, -1 means a short side
            int side = 1;
            if (order.getSide() == Side.SELL) {
                side = -1;
            }

            if (currentDay) {
                // Get the quote model
                QuoteModel model = OrderEntryAPI.getInstance().findMarketData(order.getPrice(), useFairValue);
                if (model == null) {
                    return Double.NaN;
                }

                // Get the quote
                Money quote = QuotePrices.getQuoteAmount(model);
                if (quote == null) {
                    return Double.NaN;
                }

                // Quote amount times order quantity times side sign; for example, 2.5 for a sell
                // of 4 gives -10.
                quote.setAmount(quote.getAmount() * order.getOrderQuantity() * side);
                return quote.getAmount();
            } else {
                // Get the quote currency
                Money currency = order.getPrice().getCurrency();

                // Get the current theoretical price
                TheoreticalComputer computer = ComputerCache.getInstance().getComputer(order.getPrice());
                if (computer == null) {
                    return Double.NaN;
                }

                // Theoretical value times the currency amount times quantity times sign; for
                // example, 1.2, 50, 3 and a buy give 180.
                return computer.getTheoreticalValue() * currency.getAmount() * order.getOrderQuantity() * side;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "calculateOptionValue");
            return Double.NaN;
        }
    }

    /**
     * Calculates the stocks value in the settings specified currency
     *
     * @return The value, NaN if error
     */
    private double calculateStocksValue() {
    	
    	// Returns NaN when there is no market data or quote. Note that the sign convention here is
    	// the opposite of calculateOptionValue.
    	try {
    	
    	// -1 for a buy, 1 for a sell
        int side = -1;
        if (order.getSide() == Side.SELL) {
            side = 1;
        }

        // Get the quote model
        QuoteModel model = OrderEntryAPI.getInstance().findMarketData(order.getPrice(), useFairValue);
        if (model == null) {
            return Double.NaN;
        }

        // Get the quote
        Money quote = QuotePrices.getQuoteAmount(model);
        if (quote == null) {
            return Double.NaN;
        }

        // The result is getQuantity() times order quantity times sign; for example, 20 for a buy
        // of 5 gives -100.
        quote.setAmount(order.getQuantity() * order.getOrderQuantity() * side);

        return quote.getAmount();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "calculateStocksValue");
            return Double.NaN;
        }
    }


    /**
     * Does nothing without an editor. The "dc" setting selects the target code, and a null or
     * unknown code falls back to USD. A null contract leaves monetaryValue null, which makes money
     * cells show "-".
     */
    private void updateSettings() {
        if (editor != null) {
            metrics.setForeground(editor.getRowColor(true, this));
            metrics.setBackground(editor.getRowColor(false, this));
            Contract price = order.getPrice();
            monetaryValue = (price != null) ? price.getCurrency(): null;
            // TAS contracts take the currency of their underlying
            if (ContractFactory.getInstance().isTasContract(price)){
                monetaryValue = ContractUtil.getUnderlying(price);
            }

            String currency = editor.getStringSetting("dc");
            CurrencyCode defaultCode = CurrencyCode.USD;
            if (currency != null) {
                defaultCode = CurrencyCode.findByCode(currency);
            }
            if (defaultCode == null) {
                defaultCode = CurrencyCode.USD;
            }
            if (monetaryValue != null) {
                monetaryValue = CurrencyConverter.getInstance().convert(order.getContract(), monetaryValue, defaultCode);
            }

        }
    }

    /**
     * Takes effect only on the next FIELDS update, which reapplies the quantity and netted rules.
     */
    public void setInclusion(boolean bLong, boolean bShort) {
        includeLong = bLong;
        includeShort = bShort;
    }

    /**
     * Leaf items accept no children, so any attempt to add or change one fails immediately.
     */
    @Override
    public void onPositionAdded(TreeNode2 child) {
        throw new IllegalStateException("Can't append a leaf to a leaf");
    }

    @Override
    public void onPositionChanged(TreeNode2 node) {
        throw new IllegalStateException("Can't remove a leaf to a leaf");
    }

    /**
     * Matches first through the superclass, then through equal non-null orders. Two items with
     * null orders are never equal unless the superclass says so.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof PositionItem) {
            PositionItem item = (PositionItem)obj;
            return this.order != null && item.order != null? this.order.equals(item.order): false;
        }
        return false;
    }

    /**
     * Returns 0 for a null order and the order's hash otherwise, consistent with equality going
     * through the order.
     */
    @Override
    public int hashCode() {
        return order == null? 0: order.hashCode();
    }

    /**
     * Only resets the tracker's throttle, and does nothing for items without deviations.
     */
    public void releaseDeviations(){
        if (deviationTracker != null) {
            deviationTracker.resetThrottle();
        }
    }
    /**
     * NaN gives "N/A", and anything else uses the shared four-decimal pattern.
     */
    private String formatNumber(double number){

        if (Double.isNaN(number)) {
            return "N/A";
        }
        return PRICE_FORMAT.format(number);

    }

    /**
     * update the representation for the estimated price
     */
    private void updateEstimatedPrice(){

        // Formats the value stored by setEstimationPrice. Without a contract it falls back to
        // PriceCodec's generic format. Failures are reported and the cell keeps its old text.
        try {

            Contract contract = getContract();
            String priceString = "";
            if (contract == null) {
                // No contract: use the generic '4' format
                priceString = PriceCodec.formatValue('4', estimationPrice);
            } else {
                priceString = PriceConverter.formatPrice(contract, estimationPrice);
            }

            setText(OrderColumn.ESTIMATED_PRICE, priceString);
        } catch (Throwable t){
            ErrorReporter.report(t, getClass(), "OPM - update the estimated price representation for this position");
        }
    }
    /**
     * get the estimation price
     * @return double
     */
    public double getEstimationPrice() {

        return estimationPrice;
    }
    /**
     * set this position estimation price
     * @param estimationPrice
     */
    public void setEstimationPrice(double estimationPrice) {

        // Stores the value and calls onClose. The cell changes only when an ESTIMATED_PRICE update
        // is applied.
        try {

            this.estimationPrice = estimationPrice;
            if(listener != null){
                listener.onClose(this);
            }

        } catch (Throwable t){
            ErrorReporter.report(t, getClass(), "OPM: update the estimation price");
        }
    }

    /**
     * Same formatting as the estimated price, applied to mmPrice and the MM_PRICE cell.
     */
    private void updateMmPrice(){

        try {

            Contract contract = getContract();
            String priceString = "";
            if(contract == null){
                // No contract: use the generic '4' format
                priceString = PriceCodec.formatValue('4', mmPrice);
            } else {
                priceString = PriceConverter.formatPrice(contract, mmPrice);
            }

            setText(OrderColumn.MM_PRICE, priceString);
        } catch (Throwable t){
            ErrorReporter.report(t, getClass(), "OPM - update the MM price representation for this position");
        }
    }

    /**
     * Sells are negated so formatQuantity labels them as short; for example, a sell of 5 becomes
     * -5, shown as the localized Short label and 5.
     */
    private void updateOutrightQty() {
        try {
            int qty = outrightQty;
            if (qty > 0 && getSide() == Side.SELL) {
                qty = -qty;
            }

            String quantityString = formatQuantity(qty);

            setText(OrderColumn.OUTRIGHT_QTY, quantityString);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - update the outright qty representation for this position");
        }
    }

    /**
     * Same sign rule as the outright quantity, applied to spreadQty.
     */
    private void updateSpreadQty() {
        try {
            int qty = spreadQty;
            if (qty > 0 && getSide() == Side.SELL) {
                qty = -qty;
            }

            String quantityString = formatQuantity(qty);

            setText(OrderColumn.SPREAD_QTY, quantityString);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - update the spread qty representation for this position");
        }
    }

    /**
     * Formats totalQty with its stored sign. No side flip is applied here, unlike the outright and
     * spread quantities.
     */
    private void updateTotalQty() {
        try {
			String quantityString = formatQuantity(totalQty);
			setText(OrderColumn.TOTAL_QTY, quantityString);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OPM - update the total qty representation for this position");
		}
	}

	/**
	 * Zero gives an empty string. The builder is borrowed from a pool and recycled before
	 * returning, so only the built string leaves the method. A formatting failure is reported and
	 * whatever was appended so far is returned.
	 */
	private String formatQuantity(int qty) {
        StringBuilder buffer = StringBuilderPool.borrow();
        if (qty != 0) {
            try {
                if (qty < 0) {
                    // Short
                    buffer.append(Messages.getMessage("OrderEntry", "Short"));
                    qty = -qty;
                } else {
                    // Long
                    buffer.append(Messages.getMessage("OrderEntry", "Long"));
                }

                buffer.append(" ");
                buffer.append(OrderEntryUtilities.formatQty(getContract(), qty));
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "OPM - positions item - represent computed quantity: "+qty);
            }
        }
        String result = buffer.toString();
        StringBuilderPool.recycle(buffer);
        return result;
    }

    public double getMmPrice(){

        return mmPrice;
    }
    /**
     * Stores the value and calls onUpdate. The MM_PRICE cell changes only when an MM_PRICE update
     * is applied.
     */
    public void setMmPrice(double mmPrice){

        try {
            this.mmPrice = mmPrice;
            if(listener != null){
                listener.onUpdate(this);
            }

        } catch (Throwable t){
            ErrorReporter.report(t, getClass(), "OPM: update the MM price");
        }

    }

    /**
     * Stores the value and calls onCancel. The next FIELDS update replaces it from the quantity
     * index.
     */
    public void setTotalQty(int value){

        try {
            totalQty = value;
            if(listener != null){
                listener.onCancel(this);
            }
        } catch (Throwable t){
            ErrorReporter.report(t, getClass(), "OPM: update the total qty");
        }
    }

    /**
     * Writes each margin column enabled in the editor from the given Money. The total and gross
     * total columns multiply its amount by the quantity scaled down for margins, for example 1200
     * times 3 gives 3600. After each column, the matching ancestor update is called.
     */
    @Override
    public void applyPriceFormat(Money fillPrice){

		try {

            if (getEditor().isShowOutrightMargins()) {
                setText(OrderColumn.OUTRIGHT_MARGINS, fillPrice.toString());
				updateOutrightMarginForAncestors();
            }

            if (getEditor().isShowTotalOutrightMargins()) {
                Money totalOutrightMargin = new Money(fillPrice.getCurrency());
				double unSacledQuantity = OrderEntryUtilities.scaleDownQuantityForMargins(contract, quantity);
                totalOutrightMargin.setAmount(fillPrice.getAmount() * unSacledQuantity);
                setText(OrderColumn.TOTAL_OUTRIGHT_MARGINS, totalOutrightMargin.toString());
				updateTotalOutrightMarginForAncestors();
            }

			if (getEditor().isShowGrossTotalOutrightMargins()) {
                Money totalOutrightMargin = new Money(fillPrice.getCurrency());
				double unSacledQuantity = OrderEntryUtilities.scaleDownQuantityForMargins(contract, quantity);
                totalOutrightMargin.setAmount(fillPrice.getAmount() * unSacledQuantity);
                setText(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS, totalOutrightMargin.toString());
				updateGrossTotalOutrightMarginForAncestors();
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - PositionItem: updateInitialMargin");
        }
    }

    /**
     * Converts from the contract's currency to the target code. The value is returned unchanged
     * when there is no contract, no contract currency, or the codes already match.
     */
    private double convertCurrency(double value, CurrencyCode currency) {
        Contract contract = getContract();

        if (contract != null) {
            // convert to preferred currency
            Money money = contract.getCurrency();
            if (money != null && money.getCurrency() != currency) {
                value = Currencies.convertAmount(money.getCurrency(), value, currency);
            }
        }
        return value;
    }

    /**
     * Uses the display currency's code as the target, and returns the value untouched when no
     * display currency is known yet.
     */
    private double convertToPositionCurrency(double value) {
        if (monetaryValue != null) {
            value = convertCurrency(value, monetaryValue.getCurrency());
        }
        return value;
    }
}
