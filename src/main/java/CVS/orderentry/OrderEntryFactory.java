package CVS.orderentry;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.WeightedLeg;
import CVS.order.ExecutionMode;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.AccountDescription;
import CVS.quotes.ContractValidator;
import CVS.quotes.DataSource2;
import CVS.quotes.DataType;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServerAPI;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;

/**
 * Factory implementation for order entry.
 * 
 */
public class OrderEntryFactory {

    // hide CTOR
    private OrderEntryFactory() {
    }

    /**
     * Generate an order for a contract, with quantity and order type taken from the settings for the given trigger.
     * 
     * @param account
     *            The account to execute against.
     * @param orderType
     *            The trigger (last, ask or bid) selecting the configured quantity and order type.
     * @param side
     *            1 for a buy, any other value for a sell.
     * @param contract
     *            The contract to use for placing the new order.
     * @param triggerPrice
     *            The limit price; dropped when the order type is not a limit type.
     * @return The new order ready for placing, or NULL if order entry request cannot be fulfilled.
     */
    public static MultiLegOrder buildOrder(AccountDescription account, StopTrigger orderType, int side, Contract contract, double triggerPrice) {
        // Only 1 maps to a buy; 0, -1 or any other value gives a sell.
        Side tradeSide = (side == 1 ? Side.BUY : Side.SELL);
        // Whether a strategy is split into its legs is decided per account by shouldForceSpread.
        return buildTriggerTicket(account, orderType, tradeSide, resolveContracts(contract, shouldForceSpread(account, contract)), triggerPrice);
    }

    /**
     * Generate an order for a contract, with quantity and order type taken from the settings for the given trigger.
     * 
     * @param account
     *            The account to execute against.
     * @param orderType
     *            The trigger (last, ask or bid) selecting the configured quantity and order type.
     * @param side
     *            1 for a buy, any other value for a sell.
     * @param contract
     *            The contract to use for placing the new order.
     * @param triggerPrice
     *            The limit price; dropped when the order type is not a limit type.
     * @param forceSpread
     *            Whether to replace a strategy by its resolved formula instrument, so that the legs are ordered separately.
     * @return The new order ready for placing, or NULL if order entry request cannot be fulfilled.
     */
    public static MultiLegOrder buildOrder(AccountDescription account, StopTrigger orderType, int side, Contract contract, double triggerPrice, boolean forceSpread) {
        Side tradeSide = (side == 1 ? Side.BUY : Side.SELL);
        return buildTriggerTicket(account, orderType, tradeSide, resolveContracts(contract, forceSpread), triggerPrice);
    }

    /**
     * Generate an order for a contract with the given side, quantity, prices and order type.
     * 
     * @param account
     *            The account to execute against.
     * @param side
     *            The trade side of the order.
     * @param quantity
     *            The quantity of the order, multiplied by the leg ratios.
     * @param contract
     *            The contract to use for placing the new order.
     * @param triggerPrice
     *            The price of the order.
     * @param orderType
     *            The order type for executing.
     * @param stopPrice
     *            The stop price of the order.
     * @return The new order ready for placing, or NULL if order entry request cannot be fulfilled.
     */
    public static MultiLegOrder buildOrder(AccountDescription account, Side side, int quantity, Contract contract, double triggerPrice, OrderType orderType, double stopPrice) {
        return buildTicket(account, side, quantity, resolveContracts(contract, shouldForceSpread(account, contract)), triggerPrice, orderType, stopPrice);
    }

    /**
     * Generate a day order for a contract with the given side, quantity, prices and order type.
     * 
     * @param account
     *            The account to execute against.
     * @param side
     *            The trade side of the order.
     * @param quantity
     *            The quantity of the order, multiplied by the leg ratios.
     * @param contract
     *            The contract to use for placing the new order.
     * @param triggerPrice
     *            The price of the order.
     * @param orderType
     *            The order type for executing.
     * @param stopPrice
     *            The stop price of the order.
     * @return The new order ready for placing, or NULL if order entry request cannot be fulfilled.
     */
    public static MultiLegOrder buildDayOrder(AccountDescription account, Side side, int quantity, Contract contract, double triggerPrice, OrderType orderType, double stopPrice) {
        MultiLegOrder ticket = buildTicket(account, side, quantity, resolveContracts(contract, shouldForceSpread(account, contract)), triggerPrice, orderType, stopPrice);
        if (ticket != null) {
            // The time in force is set only when a ticket was built; a null result is passed
            // through.
            ticket.setTimeInForce(TimeInForce.DAY);
        }

        return ticket;
    }

    /**
     * Generate an order for a contract with the given side, quantity, prices and order type.
     * 
     * @param account
     *            The account to execute against.
     * @param side
     *            The trade side of the order.
     * @param quantity
     *            The quantity of the order, multiplied by the leg ratios.
     * @param contract
     *            The contract to use for placing the new order.
     * @param triggerPrice
     *            The price of the order.
     * @param orderType
     *            The order type for executing.
     * @param stopPrice
     *            The stop price of the order.
     * @param forceSpread
     *            Whether to replace a strategy by its resolved formula instrument, so that the legs are ordered separately.
     * @return The new order ready for placing, or NULL if order entry request cannot be fulfilled.
     */
    public static MultiLegOrder buildOrder(AccountDescription account, Side side, int quantity, Contract contract, double triggerPrice, OrderType orderType, double stopPrice,
            boolean forceSpread) {
        return buildTicket(account, side, quantity, resolveContracts(contract, forceSpread), triggerPrice, orderType, stopPrice);
    }

    /**
     * Build an order for a contract with the configured quantity; the order type and stop price follow the settings for the trigger and side.
     * 
     * @param account
     *            The account to execute against.
     * @param orderType
     *            The trigger used to look up quantity, order type and adjustment.
     * @param side
     *            The trade side of the order.
     * @param contract
     *            The contract to use for placing the new order.
     * @param triggerPrice
     *            The limit price; dropped when the order type is not a limit type.
     * @return The new order ready for placing, or NULL if order entry request cannot be fulfilled.
     */
    public static MultiLegOrder buildOrder(AccountDescription account, StopTrigger orderType, Side side, Contract contract, double triggerPrice) {
        return buildQuantityTicket(account, orderType, side, resolveContracts(contract, shouldForceSpread(account, contract)), triggerPrice);
    }

    /**
     * Build an order for a contract with the given quantity; the order type and stop price follow the settings for the trigger and side.
     * 
     * @param account
     *            The account to execute against.
     * @param orderType
     *            The trigger used to look up order type and adjustment.
     * @param side
     *            The trade side of the order.
     * @param quantity
     *            The quantity of the order.
     * @param contract
     *            The contract to use for placing the new order.
     * @param triggerPrice
     *            The limit price; dropped when the order type is not a limit type.
     * @return The new order ready for placing, or NULL if order entry request cannot be fulfilled.
     */
    public static MultiLegOrder buildOrder(AccountDescription account, StopTrigger orderType, Side side, int quantity, Contract contract, double triggerPrice) {
        return buildSizedTicket(account, orderType, side, quantity, resolveContracts(contract, shouldForceSpread(account, contract)), triggerPrice);
    }

    /**
     * Build a limit, stop or market order for a contract with the configured quantity, depending on the position of the trigger relative to the market.
     * 
     * @param account
     *            The account to execute against.
     * @param orderType
     *            The position of the order relative to the market.
     * @param side
     *            The trade side of the order.
     * @param contract
     *            The contract to use for placing the new order.
     * @param triggerPrice
     *            The limit or stop price; dropped when the order type is not a limit type.
     * @return The new order ready for placing, or NULL if order entry request cannot be fulfilled.
     */
    public static MultiLegOrder buildLimitOrder(AccountDescription account, StopTrigger orderType, Side side, Contract contract, double triggerPrice) {
        return buildLimitStopOrder(account, orderType, side, resolveContracts(contract, shouldForceSpread(account, contract)), triggerPrice);
    }

    /**
     * Build a limit, stop or market order for a contract with the given quantity, depending on the position of the trigger relative to the market.
     * 
     * @param account
     *            The account to execute against.
     * @param orderType
     *            The position of the order relative to the market.
     * @param side
     *            The trade side of the order.
     * @param quantity
     *            The quantity of the order.
     * @param contract
     *            The contract to use for placing the new order.
     * @param triggerPrice
     *            The limit or stop price; dropped when the order type is not a limit type.
     * @return The new order ready for placing, or NULL if order entry request cannot be fulfilled.
     */
    public static MultiLegOrder buildLimitOrder(AccountDescription account, StopTrigger orderType, Side side, int quantity, Contract contract, double triggerPrice) {
        return buildLimitStopTicket(account, orderType, side, quantity, resolveContracts(contract, shouldForceSpread(account, contract)), triggerPrice);
    }

    /**
     * The building implementation for creating an order with one leg per contract quantity in the list.
     * 
     * @param account
     *            The account to execute against.
     * @param side
     *            The trade side of the order.
     * @param quantity
     *            The quantity of the order, multiplied by the leg ratios.
     * @param contractList
     *            The list of ContractQuantity instances, one per leg.
     * @param triggerPrice
     *            The price of the order.
     * @param orderType
     *            The order type for executing.
     * @param stopPrice
     *            The stop price of the order.
     * @return The new order ready for placing, or NULL if order entry request cannot be fulfilled.
     */
    private static MultiLegOrder buildTicket(AccountDescription account, Side side, int quantity, ObjectListView contractList, double triggerPrice, OrderType orderType, double stopPrice) {
        // An empty list comes from a null contract or a failed resolveContracts; no ticket is
        // built then.
        if (contractList == null || contractList.size() == 0) {
            return null;
        }

        MultiLegOrder ticket = new MultiLegOrder();
        // One leg per ContractQuantity, indexed in list order.
        ticket.setLegCount(contractList.size());
        ticket.setCurrentLeg(0);
        ContractFactory contractProvider = ContractFactory.getInstance();

        for (int index = 0; index < contractList.size(); index++) {
            ContractQuantity contractQuantity = (ContractQuantity) contractList.get(index);
            Contract contract = contractQuantity.getContract();
            // Falls back to the unresolved contract when resolveFully returns null.
            Contract resolvedContract = contractProvider.resolveFully(contract);
            if (resolvedContract != null) {
                contract = resolvedContract;
            }

            if (contract instanceof ContractDetails) {
                ticket.setLegSecurity(index, contract);
            } else {
                ticket.setLegSecurity(index, contract);
            }

            double lqfactor = contractQuantity.getMultiplier();

            // choose actual orientation based on quantity multiplier and side
            // ensure that non-negative order quantity is always posted
            if (side == Side.SELL) {
                lqfactor = lqfactor * -1.;
            }

            // Double.compare ranks -0.0 below 0.0. A sell with multiplier 0 gives -0.0 and a SELL
            // leg, while a buy with 0 gives a BUY leg. A NaN multiplier compares above 0 and gives
            // BUY.
            if (Double.compare(lqfactor, 0.) < 0) {
                ticket.setLegInstrument(index, Side.SELL);
            } else {
                ticket.setLegInstrument(index, Side.BUY);
            }

            // Rounding happens after abs, and Math.round rounds halves up. For quantity 3 and
            // multiplier 0.5, a buy and a sell both get round(1.5) = 2. A
            // result of 0, e.g. 1 × 0.4, is raised to 1.
            int lowQty = (int) Math.round(Math.abs(quantity * lqfactor));
            if (lowQty < 1)
                lowQty = 1;
            ticket.setLegQuantity(index, lowQty);
        }

        ticket.setPrice(triggerPrice);
        ticket.setStopPrice(stopPrice);
        ticket.setRouting(orderType);

        // Accounts for which isPntEligible holds get ExecutionMode.MANUAL_ORDER; other accounts
        // keep the ticket's default.
        if (OrderEntryUtilities.isPntEligible(account)) {
            ticket.setExecutionMode(ExecutionMode.MANUAL_ORDER);
        }

        // Quote availability is checked on the first leg only.
        ContractQuantity contractQuantity = (ContractQuantity) contractList.first();
        Contract singleContract = ContractFactory.getInstance().resolveFully(contractQuantity.getContract());
        // The note is added only when entitlement is not SERVER and either bids/asks or trades
        // data is missing.
        if (ContractValidator.getInstance().getEntitlementStatus(singleContract) != DataSource2.SERVER
                && (!ContractValidator.getInstance().isDataAvailable(singleContract, DataType.BIDS_ASKS) || !ContractValidator.getInstance()
                        .isDataAvailable(singleContract, DataType.TRADES))) {
            ticket.addNote("Live quotes for this contract are currently unavailable. Place this order anyway?");
        }

        return ticket;
    }

    private static MultiLegOrder buildTriggerTicket(AccountDescription account, StopTrigger orderType, Side side, ObjectListView contracts, double triggerPrice) {

        if (contracts == null || contracts.size() == 0) {
            return null;
        }

        MultiLegOrder ticket = null;
        OrderEntrySettings settings = OrderEntrySettings.getInstance();
        // LIMIT and quantity 1 stay in effect for any trigger other than ON_LAST, ON_ASK or
        // ON_BID.
        OrderType triggeredOrder = OrderType.LIMIT;
        int orderQuantity = 1;
        OrderType lastExec = OrderEntrySettings.parseOrderType((String) settings.getValue("Last"));
        OrderType bidAsk = OrderEntrySettings.parseOrderType((String) settings.getValue("BidAsk"));

        if (orderType == StopTrigger.ON_LAST) {
            orderQuantity = settings.getQuantityForOrder(new SecurityBundle(null, null, StopTrigger.ON_LAST));
            triggeredOrder = lastExec;
        } else if (orderType == StopTrigger.ON_ASK) {
            orderQuantity = settings.getQuantityForOrder(new SecurityBundle(null, null, StopTrigger.ON_ASK));
            triggeredOrder = bidAsk;
        } else if (orderType == StopTrigger.ON_BID) {
            orderQuantity = settings.getQuantityForOrder(new SecurityBundle(null, null, StopTrigger.ON_BID));
            triggeredOrder = bidAsk;
        }

        var tm = OrderEntryController.getInstance().getTradingMode();
        int level = OrderEntryAPI.getInstance().getAccountLevel(account, tm);
        // The configured quantity is multiplied by the account level, then by the leg factor.
        // Example: 2 configured, level 3, factor 100 gives 600.
        orderQuantity = scaleQuantity(orderQuantity * level, contracts);

        double stopPrice = Double.NaN;
        // For a non-limit type the price is replaced by NaN. Trigger tickets never carry a stop
        // price.
        if (!OrderEntryUtilities.isLimitType(triggeredOrder)) {
            triggerPrice = Double.NaN;
        }

        ticket = buildTicket(account, side, orderQuantity, contracts, triggerPrice, triggeredOrder, stopPrice);
        return ticket;
    }

    /**
     * Returns null for an empty list; otherwise the first entry is read here, before
     * buildSizedTicket's emptiness check.
     */
    private static MultiLegOrder buildQuantityTicket(AccountDescription account, StopTrigger stopBehavior, Side side, ObjectListView contracts, double triggerPrice) {

        if (contracts == null || contracts.size() == 0) {
            return null;
        }

        OrderEntrySettings settings = OrderEntrySettings.getInstance();
        ContractQuantity contractQuantity = (ContractQuantity) contracts.first();
        Contract singleContract = contractQuantity.getContract();
        // The quantity is looked up with the first leg's unresolved contract, the side and the
        // trigger.
        int orderQuantity = settings.getQuantityForOrder(new SecurityBundle(singleContract, side, stopBehavior));
        var tradingMode = OrderEntryController.getInstance().getTradingMode();
        int level = OrderEntryAPI.getInstance().getAccountLevel(account, tradingMode);
        orderQuantity = scaleQuantity(orderQuantity * level, contracts);
        return buildSizedTicket(account, stopBehavior, side, orderQuantity, contracts, triggerPrice);
    }

    private static MultiLegOrder buildSizedTicket(AccountDescription account, StopTrigger stopBehavior, Side side, int quantity, ObjectListView contracts, double triggerPrice) {

        if (contracts == null || contracts.size() == 0) {
            return null;
        }

        MultiLegOrder ticket = null;
        OrderEntrySettings settings = OrderEntrySettings.getInstance();
        ContractQuantity contractQuantity = (ContractQuantity) contracts.first();
        Contract contract = ContractFactory.getInstance().resolveFully(contractQuantity.getContract());
        int adjustment = settings.getAdjustment(contract, stopBehavior, side);

        OrderType orderType = settings.getOrderTypeFor(side, stopBehavior, contract);

        double stopPrice = Double.NaN;
        if (!OrderEntryUtilities.isLimitType(orderType)) {
            triggerPrice = Double.NaN;
        } else if (orderType == OrderType.STWL) {
            double tickSize = (contract != null ? contract : contractQuantity.getContract()).getTickSize();
            if (side == Side.BUY) {
                stopPrice = triggerPrice + adjustment * tickSize;
            } else {
                stopPrice = triggerPrice - adjustment * tickSize;
            }
        }

        ticket = buildTicket(account, side, quantity, contracts, triggerPrice, orderType, stopPrice);

        // buildTicket cannot return null here, because the list was checked non-empty above.
        if (!ContractValidator.getInstance().isDataAvailable(contract, DataType.BIDS_ASKS) || !ContractValidator.getInstance().isDataAvailable(contract, DataType.TRADES)) {
            ticket.addLabel("You are not connected to live quotes. Order type cannot be calculated.");
        }

        return ticket;
    }

    /**
     * Any error is reported and null is returned.
     */
    private static MultiLegOrder buildLimitStopOrder(AccountDescription account, StopTrigger stopBehavior, Side side, ObjectListView contracts, double triggerPrice) {

        MultiLegOrder ticket = null;
        try {
            OrderEntrySettings settings = OrderEntrySettings.getInstance();
            ContractQuantity contractQuantity = (ContractQuantity) contracts.first();
            Contract singleContract = contractQuantity.getContract();
            int orderQuantity = settings.getQuantityForOrder(new SecurityBundle(singleContract, side, stopBehavior));
            var tradingMode = OrderEntryController.getInstance().getTradingMode();
            int level = OrderEntryAPI.getInstance().getAccountLevel(account, tradingMode);
            orderQuantity = scaleQuantity(orderQuantity * level, contracts);
            ticket = buildLimitStopTicket(account, stopBehavior, side, orderQuantity, contracts, triggerPrice);
        } catch (Throwable exc) {
            ErrorReporter.report(exc, OrderEntryFactory.class, "CVSOrderEntryFactory - buildLimitStopOrderEntry");
        }

        return ticket;
    }

    private static MultiLegOrder buildLimitStopTicket(AccountDescription account, StopTrigger stopBehavior, Side side, int quantity, ObjectListView contracts, double triggerPrice) {

        if (contracts == null || contracts.size() == 0) {
            return null;
        }

        MultiLegOrder ticket = null;
        try {
            ContractQuantity contractQuantity = (ContractQuantity) contracts.first();
            Contract contract = ContractFactory.getInstance().resolveFully(contractQuantity.getContract());
            OrderType orderType = OrderType.LIMIT;
            double stopPrice = Double.NaN;

            // the order type and, for the market side variants, the trade side follow from the position relative to the market
            switch (stopBehavior) {
                case BELOW_MARKET:
                    if (side == Side.BUY) {
                        orderType = OrderType.LIMIT;
                    } else {
                        orderType = OrderType.STOP;
                    }
                    break;
                // On the bid side above the market, a sell is turned into a buy stop.
                case ABOVE_MARKET_BID_SIDE:
                    if (side == Side.BUY) {
                        orderType = OrderType.LIMIT;
                    } else {
                        side = Side.BUY;
                        orderType = OrderType.STOP;
                    }
                    break;
                case ABOVE_MARKET:
                    if (side == Side.BUY) {
                        orderType = OrderType.STOP;
                    } else {
                        orderType = OrderType.LIMIT;
                    }
                    break;
                // On the ask side below the market, a buy is turned into a sell stop.
                case BELOW_MARKET_ASK_SIDE:
                    if (side == Side.BUY) {
                        orderType = OrderType.STOP;
                        side = Side.SELL;
                    } else {
                        orderType = OrderType.LIMIT;
                    }
                    break;
                // AT_MARKET gives a market order whatever the side. Triggers not listed here keep
                // LIMIT and the given side.
                case AT_MARKET:
                    orderType = OrderType.MKT;
                    break;
            } // end switch
            // A market order drops the price as NaN. The stop price stays NaN in every case.
            if (!OrderEntryUtilities.isLimitType(orderType)) {
                triggerPrice = Double.NaN;
            }

            ticket = buildTicket(account, side, quantity, contracts, triggerPrice, orderType, stopPrice);

            if (!ContractValidator.getInstance().isDataAvailable(contract, DataType.BIDS_ASKS) || !ContractValidator.getInstance().isDataAvailable(contract, DataType.TRADES)) {
                ticket.addLabel("You are not connected to live quotes. Order type cannot be calculated.");
            }
        } catch (Throwable exc) {
            ErrorReporter.report(exc, OrderEntryFactory.class, "CVSOrderEntryFactory - buildLimitStopTicket");
        }
        return ticket;
    }

    /**
     * Resolve a contract into a list of contract quantities, each a contract and multiplier. Formula instruments expand to one entry per weighted leg; other contracts translate to a single entry.
     * 
     * @param contract
     *            The Contract to resolve into orderable contracts.
     * @param forceSpread
     *            Whether a strategy is replaced by its resolved formula instrument.
     * @return A list of ContractQuantity instances for the contract argument.
     */
    private static ObjectListView resolveContracts(Contract contract, boolean forceSpread) {

        // Always returns a view, which is empty for a null contract or when an error occurs before
        // any entry was added.
        ObjectList resolvedList = new ObjectList(1);

        try {
            if (contract == null) {
                return resolvedList.getView();
            }
            // apply the session mode to contracts whose instrument has precision 0
            Security instrument = contract.getInstrument();
            if (instrument != null && instrument.getPrecision() == 0) {
                OrderEntrySettings settings = OrderEntrySettings.getInstance();
                // ELECTRONIC as the default session gives mode 2; any other session gives 1.
                int mode = (settings.getDefaultSession() == TradeType.ELECTRONIC ? 2 : 1);
                contract = ContractFactory.getInstance().applyMode(contract, (byte) mode);
            }

            // The strategy is replaced only when an expression is found and its formula resolves
            // to a contract. Otherwise it stays a single entry. A result that is not a
            // FormulaInstrument fails the cast and leaves the list empty.
            if (contract instanceof Strategy && forceSpread) {
                Strategy strategy = (Strategy) contract;
                ServerAPI sa = ServerAPI.getInstance();
                var qa = sa.getQuoteHandler();
                var cache = qa.getOptions().getCache();
                ResolvedExpression expr = cache.getPrimaryFormula(strategy);
                if (expr != null) {
                    String formula = expr.resolve(strategy);
                    FormulaInstrument composed = (FormulaInstrument) ContractFactory.getInstance().findContract(formula);
                    if (composed != null) {
                        contract = composed;
                    }
                }
            }

            if (contract instanceof FormulaInstrument) {
                FormulaInstrument composite = (FormulaInstrument) contract;
                ObjectListView legs = composite.getWeightedLegs();

                double sign = 1.;
                resolvedList.ensureCapacity(legs.size());

                for (int index = 0; index < legs.size(); index++) {
                    WeightedLeg weighted = (WeightedLeg) legs.get(index);
                    Contract legContract = weighted.getSecurity();

                    double coefficient = weighted.getWeight();
                    // A NaN or zero weight counts as 1, so that leg gets the full order quantity.
                    if (Double.isNaN(coefficient) || Double.compare(coefficient, 0.) == 0) {
                        coefficient = 1.;
                    }
                    coefficient = coefficient * sign;
                    // Legs without a security are skipped, so the list may hold fewer entries than
                    // there are legs.
                    if (legContract != null) {
                        resolvedList.add(new ContractQuantity(legContract, coefficient));
                    }
                }
            } else {
                if (contract != null) {
                    resolvedList.add(new ContractQuantity(contract));
                }
            }
        } catch (Throwable exc) {
            // After an exception, the list keeps the entries added so far.
            ErrorReporter.report(exc, OrderEntryFactory.class, "CVSOrderEntryFactory - build Q contracts cursor");
        }

        return resolvedList.getView();
    }

    /**
     * Multiplies the quantity by the smallest leg factor. A zero factor is replaced by the next
     * leg's factor. If the final factor is not positive, the quantity is returned unchanged.
     * Example: factors 100 and 10 with quantity 5 give 50. The int product is unchecked and wraps
     * when it exceeds the int range.
     */
    private static int scaleQuantity(int quantity, ObjectListView contracts) {

        int result = quantity;
        try {
            if (contracts != null && contracts.size() > 0) {
                int factor = 0;
                for (int k = 0; k < contracts.size(); k++) {
                    ContractQuantity q = (ContractQuantity) contracts.get(k);
                    if (q != null && q.getContract() != null) {
                        int precision = OrderEntryUtilities.getQuantityFactor(q.getContract());
                        if (factor == 0) {
                            factor = precision;
                        } else {
                            factor = Math.min(precision, factor);
                        }
                    }
                }
                if (factor > 0) {
                    result = quantity * factor;
                }
            }
        } catch (Throwable exc) {
            ErrorReporter.report(exc, OrderEntryFactory.class, "CVSOrderEntryFactory - scale quantity");
        }

        return result;
    }

    /**
     * Check spread forcing if the contract is a strategy and OPEN/CLOSE is supported by the given account for one of its legs.
     * 
     * @param account
     *            The account to check against.
     * @param contract
     *            The contract to check.
     * @return Whether the legs of the strategy should be ordered separately.
     */
    public static boolean shouldForceSpread(AccountDescription account, Contract contract) {

        // True only for a strategy with at least one leg supporting open/close on ELECTRONIC whose
        // underlying symbol the account's features accept. An exception raised after a leg matched
        // leaves the result true.
        boolean result = false;
        try {
            if (account != null && contract != null && contract instanceof Strategy) {
                OrderEntryAPI api = OrderEntryAPI.getInstance();
                Strategy strategy = (Strategy) contract;
                ObjectListView legs = strategy.getLegs();
                for (int n = 0; n < legs.size(); n++) {
                    Contract leg = (Contract) legs.get(n);

                    result = api.isOpenCloseSupported(account, leg, TradeType.ELECTRONIC);
                    if (result) {
                        break;
                    }
                }

                // also ensure that the underlying is supported
                if (result) {
                    AdapterFeatures features = api.getAccountRecord(account);
                    // Without an adapter features record, the leg-based result stands.
                    if (features != null) {
                        Security underlying = strategy.getInstrument();
                        result = features.isSymbolSupported(underlying.getShortCode());
                    }
                }
            }
        } catch (Throwable exc) {
            ErrorReporter.report(exc, OrderEntryFactory.class, "CVSOrderEntryFactory - should force spread for strategy: " + contract);
        }
        return result;
    }

}
