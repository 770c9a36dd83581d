/*
 * Keeps the stop-loss and take-profit editors of an order ticket in step with the exit orders
 * attached to a multi-leg order. updateFields copies prices out of the attached contingencies into
 * the two editors. updateEntry goes the other way: it turns the editor values into one stop exit,
 * profit exit or OCO bracket, which replaces whatever was attached. NaN stands for "no price" in
 * both directions. The two extract...FromOrder methods read the same prices for a live order by
 * scanning the orders the order-entry API lists for its account and contract. After release the
 * fields are null, so both update methods return at once.
 */
package CVS.order.entry.widgets;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.r.order.AttachedContingencies;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderParameter;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.order.algo.ProfitableExit;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.util.ErrorReporter;

class ContingencyUpdater extends LifecycleObject {
    private MultiLegOrder order;
    private ContingencyEditor stopLossField;
    private ContingencyEditor takeProfitField;

    public ContingencyUpdater(MultiLegOrder order, ContingencyEditor stopLossField, ContingencyEditor takeProfitField) {
        this.order = order;
        this.stopLossField = stopLossField;
        this.takeProfitField = takeProfitField;
    }

    @Override
    public void release() {
        // A second release returns here before touching any field.
        if (isReleased2()) {
            return;
        }
        // Dropping these references makes any later updateFields or updateEntry return early at
        // its null check.
        order = null;
        stopLossField = null;
        takeProfitField = null;
        super.release();
    }

    /**
     * Scans the attached contingencies in order and returns the first stop price it finds, either
     * from a standalone stop-loss exit or from the stop leg of an OCO bracket. With no such exit,
     * or on any error (which is reported), the result is NaN.
     */
    public double extractStopLossFromEntry(MultiLegOrder entry) {
        double stopLoss = Double.NaN;
        try {
            AttachedContingencies contingencies = entry.getAttachedContingencies();
            for (int i = 0; i < contingencies.getContingencyCount(); i++) {
                AbstractOrder ao = contingencies.getContingency(i);
                if (ao instanceof StopLossExitDescriptor) {
                    return ((StopLossExitDescriptor) ao).getPrice();
                }
                else if (ao instanceof OcoStopLossOrProfitableExit) {
                    return ((OcoStopLossOrProfitableExit) ao).getStopLoss().getPrice();
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OE - contingencies updater - extract stop loss from entry");
        }
        return stopLoss;
    }

    /**
     * Unlike the stop-loss scan, a plain ProfitableExit does not end the loop. Its price is kept
     * and the scan goes on, so a later ProfitableExit overwrites it and a later OCO bracket
     * returns its profit leg at once. No matching exit gives NaN.
     */
    public double extractTakeProfitFromEntry(MultiLegOrder entry) {
        double takeProfit = Double.NaN;
        try {
            AttachedContingencies contingencies = entry.getAttachedContingencies();
            for (int i = 0; i < contingencies.getContingencyCount(); i++) {
                AbstractOrder ao = contingencies.getContingency(i);
                if (ao instanceof ProfitableExit) {
                    takeProfit = ((ProfitableExit) ao).getPrice();
                }
                else if (ao instanceof OcoStopLossOrProfitableExit) {
                    return ((OcoStopLossOrProfitableExit) ao).getProfitable().getPrice();
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OE - contingencies updater - extract take profit from entry");
        }
        return takeProfit;
    }

    public void updateFields() {
        try {
            // The fields are copied into locals so that the null check and the later uses see the
            // same references even if release runs in between.
            MultiLegOrder entry = order;
            ContingencyEditor stopLoss = stopLossField;
            ContingencyEditor takeProfit = takeProfitField;
            if (entry == null || stopLoss == null || takeProfit == null) {
                return;
            }
            double stopLossPrice = extractStopLossFromEntry(entry);
            double takeProfitPrice = extractTakeProfitFromEntry(entry);
            // NaN is written as it is, so an editor is set to NaN when the order carries no
            // matching exit.
            stopLoss.setValue(stopLossPrice);
            takeProfit.setValue(takeProfitPrice);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OE - contingencies updater - update fields");
        }
    }

    public void updateEntry() {
        try {
            MultiLegOrder entry = order;
            ContingencyEditor stopLoss = stopLossField;
            ContingencyEditor takeProfit = takeProfitField;
            if (entry == null || stopLoss == null || takeProfit == null) {
                return;
            }
            // Which exit gets built depends on which editors hold a number. Both give an OCO
            // bracket, only the stop gives a stop-loss exit, only the profit gives a profit exit,
            // and neither gives none. Example: stop 95.0 and profit NaN lead to
            // createStopOrder(entry, 95.0).
            double stopLossPrice = stopLoss.getValue();
            double takeProfitPrice = takeProfit.getValue();
            AbstractOrder bracket = null;
            if (!Double.isNaN(stopLossPrice) && !Double.isNaN(takeProfitPrice)) {
                bracket = createBracketOrder(entry, takeProfitPrice, stopLossPrice);
            }
            else if (!Double.isNaN(stopLossPrice)) {
                bracket = createStopOrder(entry, stopLossPrice);
            }
            else if (!Double.isNaN(takeProfitPrice)) {
                bracket = createTakeProfit(entry, takeProfitPrice);
            }
            // All existing contingencies are removed even when bracket is null, so clearing both
            // editors detaches every exit. Removing the last element on each pass shrinks the
            // count by one until it reaches zero.
            AttachedContingencies contingencies = entry.getAttachedContingencies();
            while (contingencies.getContingencyCount() > 0) {
                contingencies.removeContingency(contingencies.getContingency(contingencies.getContingencyCount() - 1));
            }
            if (bracket != null) {
                bracket.setField(OrderParameter.ACCOUNT, entry.getPricing());
                contingencies.addContingency(bracket);
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OE - contingencies updater - update entry");
        }
    }

    /**
     * Builds a profit exit on the current leg's contract and quantity, on the side opposite the
     * leg: a BUY leg gets a SELL exit and any other side gets BUY. A failing setter is reported,
     * and the partly filled exit is still returned.
     */
    private ProfitableExit createTakeProfit(MultiLegOrder entry, double price) {
        ProfitableExit profitable = new ProfitableExit();
        try {
            profitable.setField(OrderParameter.ACCOUNT, entry.getPricing());
            profitable.setField(OrderParameter.CONTRACT, entry.getCurrentLegSecurity());
            profitable.setField(OrderParameter.PRICE, price);
            profitable.setField(OrderParameter.REVERSE_FLAG, Boolean.FALSE);
            profitable.setField(OrderParameter.BUY_SELL, entry.getCurrentLegInstrument() == Side.BUY ? Side.SELL : Side.BUY);
            profitable.setField(OrderParameter.QUANTITY, entry.getCurrentLegQuantity());
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OE - contingencies updater - create take profit");
        }
        return profitable;
    }

    /**
     * Filled like createTakeProfit, except that the order type is also set to STOP.
     */
    private StopLossExitDescriptor createStopOrder(MultiLegOrder entry, double price) {
        StopLossExitDescriptor stopLoss = new StopLossExitDescriptor();
        try {
            stopLoss.setField(OrderParameter.ACCOUNT, entry.getPricing());
            stopLoss.setField(OrderParameter.CONTRACT, entry.getCurrentLegSecurity());
            stopLoss.setField(OrderParameter.ORDER_TYPE, OrderType.STOP);
            stopLoss.setField(OrderParameter.PRICE, price);
            stopLoss.setField(OrderParameter.REVERSE_FLAG, Boolean.FALSE);
            stopLoss.setField(OrderParameter.BUY_SELL, entry.getCurrentLegInstrument() == Side.BUY ? Side.SELL : Side.BUY);
            stopLoss.setField(OrderParameter.QUANTITY, entry.getCurrentLegQuantity());
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OE - contingencies updater - create take profit");
        }
        return stopLoss;
    }

    /**
     * The bracket holds both child exits and also carries the account, contract, opposite side and
     * quantity on itself.
     */
    private OcoStopLossOrProfitableExit createBracketOrder(MultiLegOrder entry, double takeProfitPrice, double stopLossPrice) {
        OcoStopLossOrProfitableExit bracket = new OcoStopLossOrProfitableExit();
        try {
            StopLossExitDescriptor stopLoss = createStopOrder(entry, stopLossPrice);
            ProfitableExit profitable = createTakeProfit(entry, takeProfitPrice);
            bracket.setStopLoss(stopLoss);
            bracket.setProfitable(profitable);
            bracket.setField(OrderParameter.ACCOUNT, entry.getPricing());
            bracket.setField(OrderParameter.CONTRACT, entry.getCurrentLegSecurity());
            bracket.setField(OrderParameter.BUY_SELL, entry.getCurrentLegInstrument() == Side.BUY ? Side.SELL : Side.BUY);
            bracket.setField(OrderParameter.QUANTITY, entry.getCurrentLegQuantity());
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OE - contingencies updater - create take profit");
        }
        return bracket;
    }

    /**
     * Finds the account for the live order's account reference, lists the orders for that
     * account's order descriptor and contract, and keeps only contingencies whose relation to this
     * order is ENTRY. The first stop-loss exit or OCO bracket among them gives the stop price. A
     * null list, no match, or an error all give NaN.
     */
    public double extractStopLossFromOrder(CVSOrder entry) {
        double stopLoss = Double.NaN;
        try {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            AccountDescription refData = api.getAccountForRef(entry.getAccount());
            Contract security = entry.getContract();
            ObjectListView orders = api.getOrdersForInstrument(refData, refData.getDescriptor().getOrder(), security);
            if (orders != null) {
                for (int i = 0; i < orders.size(); i++) {
                    // Every listed element is cast to OrderContingency. Any other element type
                    // throws, and the catch below reports it and leaves NaN.
                    OrderContingency ox = (OrderContingency) orders.get(i);
                    if (ox.orderRelation(entry) == ContingencyRole.ENTRY) {
                        AbstractOrder ao = ox.getOrderInfo();
                        if (ao instanceof StopLossExitDescriptor) {
                            return ((StopLossExitDescriptor) ao).getPrice();
                        }
                        else if (ao instanceof OcoStopLossOrProfitableExit) {
                            return ((OcoStopLossOrProfitableExit) ao).getStopLoss().getPrice();
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OE - contingencies updater - extract stop loss from order");
        }
        return stopLoss;
    }

    /**
     * Mirrors extractStopLossFromOrder for the profit price, and keeps the same handling of a
     * plain ProfitableExit as extractTakeProfitFromEntry: the last one seen wins unless an OCO
     * bracket returns first.
     */
    public double extractTakeProfitFromOrder(CVSOrder entry) {
        double takeProfit = Double.NaN;
        try {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            AccountDescription refData = api.getAccountForRef(entry.getAccount());
            Contract security = entry.getContract();
            ObjectListView orders = api.getOrdersForInstrument(refData, refData.getDescriptor().getOrder(), security);
            if (orders != null) {
                for (int i = 0; i < orders.size(); i++) {
                    OrderContingency ox = (OrderContingency) orders.get(i);
                    if (ox.orderRelation(entry) == ContingencyRole.ENTRY) {
                        AbstractOrder ao = ox.getOrderInfo();
                        if (ao instanceof ProfitableExit) {
                            takeProfit = ((ProfitableExit) ao).getPrice();
                        }
                        else if (ao instanceof OcoStopLossOrProfitableExit) {
                            return ((OcoStopLossOrProfitableExit) ao).getProfitable().getPrice();
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OE - contingencies updater - extract take profit from order");
        }
        return takeProfit;
    }

}
