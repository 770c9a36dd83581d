/*
 * Holds an order's type, contract, account descriptor and three preview flags, and exposes them
 * through a keyed interface of setField and getField by OrderParameter. Subclasses override
 * setField and getField to handle their own parameters and pass the rest up the chain to this
 * class. They also list their parameters in getFields. toString walks getOrderTypes, or the single
 * orderType when that is null, and prints each parameter that getFields lists with its getField
 * value. copyFrom copies state field by field, and each override calls super first.
 */
package CVS.order.algo;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.r.order.MessageView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

// =============================================================================================================

public abstract class  AbstractOrder {

    // =============================================================================================================

    public AbstractOrder(OrderType orderType) {
        // The account starts null and all three preview flags start false; contract is left at its
        // default of null.
        this.orderType = orderType;

        account = null;

        previewWhenPlacingOrder = false;
        previewWhenCancelReplace = false;
        previewWhenCancel = false;
    }

    // -------------------------------------------------------------------------------------------------------------

    private Contract contract;

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public Contract getContract() {
        return this.contract;
    }

    // -------------------------------------------------------------------------------------------------------------

    protected OrderType orderType;

    public OrderType getOrderType() {
        return orderType;
    }

    /**
     * Produces "{[A k=v ], [B k=v ]}" when getOrderTypes returns a list, or a single "[A k=v ]"
     * group built from orderType otherwise. Every key=value pair is followed by a space, so each
     * group ends in " ]". It relies on getFields(type) returning a list for every type it prints.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();

        ObjectListView<OrderType> orderTypes = getOrderTypes();

        // Here getOrderTypes returns null, so the single-group branch runs unless a subclass
        // overrides getOrderTypes.
        if (orderTypes != null) {
            result.append("{");
            for (int i = 0; i < orderTypes.size(); i++) {
                OrderType type = orderTypes.get(i);
                // The separator goes before every group but the first, so two types print as "{[A
                // ...], [B ...]}".
                if (i != 0)
                    result.append(", ");
                result.append("[");
                result.append(type.getLookupName());
                result.append(" ");
                for (OrderParameter e : getFields(type)) {
                    result.append(e);
                    result.append("=");
                    result.append(getField(type, e));
                    result.append(" ");
                }
                result.append("]");
            }

            result.append("}");
        } else {
            OrderType type = orderType;
            result.append("[");
            result.append(type.getLookupName());
            result.append(" ");
            for (OrderParameter e : getFields(type)) {
                result.append(e);
                result.append("=");
                result.append(getField(type, e));
                result.append(" ");
            }
            result.append("]");
        }

        return result.toString();
    }

    // -------------------------------------------------------------------------------------------------------------

    public void copyFrom(AbstractOrder q) {

        orderType = q.orderType;

        contract = q.contract;

        previewWhenPlacingOrder = q.previewWhenPlacingOrder;
        previewWhenCancelReplace = q.previewWhenCancelReplace;
        previewWhenCancel = q.previewWhenCancel;

        account = q.account;
    }

    /**
     * Does nothing at this level; both arguments are ignored.
     */
    public void attach(OrderType type, AbstractOrder similar) {

    }

    // -------------------------------------------------------------------------------------------------------------

    public void setField(OrderType type, OrderParameter field, Object value) {

        if (field == OrderParameter.ACCOUNT) {
            if (value instanceof MessageView)
                account = (MessageView) value;
            if (value instanceof AccountDescription)
                account = ((AccountDescription) value).getDescriptor();
        }

        if (field == OrderParameter.CONTRACT)
            contract = (Contract) value;

        if (field == OrderParameter.PREVIEW_WHEN_PLACING_ORDER_FLAG)
            previewWhenPlacingOrder = (Boolean) value;

        if (field == OrderParameter.PREVIEW_WHEN_CXLR_ORDER_FLAG)
            previewWhenCancelReplace = (Boolean) value;

        if (field == OrderParameter.PREVIEW_WHEN_CXL_ORDER_FLAG)
            previewWhenCancel = (Boolean) value;
    }

    /**
     * Returns null for any parameter this class does not hold, which is where every subclass's
     * getField chain ends. Flags come back boxed as Boolean.
     */
    public Object getField(OrderType type, OrderParameter field) {
        if (field == OrderParameter.ACCOUNT)
            return account;

        if (field == OrderParameter.CONTRACT)
            return contract;

        if (field == OrderParameter.PREVIEW_WHEN_PLACING_ORDER_FLAG)
            return previewWhenPlacingOrder;

        if (field == OrderParameter.PREVIEW_WHEN_CXLR_ORDER_FLAG)
            return previewWhenCancelReplace;

        if (field == OrderParameter.PREVIEW_WHEN_CXL_ORDER_FLAG)
            return previewWhenCancel;

        return null;
    }

    /**
     * Routes through the type-taking form with this order's own orderType, so subclass overrides
     * of the three-argument methods still apply.
     */
    public void setField(OrderParameter field, Object value) {
        setField(orderType, field, value);
    }

    public Object getField(OrderParameter field) {
        return getField(orderType, field);
    }

    /**
     * No parameters are listed at this level; subclasses return their own list.
     */
    public ObjectListView<OrderParameter> getFields(OrderType type) {
        return null;
    }

    /**
     * Null marks an order with a single type, which selects the single-group branch in toString.
     */
    public ObjectListView<OrderType> getOrderTypes() {
        return null;
    }

    public ObjectListView<OrderParameter> getFields() {
        return getFields(orderType);
    }

    /**
     * Sets ACCOUNT parameters numbered 1 to orderCount through OrderParameter.withIndex. For a
     * group with 3 accounts and orderCount 5, indexes 1 to 5 get accounts 0, 1, 2, 0, 1. Otherwise
     * every index gets the same descriptor, or null when account is null. An orderCount of zero or
     * less sets nothing.
     */
    public void assignAccounts(AccountDescription account, int orderCount) {
        // With an account group, the orders take the group's accounts in turn
        if (account instanceof AccountGroup2) {
            ObjectListView<AccountDescription> accounts = ((AccountGroup2) account).getAccountList();
            for (int i = 0; i < orderCount; i++) {
                MessageView sel = null;
                // j is one-based, matching the level numbering that the multi-level getFields
                // methods produce.
                int j = (i + 1);
                AccountDescription group = accounts.get(i % accounts.size());
                // A null entry in the group's list gives that index a null account.
                sel = (group != null) ? group.getDescriptor() : null;
                setField(OrderParameter.withIndex(OrderParameter.ACCOUNT, j), sel);
            }

        } else {
            final MessageView sel = (account != null) ? account.getDescriptor() : null;
            for (int j = 0; j < orderCount; j++)
                setField(OrderParameter.withIndex(OrderParameter.ACCOUNT, j + 1), sel);
        }

    }

    // =============================================================================================================

    private MessageView account;

    private boolean previewWhenPlacingOrder, previewWhenCancelReplace, previewWhenCancel;

    // =============================================================================================================
}
