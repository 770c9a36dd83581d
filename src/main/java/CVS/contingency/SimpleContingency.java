/*
 * Single-component contingency whose side, quantity and price are read from its attributes, and
 * which records contingency ids used to recognise related orders. orderRelation gives ENTRY for an
 * unplaced order tagged with this contingency's id. updateRelation gives ENTRY for an entry whose
 * account name appears in the id list. The list is created in initialize, and its changes and
 * scans lock on it, except getContingencyIds.
 */
package CVS.contingency;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.Side;
import CVS.quotes.ServiceLocator;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;

abstract class SimpleContingency extends OrderContingency {
    /**
     * Set and read here only through setReplicated and isReplicated.
     */
    private boolean replicated;
    /**
     * Created in initialize with capacity one and guarded by synchronizing on the list itself.
     */
    private ObjectList contingencyIds;

    public SimpleContingency(OrderType actionHandler) {
        super(actionHandler);
    }

    @Override
    protected void initialize() {
        super.initialize();
        contingencyIds = new ObjectList(1);
    }

    /**
     * Release resources and call super
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        contingencyIds.release();

        super.release();
    }

    @Override
    public Side getOrderType() {
        return (Side) getAttribute(OrderParameter.BUY_SELL);
    }

    @Override
    public int getQuantityKind() {
        return (Integer) getAttribute(OrderParameter.QUANTITY);
    }

    /**
     * Return averaged price from quantity and number of levels (if any)
     */
    public double getAveragePrice() {
        try {
            // Without NUMBER_OF_LEVELS the plain PRICE attribute is returned; otherwise the result
            // is a quantity-weighted average over levels numbered from 1.
            Object levelCount = getAttribute(OrderParameter.NUMBER_OF_LEVELS);
            if (levelCount == null) {
                return (Double) getAttribute(OrderParameter.PRICE);
            }
            int limit = (Integer) levelCount;
            double price = 0;
            int availableQuantity = 0;
            for (int i = 0; i < limit; i++) {
                int j = i + 1;
                double onePrice = (Double) getAttribute(OrderParameter.withIndex(OrderParameter.PRICE, j));
                int oneAvailable = (Integer) getAttribute(OrderParameter.withIndex(OrderParameter.QUANTITY, j));
                // Example: level 1 at price 10 with quantity 1 and level 2 at price 13 with
                // quantity 2 give (10 + 26) / 3 = 12.
                price += onePrice * oneAvailable;
                availableQuantity += oneAvailable;
            }
            // A total quantity of zero, including a level count of zero, gives NaN instead of
            // dividing by zero.
            if (availableQuantity == 0) {
                return Double.NaN;
            }
            return price / (double) availableQuantity;
        } catch (Throwable t) {
            // A missing or wrongly typed attribute fails its cast and also yields NaN.
            return Double.NaN;
        }
    }

    @Override
    public ContingencyRole contingencyRelation(OrderContingency contingency) {
        // Never related to other contingencies.
        return ContingencyRole.NONE;
    }

    /**
     * Given an order, determine how this contingency order is related to it.
     *
     * @param order an instance other than this one
     * @return the ContingencyRole value
     */
    @Override
    public ContingencyRole orderRelation(CVSOrder order) {
        // must be unplaced and linked to our id
        if (OrderStatusHelper.isUnplaced(order)) {
            // Only unplaced orders count, and only when their CONTINGENCY tag equals this
            // contingency's id.
            String contingencyId = order.getTag(OrderLinkType.CONTINGENCY);
            if ((contingencyId != null) && contingencyId.equals(getContingencyId())) {
                return ContingencyRole.ENTRY;
            }
        }
        return ContingencyRole.NONE;
    }

    @Override
    public ContingencyRole updateRelation(OrderEntry entry) {
        if (entry == null)
            return ContingencyRole.NONE;
        String account = entry.getAccountName();
        if (account == null) {
            return ContingencyRole.NONE;
        }

        // The entry's account name is compared against each stored id under the list lock; the
        // first equal one gives ENTRY.
        synchronized (contingencyIds) {
            for (int i = 0; i < contingencyIds.size(); i++) {
                if (((String) contingencyIds.get(i)).equals(account)) {
                    return ContingencyRole.ENTRY;
                }
            }
        }
        return ContingencyRole.NONE;
    }

    /**
     * Return a side, quantity, contract and price description.
     */
    @Override
    public String getTypeName() {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(OrderTextFormatter.describeSide(getOrderType())).append(" ");
            Contract contract = getOrder();
            sb.append(OrderEntryUtilities.formatQty(contract, getQuantityKind())).append(" ");
            if (contract != null) {
                // The name shown is that of the chain option the perpetual mapper resolves the
                // contract to.
                sb.append(ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper().resolveToChainOption(contract).getName());
            }
            double price = getAveragePrice();
            // The price part is left out when the average is NaN or there is no contract.
            if (contract != null && !Double.isNaN(price)) {
                String stringPrice = PriceCodec.formatValue(contract.getPriceSymbol(), getAveragePrice());
                sb.append(" @").append(stringPrice);
            }
            return sb.toString();
        } catch (Throwable t) {
            // Any failure is reported, and the description falls back to N/A.
            ErrorReporter.report(t, getClass(), "get details");
        }
        return "N/A";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int computeQuantity(boolean forceMinimal, Side newOrderSign, int newOrderQuantity,
                               boolean addExits) {
        // Contributes no quantity; with addExits it also deletes itself, with reason Reverse or
        // Flatten.
        if (addExits) {
            setStatus(OrderState2.DELETED, forceMinimal ? "Reverse" : "Flatten");
        }
        return 0;
    }

    /**
     * Mark / Unmark this as replicated.
     */
    public void setReplicated(boolean newValue) {
        replicated = newValue;
    }

    /**
     * Whether this is marked as replicated.
     */
    public boolean isReplicated() {
        return replicated;
    }

    /**
     * Add a contingency Id to that position
     *
     * @param contingencyId not added again if equal to the last added one
     */
    protected void addContingencyId(String contingencyId) {
        if (contingencyId == null)
            return;

        synchronized (contingencyIds) {
            // Only a repeat of the last id is skipped: adding A, B, A stores all three, while A, A
            // stores one.
            String last = (String) contingencyIds.last();
            if ((last != null) && contingencyId.equals(last))
                return;
            contingencyIds.add(contingencyId);
        }
    }

    public ObjectListView getContingencyIds() {
        return contingencyIds.getView();
    }

    /**
     * Set this position's contingency IDs
     */
    public void setContingencyIds(ObjectListView ids) {
        synchronized (contingencyIds) {
            // Clearing and refilling under the lock keeps updateRelation from seeing a
            // half-replaced list.
            contingencyIds.clear();
            contingencyIds.addAll(ids);
        }
    }
}
