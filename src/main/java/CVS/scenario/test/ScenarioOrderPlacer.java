/*
 * Builds and submits test orders for one step of a scenario replay from a single order spec, which
 * is loaded from XML by loadStrategy or set with setOrder. placeScenarioOrders reads the tick
 * step, start time and player state into fields, then wraps either the contract or items collected
 * from earlier scenario steps into OrderContingency objects. Each object is filled by
 * fillOrderParams and sent through OrderEntryAPI. The spec must be present before placement, and a
 * message sink must be added for errors to be reported. getOrders exposes the contingencies from
 * the latest call.
 */
package CVS.scenario.test;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.r.order.MessageView;
import CVS.sequence.player.ContingencyStore;
import CVS.sequence.player.MessageSink;
import CVS.sequence.player.OrderStore;
import CVS.sequence.player.PlayerSettings;
import CVS.sequence.player.PlayerState;
import CVS.sequence.player.PositionStore;
import CVS.E.c.rule.OcoSplitBracketExit;
import CVS.E.c.rule.OcoStopLossOrProfitableExit;
import CVS.E.c.rule.OcoTimedBracketExit;
import CVS.E.c.rule.OcoTrailingStopOrProfitableExit;
import CVS.E.c.rule.ProfitableExit;
import CVS.E.c.rule.RuleFactory;
import CVS.E.c.rule.ScaleInEntry;
import CVS.E.c.rule.SplitProfitableExit;
import CVS.E.c.rule.StopLossExit;
import CVS.E.c.rule.SyntheticMitEntry;
import CVS.E.c.rule.SyntheticMitExit;
import CVS.E.c.rule.SyntheticStopEntry;
import CVS.E.c.rule.SyntheticStopExit;
import CVS.E.c.rule.TimedEntry;
import CVS.E.c.rule.TimedExit;
import CVS.E.c.rule.TrailingLimitEntry;
import CVS.E.c.rule.TrailingStopExit;
import CVS.chart.overlay.LimitMode;
import CVS.chart.overlay.OrderItem;
import CVS.chart.overlay.StepType;
import CVS.chart.overlay.StopMode;
import trading.ui.exitform.ScaledExitPanel;
import app.trade.order.AbstractOrder;
import app.trade.order.BarModel;
import app.trade.order.LimitOrder;
import app.trade.order.OrderSpec;
import app.trade.order.PositionOrder;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderFactory;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.order.entry3.OrderEntryUtil;
import CVS.q.u.orderresults.OrderPlacedInfo;
import app.order.text.OrderStatusHelper;
import CVS.xml.XmlNode;
import java.util.Iterator;
import java.util.Vector;

final class ScenarioOrderPlacer implements TestContract, OrderStore {

    /**
     * Turns an XML node into a spec in loadStrategy; dispose clears it, so loadStrategy must not
     * run after dispose.
     */
    private RuleFactory strategyFactory;
    /**
     * The spec to place. Its concrete class decides whether the account-based or the linked path
     * runs, and its type picks the branch in fillOrderParams.
     */
    private OrderSpec strategy;
    /**
     * Sink that receives error text; it stays null until addMessageSink is called and again after
     * dispose.
     */
    private MessageSink owner;
    private boolean disposed;
    /**
     * Replaced on each placeScenarioOrders call; it is null before the first call and after
     * dispose, a case getOrders handles.
     */
    private ObjectList orders;
    /**
     * Base time for elapsedTime: the contract's getElapsed value, or the wall clock in
     * milliseconds when there is no contract.
     */
    private long startTime;
    /**
     * Value the quote handle returns for key "ls", passed to every adjustPriceByTicks call.
     */
    private double priceStep;
    /**
     * Account, or account group, taken from the settings: getOutput for group specs and getPace
     * for the rest.
     */
    private AccountDescription parentOrder;
    /**
     * Player state whose getCount scales the offsets computed by elapsedTime.
     */
    private PlayerState context;

    /**
     * The spec stays null here, so hasNoStrategy reports true until loadStrategy or setOrder runs.
     */
    public ScenarioOrderPlacer() {
        strategyFactory = new RuleFactory();
        disposed = false;
    }

    @Override
    public boolean canClose() {
        return disposed;
    }

    @Override
    public void dispose() {
        // A second dispose call does nothing.
        if (disposed) {
            return;
        }

        // Only these four references are dropped; priceStep, startTime, parentOrder and context
        // keep their last values.
        strategy = null;
        orders = null;
        strategyFactory = null;
        owner = null;
        disposed = true;
    }

    /**
     * Expects a non-null spec and a Scenario passed as scen; the cast below throws for any other
     * type. Fields read by fillOrderParams are set first, then contingencies are built, and only
     * if building finishes is each one submitted.
     */
    public void placeScenarioOrders(PlayerSettings settings, Object scen, PlayerState state) {

        ContingencyQuote quote = settings.getGraph();
        priceStep = quote.getHandle().getValueFor("ls");
        OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        context = state;
        Scenario scenario = (Scenario) scen;
        Contract contract = quote.getSymbol();
        // elapsedTime adds its offsets to this base, so timed orders are relative to the
        // contract's elapsed value when a contract exists.
        startTime = contract != null ? contract.getElapsed() : System.currentTimeMillis();
        OrderType orderType = strategy.getType();
        // A fresh list per call, so getOrders sees only this run. On an early return it keeps
        // whatever was built so far, none of which has been submitted.
        orders = new ObjectList();
        if (strategy.isGroup()) {
            parentOrder = settings.getOutput();
        } else {
            parentOrder = settings.getPace();
        }

        if (strategy.isGroup()) {
            AccountGroup2 accountGroup = (AccountGroup2) parentOrder;
            // One contingency per account in the group, wrapping the contract. The account's group
            // quantity multiplies the spec quantities: with group quantities 2 and 3 and a limit
            // total of 5, the two orders carry 10 and 15.
            if (isBracketGroup(strategy)) {
                Iterator accountsIter = accountGroup.getAccountList().iterator();
                while (accountsIter.hasNext()) {
                    AccountDescription account = (AccountDescription) accountsIter.next();
                    OrderContingency orderParent = OrderFactory.wrap(orderType, contract);
                    orderParent.setAccount(account.getDescriptor());
                    fillOrderParams(orderParent, accountGroup.getQuantity(account), contract);
                    orders.add(orderParent);
                }
            } else if (isLinkedGroup(strategy)) {
                Iterator ordersIter = collectOrders(scenario, oeAPI, settings).iterator();
                while (ordersIter.hasNext()) {
                    Object orderToWrap = ordersIter.next();
                    OrderContingency orderParent = OrderFactory.wrap(orderType, orderToWrap);
                    if (orderParent == null) {
                        getOwner().append(buildErrorMessage(state, true));
                        return;
                    }

                    // Multiplier 1 and no contract, so the price adjustments in fillOrderParams
                    // get a null contract here.
                    fillOrderParams(orderParent, 1, null);
                    orders.add(orderParent);
                }
            }

            // Covers an empty account list, nothing collected, and a spec that is neither kind. In
            // every case nothing is submitted.
            if (orders.size() < 1) {
                getOwner().append(buildErrorMessage(state, false));
                return;
            }

        } else {
            OrderContingency orderParent = null;
            // Single-account bracket: the contract is wrapped and the account descriptor comes
            // from getPace.
            if (isBracketGroup(strategy)) {
                orderParent = OrderFactory.wrap(orderType, contract);
                orderParent.setAccount(parentOrder.getDescriptor());
            } else if (isLinkedGroup(strategy)) {
                // Only the first collected item is used; any others are ignored.
                Object orderToWrap = collectOrders(scenario, oeAPI, settings).get(0);
                orderParent = OrderFactory.wrap(orderType, orderToWrap);
                if (orderParent == null) {
                    getOwner().append(buildErrorMessage(state, true));
                    return;
                }
            }

            // Stays null when the spec is neither kind, so nothing is added or submitted and no
            // error is written.
            if (orderParent != null) {
                fillOrderParams(orderParent, 1, contract);
                orders.add(orderParent);
            }
        }

        // Reached only when building finished without error; every order goes out with the current
        // trading mode and the tag "test".
        Iterator iter = orders.iterator();
        while (iter.hasNext()) {
            OrderContingency order = (OrderContingency) iter.next();
            oeAPI.updateOrder(order, OrderEntryController.getInstance().getTradingMode(), "test");
        }
    }

    /**
     * Uses only the first child of the node, which matches the layout saveState writes;
     * Vector.firstElement throws NoSuchElementException when there are no children.
     */
    public void loadStrategy(XmlNode state) {
        Vector children = state.getChildren();
        XmlNode strat = (XmlNode) children.firstElement();
        strategy = strategyFactory.createAction(strat);
    }

    /**
     * Wraps the spec's message in a "placeContingency" node so that loadStrategy can read it back;
     * needs a non-null spec.
     */
    public XmlNode saveState() {
        XmlNode state = new XmlNode("placeContingency");
        state.addChild(strategy.toMessage());
        return state;
    }

    public boolean hasNoStrategy() {
        return strategy == null;
    }

    /**
     * Intentionally empty: the spec, the built orders and the cached values all survive a reset.
     */
    @Override
    public void reset() {
    }

    /**
     * Keeps only the latest sink; an earlier one is replaced.
     */
    @Override
    public void addMessageSink(MessageSink owner) {
        this.owner = owner;
    }

    public MessageSink getOwner() {
        return owner;
    }

    /**
     * Example: a bracket spec with id 7, state name "S1" and a type whose toString gives "T", with
     * noOwner true, yields "[Error] scenario S1: Can't place #7 T contingency [owner couldn't be
     * obtained from oeAPI] or filled" plus a newline.
     */
    private String buildErrorMessage(PlayerState state, boolean noOwner) {
        String out = "[Error] scenario " + state.getName();
        out += ": Can't place #";
        out += strategy.getId();
        out += " ";
        out += strategy.getType().toString();
        out += " ";
        if (isBracketGroup(strategy)) {
            out += "contingency";
        }
        if (isLinkedGroup(strategy)) {
            out += "contingency";
        }
        if (noOwner) {
            out += " [owner couldn't be obtained from oeAPI] or filled";
        }
        out += "\n";
        return out;
    }

    @Override
    public ObjectListView getOrders() {
        // Before the first placement or after dispose, returns a view of a new empty list rather
        // than null.
        if (orders == null) {
            return new ObjectList().getView();
        }
        return orders.getView();
    }

    /**
     * Reads three ids from the linked spec. Each non-zero id selects the first scenario step that
     * matches it, and results are appended in a fixed order: placed orders for the first id, one
     * position for the second, then NEW contingencies for the third. An id of zero skips its
     * search.
     */
    private ObjectList collectOrders(Scenario scenario, OrderEntryAPI oeAPI, PlayerSettings settings) {
        ObjectList list = new ObjectList();
        // The getPace account feeds only the position lookup; without it, a null descriptor is
        // passed to getPositionFor.
        AccountDescription account = settings.getPace();
        MessageView acc = null;
        if (account != null) {
            acc = account.getDescriptor();
        }
        // Called only when isLinkedGroup is true, so this cast holds.
        BarModel parent = (BarModel) strategy;
        int idOfTImed = parent.getFirstIndex();
        if (idOfTImed != 0) {
            for (int j = 0; j < scenario.getStepCount(); j++) {
                PositionStore pos = scenario.getStep(j).getOrderStore();
                // Matches the step whose order store level has this id; the break keeps later
                // steps with the same id from contributing.
                if (pos.getLevel().getId() == idOfTImed) {
                    Iterator positionsIter = pos.getLevels().iterator();
                    while (positionsIter.hasNext()) {
                        OrderPlacedInfo orderId = (OrderPlacedInfo) positionsIter.next();
                        // Each placed order is looked up by its own account descriptor, the
                        // settings mode and its id string.
                        CVSOrder order = oeAPI.getOrderEntry(orderId.getAccountDescriptor().getDescriptor(),
                                settings.getMode(), orderId.getOrderIdStr());
                        // orders unknown to the API are kept along with the working ones
                        if (order == null || OrderStatusHelper.isWorking(order)) {
                            list.add(order);
                        }
                    }
                    break;
                }
            }
        }

        // Second id: a position is found through the step whose stored contingency has this id.
        int positionId = parent.getSecondIndex();
        if (positionId != 0) {
            for (int j = 0; j < scenario.getStepCount(); j++) {
                ContingencyStore contingencies = scenario.getStep(j).getPositionStore();
                PositionOrder positionOrder = contingencies.getContingency();
                if (positionOrder != null && positionOrder.getId() == positionId) {
                    OrderEntry entry = contingencies.getEntry();
                    NetPosition position = null;
                    // The price of the filled or open entry is passed to the position lookup. Any
                    // other entry type leaves position null.
                    if (entry instanceof FilledOrder) {
                        FilledOrder filledEntry = (FilledOrder) entry;
                        position = oeAPI.getPositionFor(acc,
                                settings.getMode(), filledEntry.getPrice());
                    } else if (entry instanceof OpenOrder) {
                        OpenOrder openEntry = (OpenOrder) entry;
                        position = oeAPI.getPositionFor(acc,
                                settings.getMode(), openEntry.getPrice());
                    }

                    // The result is added even when it is null, and it is then handed to
                    // OrderFactory.wrap by the caller.
                    list.add(position);
                    break;
                }
            }
        }

        // Third id: contingencies held by another store of the scenario. The local "orders" below
        // hides the field inside this loop.
        int orderId = parent.getThirdIndex();
        if (orderId != 0) {
            for (int j = 0; j < scenario.getStepCount(); j++) {
                OrderStore orders = scenario.getStep(j).getContingencyStore();
                OrderSpec orderSpec = orders.getOrder();
                if (orderSpec != null && orderSpec.getId() == orderId) {
                    Iterator ordersIter = orders.getOrders().iterator();
                    while (ordersIter.hasNext()) {
                        OrderContingency order = (OrderContingency) ordersIter.next();
                        // Only contingencies still in NEW status are collected; ones already past
                        // that state are skipped.
                        if (order.getStatus() == OrderState2.NEW) {
                            list.add(order);
                        }
                    }
                    break;
                }
            }
        }

        return list;
    }

    /**
     * Bracket specs are those that are an app.trade.order.AbstractOrder; they wrap the contract
     * and use account quantities.
     */
    private boolean isBracketGroup(OrderSpec strategy) {
        return strategy instanceof AbstractOrder;
    }

    /**
     * Linked specs are BarModel instances; they wrap items found through the ids in collectOrders.
     */
    private boolean isLinkedGroup(OrderSpec strategy) {
        return strategy instanceof BarModel;
    }

    private boolean isReverseLimit(LimitMode mode) {
        return mode.equals(LimitMode.REVERSE_LIMIT);
    }

    private boolean isReverseStop(StopMode mode) {
        return mode.equals(StopMode.REVERSE_STOP);
    }

    /**
     * Returns startTime + (hrs - mins) * context.getCount(). With startTime 1000, hrs 3, mins 1
     * and a count of 60000, the result is 121000. Callers pass their values in the order
     * (subtracted, added).
     */
    private long elapsedTime(int mins, int hrs) {
        return startTime + ((hrs - mins) * context.getCount());
    }

    /**
     * Builds an algo helper for the spec's type, sets the fields for that type, then applies it to
     * the contingency. Each type constant matches at most one block below, and a type with no
     * block applies a helper with no fields set. localQuantity scales entry quantities only; the
     * exit blocks never read it or the contract.
     */
    private void fillOrderParams(OrderContingency order, int localQuantity, Contract contract) {
        OrderType orderType = strategy.getType();
        CVS.order.algo.AbstractOrder helper = CVS.order.algo.OrderFactory.createOrder(orderType);
        // rule settings are never supplied here, so the defaults are used below
        Object ruleSettings = null;

        LimitOrder limitOrder = null;
        // The only entry block that reads the spec itself: side, offset and total quantity come
        // from the LimitOrder. A total of 5 with a multiplier of 2 gives a QUANTITY of 10.
        if (orderType == OrderType.LIMIT) {
            limitOrder = ((LimitOrder) strategy);
            final double price = OrderEntryUtil.adjustPriceByTicks(
                priceStep, limitOrder.getBuySell(), contract, CVS.order.OrderType.LIMIT, limitOrder.getOffset());
            helper.setField(OrderParameter.BUY_SELL, limitOrder.getBuySell());
            helper.setField(OrderParameter.QUANTITY, limitOrder.getTotalQty() * localQuantity);
            helper.setField(OrderParameter.OFFSET, limitOrder.getOffset());
            helper.setField(OrderParameter.PRICE, price);
        }

        ScaledExitPanel icebergOrder = null;
        // Only the total quantity is multiplied; the initial and increment quantities go through
        // unscaled.
        if (orderType == OrderType.ICEBERG) {
            icebergOrder = ((ScaledExitPanel) strategy);
            final double price = OrderEntryUtil.adjustPriceByTicks(
                priceStep, icebergOrder.getSide(), contract, CVS.order.OrderType.LIMIT, icebergOrder.getOffset());
            helper.setField(OrderParameter.BUY_SELL, icebergOrder.getSide());
            helper.setField(OrderParameter.INCREMENT_QUANTITY, icebergOrder.getIncrQty());
            helper.setField(OrderParameter.INITIAL_QUANTITY, icebergOrder.getInitQty());
            helper.setField(OrderParameter.TOTAL_QUANTITY, icebergOrder.getTotalQty() * localQuantity);
            helper.setField(OrderParameter.OFFSET, icebergOrder.getOffset());
            helper.setField(OrderParameter.PRICE, price);
        }

        SyntheticStopEntry stopEntryPanel = null;
        // From here on, each block fills a freshly built default rule object, since ruleSettings
        // is null. The stop price serves both as the tick offset for a STOP adjustment and as
        // OFFSET.
        if (orderType == OrderType.SYNTHETIC_STOP_ENTRY) {
            stopEntryPanel = (SyntheticStopEntry) ruleSettings;
            if (stopEntryPanel == null) {
                stopEntryPanel = new SyntheticStopEntry();
            }

            final double price = OrderEntryUtil.adjustPriceByTicks(
                    priceStep, stopEntryPanel.getContract(), contract, CVS.order.OrderType.STOP,
                    stopEntryPanel.getStopPrice());
            helper.setField(OrderParameter.BUY_SELL, stopEntryPanel.getContract());
            helper.setField(OrderParameter.QUANTITY, stopEntryPanel.getQuantity() * localQuantity);
            helper.setField(OrderParameter.OFFSET, stopEntryPanel.getStopPrice());
            helper.setField(OrderParameter.PRICE, price);
        }


        SyntheticMitEntry mitEntry = null;
        // Same pattern as the stop entry, but the limit price is adjusted as an MIT order.
        if (orderType == OrderType.SYNTHETIC_MIT_ENTRY) {
            mitEntry = (SyntheticMitEntry) ruleSettings;
            if (mitEntry == null) {
                mitEntry = new SyntheticMitEntry();
            }

            final double price = OrderEntryUtil.adjustPriceByTicks(
                    priceStep, mitEntry.getContract(), contract, CVS.order.OrderType.MIT,
                    mitEntry.getLimitPrice());
            helper.setField(OrderParameter.BUY_SELL, mitEntry.getContract());
            helper.setField(OrderParameter.QUANTITY, mitEntry.getQuantity() * localQuantity);
            helper.setField(OrderParameter.OFFSET, mitEntry.getLimitPrice());
            helper.setField(OrderParameter.PRICE, price);
        }

        TrailingLimitEntry trailingEntry = null;
        // The start price drives the tick adjustment and OFFSET, while the trail distance and
        // limit price go into the two trigger fields.
        if (orderType == OrderType.TRAILING_LIMIT) {
            trailingEntry = (TrailingLimitEntry) ruleSettings;
            if (trailingEntry == null) {
                trailingEntry = new TrailingLimitEntry();
            }

            final double price = OrderEntryUtil.adjustPriceByTicks(
                    priceStep, trailingEntry.getContract(), contract, CVS.order.OrderType.LIMIT,
                    trailingEntry.getStartPrice());
            helper.setField(OrderParameter.BUY_SELL, trailingEntry.getContract());
            helper.setField(OrderParameter.QUANTITY, trailingEntry.getQuantity() * localQuantity);
            helper.setField(OrderParameter.CHASE_ACTIVATION_TRIGGER, trailingEntry.getTrailDistance());
            helper.setField(OrderParameter.TRAILING_TRIGGER, trailingEntry.getLimitPrice());
            helper.setField(OrderParameter.OFFSET, trailingEntry.getStartPrice());
            helper.setField(OrderParameter.PRICE, price);

        }

        TimedEntry timedEntry = null;
        // The rule's schedule supplies the order type for both the price adjustment and
        // ORDER_TYPE. The time stamp is startTime + (startHour - durationSeconds) * count.
        if (orderType == OrderType.TIMED_ENTRY) {
            timedEntry = (TimedEntry) ruleSettings;
            if (timedEntry == null) {
                timedEntry = new TimedEntry();
            }

            final double price = OrderEntryUtil.adjustPriceByTicks(
                    priceStep, timedEntry.getContract(), contract, timedEntry.getSchedule(),
                    timedEntry.getStartMinute());
            helper.setField(OrderParameter.BUY_SELL, timedEntry.getContract());
            helper.setField(OrderParameter.QUANTITY, timedEntry.getQuantity() * localQuantity);
            helper.setField(OrderParameter.ORDER_TYPE, timedEntry.getSchedule());
            long timeStamp = elapsedTime(timedEntry.getDurationSeconds(), timedEntry.getStartHour());
            helper.setField(OrderParameter.DATE_AND_TIME, timeStamp);
            helper.setField(OrderParameter.OFFSET, timedEntry.getStartMinute());
            helper.setField(OrderParameter.PRICE, price);

        }

        ScaleInEntry scaleIn = null;
        // For LEVEL triggers, each level fills 1-based indexed fields. For example, levels of
        // quantity 1 and 2 with a multiplier of 3 give QUANTITY 3 and 6 and NUMBER_OF_LEVELS 2.
        // Every level price uses a tick offset of 0, so all levels get the same price.
        if (orderType == OrderType.SCALE_IN) {
            scaleIn = (ScaleInEntry) ruleSettings;
            if (scaleIn == null) {
                scaleIn = new ScaleInEntry();
            }

            helper.setField(OrderParameter.BUY_SELL, scaleIn.getContract());
            if (StepType.LEVEL == scaleIn.getPriceTrigger()) {
                for (int i = 0; i < scaleIn.getLevels().size(); i++) {
                    OrderItem levelItem = (OrderItem) scaleIn.getLevels().get(i);
                    helper.setField(OrderParameter.withIndex(OrderParameter.QUANTITY, i + 1),
                            levelItem.getQuantity() * localQuantity);
                    helper.setField(OrderParameter.withIndex(OrderParameter.OFFSET, i + 1),
                            levelItem.getIndex());
                    final double price = OrderEntryUtil.adjustPriceByTicks(
                            priceStep, scaleIn.getContract(), contract, CVS.order.OrderType.LIMIT, 0);
                    helper.setField(OrderParameter.withIndex(OrderParameter.PRICE, i + 1),
                            price);
                }
                helper.setField(OrderParameter.NUMBER_OF_LEVELS, scaleIn.getLevels().size());

            } else {
                helper.setField(OrderParameter.INITIAL_QUANTITY, scaleIn.getLimitPrice());
                helper.setField(OrderParameter.INCREMENT_QUANTITY, scaleIn.getSequence());
                final double price = OrderEntryUtil.adjustPriceByTicks(
                        priceStep, scaleIn.getContract(), contract, CVS.order.OrderType.LIMIT, scaleIn.getTier());
                helper.setField(OrderParameter.PRICE, price);
            }
            // Set for both trigger kinds, scaled by the multiplier.
            helper.setField(OrderParameter.TOTAL_QUANTITY, scaleIn.getQuantity() * localQuantity);
        }

        //exit order fills
        ProfitableExit profitableExit = null;
        // None of the exit blocks set side, quantity or price; these are left to the wrapped
        // order.
        if (orderType == OrderType.PROFITABLE_EXIT) {
            profitableExit = (ProfitableExit) ruleSettings;
            if (profitableExit == null) {
                profitableExit = new ProfitableExit();
            }
            // The reverse flag is true only when the target mode equals REVERSE_LIMIT.
            helper.setField(OrderParameter.REVERSE_FLAG, isReverseLimit(profitableExit.getTarget()));
            helper.setField(OrderParameter.OFFSET, profitableExit.getQuantity());
        }

        SplitProfitableExit splitProfitableExit = null;
        if (orderType == OrderType.SPLIT_PROFITABLE_EXIT) {
            splitProfitableExit = (SplitProfitableExit) ruleSettings;
            if (splitProfitableExit == null) {
                splitProfitableExit = new SplitProfitableExit();
            }
            helper.setField(OrderParameter.REVERSE_FLAG, isReverseLimit(splitProfitableExit.getTarget()));
            // The split exit carries a percent quantity and two offsets instead of one.
            helper.setField(OrderParameter.PERCENT_QUANTITY, splitProfitableExit.getQuantity());
            helper.setField(OrderParameter.OFFSET_1, splitProfitableExit.getSequence());
            helper.setField(OrderParameter.OFFSET_2, splitProfitableExit.getSplitCount());
        }

        StopLossExit stopLossExit = null;
        if (orderType == OrderType.STOP_LOSS_EXIT) {
            stopLossExit = (StopLossExit) ruleSettings;
            if (stopLossExit == null) {
                stopLossExit = new StopLossExit();
            }
            CVS.order.OrderType orderTypeParam = stopLossExit.getSchedule();
            helper.setField(OrderParameter.ORDER_TYPE, orderTypeParam);

            // The stop offset is set only when the stop-loss schedule is STWL; otherwise that
            // field is never touched.
            if (orderTypeParam == CVS.order.OrderType.STWL) {
                helper.setField(OrderParameter.STOP_OFFSET, stopLossExit.getQuantity());

            }
            helper.setField(OrderParameter.REVERSE_FLAG, isReverseStop(stopLossExit.getTrigger()));
            helper.setField(OrderParameter.OFFSET, stopLossExit.getSequence());
        }

        SyntheticMitExit syntheticMitExit = null;
        if (orderType == OrderType.SYNTHETIC_MIT_EXIT) {
            syntheticMitExit = (SyntheticMitExit) ruleSettings;
            if (syntheticMitExit == null) {
                syntheticMitExit = new SyntheticMitExit();
            }
            // Both synthetic exits set nothing but the offset.
            helper.setField(OrderParameter.OFFSET, syntheticMitExit.getQuantity());

        }

        SyntheticStopExit syntheticStopExit = null;
        if (orderType == OrderType.SYNTHETIC_STOP_EXIT) {
            syntheticStopExit = (SyntheticStopExit) ruleSettings;
            if (syntheticStopExit == null) {
                syntheticStopExit = new SyntheticStopExit();
            }
            helper.setField(OrderParameter.OFFSET, syntheticStopExit.getQuantity());

        }

        TrailingStopExit trailingStopExit = null;
        if (orderType == OrderType.TRAILING_STOP_EXIT) {
            trailingStopExit = (TrailingStopExit) ruleSettings;
            if (trailingStopExit == null) {
                trailingStopExit = new TrailingStopExit();
            }

            CVS.order.OrderType trailingOtype = trailingStopExit.getSchedule();
            helper.setField(OrderParameter.ORDER_TYPE, trailingOtype);

            if (trailingOtype == CVS.order.OrderType.STWL) {
                helper.setField(OrderParameter.STOP_OFFSET, trailingStopExit.getQuantity());
            }

            helper.setField(OrderParameter.REVERSE_FLAG, isReverseStop(trailingStopExit.getTrigger()));
            helper.setField(OrderParameter.CHASE_ACTIVATION_TRIGGER, trailingStopExit.getSequence());
            helper.setField(OrderParameter.TRAILING_TRIGGER, trailingStopExit.getTrailDistance());
            helper.setField(OrderParameter.OFFSET, trailingStopExit.getLimitPrice());
            // BREAKEVEN_VALUE is written only when the flag is true, unlike the OCO trailing leg
            // below, which always writes both.
            boolean isTriggered = trailingStopExit.isTriggered();
            helper.setField(OrderParameter.BREAKEVEN_FLAG, isTriggered);
            if (isTriggered) {
                helper.setField(OrderParameter.BREAKEVEN_VALUE, trailingStopExit.getOffset());
            }
        }

        TimedExit timedExit = null;
        if (orderType == OrderType.TIMED_EXIT) {
            timedExit = (TimedExit) ruleSettings;
            if (timedExit == null) {
                timedExit = new TimedExit();
            }

            // Same timing formula as the timed entry, here with quantity subtracted and sequence
            // added.
            long ts = elapsedTime(timedExit.getQuantity(), timedExit.getSequence());
            helper.setField(OrderParameter.DATE_AND_TIME, ts);
            helper.setField(OrderParameter.ORDER_TYPE, timedExit.getSchedule());
            helper.setField(OrderParameter.OFFSET, timedExit.getDurationSeconds());

        }

        OcoStopLossOrProfitableExit ocoStopLossOrProfitableExit = null;
        // Each leg is written under its own type through the three-argument setField. Legs of
        // other classes are ignored, and the two instanceof checks are independent of each other.
        if (orderType == OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT) {
            ocoStopLossOrProfitableExit = (OcoStopLossOrProfitableExit) ruleSettings;
            if (ocoStopLossOrProfitableExit == null) {
                ocoStopLossOrProfitableExit = new OcoStopLossOrProfitableExit();
            }
            Iterator ocoIter = ocoStopLossOrProfitableExit.getLegs().iterator();
            while (ocoIter.hasNext()) {
                Object obj = ocoIter.next();
                if (obj instanceof StopLossExit) {
                    StopLossExit stopLossExit1 = (StopLossExit) obj;
                    OrderType legType = stopLossExit1.getType();

                    helper.setField(legType, OrderParameter.REVERSE_FLAG, isReverseStop(stopLossExit1.getTrigger()));
                    helper.setField(legType, OrderParameter.ORDER_TYPE, stopLossExit1.getSchedule());
                    helper.setField(legType, OrderParameter.OFFSET, stopLossExit1.getSequence());

                }

                if (obj instanceof ProfitableExit) {
                    ProfitableExit profitableExit1 = (ProfitableExit) obj;
                    OrderType legType = profitableExit1.getType();

                    helper.setField(legType, OrderParameter.REVERSE_FLAG, isReverseLimit(profitableExit1.getTarget()));
                    helper.setField(legType, OrderParameter.OFFSET, profitableExit1.getQuantity());
                }
            }
        }

        OcoTrailingStopOrProfitableExit ocoTrailingStopOrProfitableExit = null;
        // Same leg handling as the stop-loss OCO, with trailing-stop legs in place of stop-loss
        // legs.
        if (orderType == OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT) {
            ocoTrailingStopOrProfitableExit = (OcoTrailingStopOrProfitableExit) ruleSettings;
            if (ocoTrailingStopOrProfitableExit == null) {
                ocoTrailingStopOrProfitableExit = new OcoTrailingStopOrProfitableExit();
            }
            Iterator ocoTrailingIter = ocoTrailingStopOrProfitableExit.getLegs().iterator();
            while (ocoTrailingIter.hasNext()) {
                Object obj = ocoTrailingIter.next();
                if (obj instanceof TrailingStopExit) {
                    TrailingStopExit trailingStopExit1 = (TrailingStopExit) obj;
                    OrderType legType = trailingStopExit1.getType();

                    helper.setField(legType, OrderParameter.ORDER_TYPE, trailingStopExit1.getSchedule());
                    helper.setField(legType, OrderParameter.REVERSE_FLAG, isReverseStop(trailingStopExit1.getTrigger()));
                    helper.setField(legType, OrderParameter.CHASE_ACTIVATION_TRIGGER, trailingStopExit1.getSequence());
                    helper.setField(legType, OrderParameter.TRAILING_TRIGGER, trailingStopExit1.getTrailDistance());
                    helper.setField(legType, OrderParameter.OFFSET, trailingStopExit1.getLimitPrice());
                    helper.setField(legType, OrderParameter.BREAKEVEN_FLAG, trailingStopExit1.isTriggered());
                    helper.setField(legType, OrderParameter.BREAKEVEN_VALUE, trailingStopExit1.getOffset());
                }

                if (obj instanceof ProfitableExit) {
                    ProfitableExit profitableExit1 = (ProfitableExit) obj;
                    OrderType legType = profitableExit1.getType();

                    helper.setField(legType, OrderParameter.REVERSE_FLAG, isReverseLimit(profitableExit1.getTarget()));
                    helper.setField(legType, OrderParameter.OFFSET, profitableExit1.getQuantity());
                }
            }
        }

        OcoSplitBracketExit ocoSplitBracketExit = null;
        // Stop-loss legs are paired with split profit legs here; every other leg class is skipped.
        if (orderType == OrderType.OCO_SPLIT_BRACKET_EXIT) {
            ocoSplitBracketExit = (OcoSplitBracketExit) ruleSettings;
            if (ocoSplitBracketExit == null) {
                ocoSplitBracketExit = new OcoSplitBracketExit();
            }
            Iterator ocoSplitIter = ocoSplitBracketExit.getLegs().iterator();
            while (ocoSplitIter.hasNext()) {
                Object obj = ocoSplitIter.next();
                if (obj instanceof StopLossExit) {
                    StopLossExit stopLossExit1 = (StopLossExit) obj;
                    OrderType legType = stopLossExit1.getType();

                    helper.setField(legType, OrderParameter.REVERSE_FLAG, isReverseStop(stopLossExit1.getTrigger()));
                    helper.setField(legType, OrderParameter.ORDER_TYPE, stopLossExit1.getSchedule());
                    helper.setField(legType, OrderParameter.OFFSET, stopLossExit1.getSequence());

                }

                if (obj instanceof SplitProfitableExit) {
                    SplitProfitableExit splitProfitableExit1 = (SplitProfitableExit) obj;
                    OrderType legType = splitProfitableExit1.getType();

                    helper.setField(legType, OrderParameter.REVERSE_FLAG, isReverseLimit(splitProfitableExit1.getTarget()));
                    helper.setField(legType, OrderParameter.PERCENT_QUANTITY, splitProfitableExit1.getQuantity());
                    helper.setField(legType, OrderParameter.OFFSET_1, splitProfitableExit1.getSequence());
                    helper.setField(legType, OrderParameter.OFFSET_2, splitProfitableExit1.getSplitCount());

                }
            }
        }

        OcoTimedBracketExit ocoTimedBracketExit = null;
        // The only OCO form that also writes ENABLE_COMPONENT from each leg's getActive, so each
        // leg can be switched on or off on its own.
        if (orderType == OrderType.OCO_TIMED_BRACKET_EXIT) {
            ocoTimedBracketExit = (OcoTimedBracketExit) ruleSettings;
            if (ocoTimedBracketExit == null) {
                ocoTimedBracketExit = new OcoTimedBracketExit();
            }
            Iterator ocoTimedIter = ocoTimedBracketExit.getLegs().iterator();
            while (ocoTimedIter.hasNext()) {
                Object obj = ocoTimedIter.next();
                if (obj instanceof ProfitableExit) {
                    ProfitableExit profitableExit1 = (ProfitableExit) obj;
                    OrderType legType = profitableExit1.getType();

                    helper.setField(legType, OrderParameter.REVERSE_FLAG, isReverseLimit(profitableExit1.getTarget()));
                    helper.setField(legType, OrderParameter.OFFSET, profitableExit1.getQuantity());
                    helper.setField(legType, OrderParameter.ENABLE_COMPONENT, profitableExit1.getActive());
                }

                if (obj instanceof StopLossExit) {
                    StopLossExit stopLossExit1 = (StopLossExit) obj;
                    OrderType legType = stopLossExit1.getType();

                    helper.setField(legType, OrderParameter.REVERSE_FLAG, isReverseStop(stopLossExit1.getTrigger()));
                    helper.setField(legType, OrderParameter.ORDER_TYPE, stopLossExit1.getSchedule());
                    helper.setField(legType, OrderParameter.OFFSET, stopLossExit1.getSequence());
                    helper.setField(legType, OrderParameter.ENABLE_COMPONENT, stopLossExit1.getActive());
                }

                if (obj instanceof TimedExit) {
                    TimedExit timedExit1 = (TimedExit) obj;
                    OrderType legType = timedExit1.getType();

                    // The timed leg's time stamp is computed from the same start time as the other
                    // timed forms.
                    long ts = elapsedTime(timedExit1.getQuantity(), timedExit1.getSequence());
                    helper.setField(legType, OrderParameter.DATE_AND_TIME, ts);
                    helper.setField(legType, OrderParameter.ORDER_TYPE, timedExit1.getSchedule());
                    helper.setField(legType, OrderParameter.OFFSET, timedExit1.getDurationSeconds());
                    helper.setField(legType, OrderParameter.ENABLE_COMPONENT, timedExit1.getActive());
                }
            }
        }

        // Must come after every setField call: the contingency gets only what the helper holds at
        // this point.
        order.applyEdit(helper);
    }

    @Override
    public OrderSpec getOrder() {
        return strategy;
    }

    @Override
    public void setOrder(OrderSpec spec) {
        strategy = spec;
    }
}
