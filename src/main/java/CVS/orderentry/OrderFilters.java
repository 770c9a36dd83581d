package CVS.orderentry;

import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.util.ObjectFilter;

/**
 * Order filters used by the order entry.
 */
public class OrderFilters {

    /**
     * Only the static factories below create filters.
     */
    private OrderFilters() {
    }

    /**
     * Returns an account filter that accepts single accounts and rejects account groups.
     * @return the filter
     */
    public static ObjectFilter regularFilter() {
        return account -> (account instanceof AccountDescription) && !AccountGroup2.isGroup((AccountDescription) account);
    }

    /**
     * Returns an order filter that accepts single-leg orders that are not in the
     * UNPLACED_DELETED state.
     * @return the filter
     */
    public static ObjectFilter getNotDeletedPlacedFilter() {
        // Every factory returns a new filter instance on each call, so callers never share state.
        return new NotDeletedPlacedFilter();
    }

    /**
     * Returns an order filter that selects orders that are active, meaning
     * they are not cancelled, suspended, queued, rejected or expired.
     * @return the filter
     */
    public static ObjectFilter getActiveStatusFilter() {
        return new ActiveStatusFilter();
    }

    /**
     * Returns a filter that accepts fills of the FILL kind.
     * @return the filter
     */
    public static ObjectFilter getFilledFillFilter() {
        return new FilledFillFilter();
    }

    /**
     * Returns a filter that accepts fills of the OPEN kind.
     * @return the filter
     */
    public static ObjectFilter getOpenFillFilter() {
        return new OpenFillFilter();
    }

    /**
     * Returns a filter that accepts cancelled orders.
     * @return the filter
     */
    public static ObjectFilter getDerivativeOrderFilter() {
        // Despite the name, this accepts cancelled orders only.
        return new DerivativeOrderFilter();
    }

    /**
     * Returns the query filter.
     * @return the filter
     */
    public static ObjectFilter getQueryFilter() {
        return new QueryFilter();
    }

    /**
     * Returns the rejected order filter.
     * @return the filter
     */
    public static ObjectFilter getRejectedOrderFilter() {
        return new RejectedOrderFilter();
    }

    /**
     * Returns the suspended or queued order filter.
     * @return the filter
     */
    public static ObjectFilter getSuspendedOrQueuedOrderFilter() {
        return new SuspendedOrQueuedOrderFilter();
    }

    /**
     * Returns the expired order filter.
     * @return the filter
     */
    public static ObjectFilter getExpiredOrderFilter() {
        return new ExpiredOrderFilter();
    }

    /**
     * Returns a filter that accepts all buy orders.
     * @return the filter
     */
    public static ObjectFilter getBuyOrderFilter() {
        return new BuyOrderFilter();
    }

    /**
     * Returns a filter that accepts all sell orders.
     * @return the filter
     */
    public static ObjectFilter getSellOrderFilter() {
        return new SellOrderFilter();
    }

    /**
     * Returns a filter for the specified order plugin provider.
     * @param provider the order plugin provider
     * @return the filter
     */
    public static ObjectFilter getProviderAcceptFilter( OrderPluginProvider provider ) {
        // The filter is bound to the given provider for its whole life.
        return new ProviderAcceptFilter( provider );
    }

    /**
     * Returns a quantity filter for the specified order plugin provider.
     * @param provider the order plugin provider
     * @return the filter
     */
    public static ObjectFilter getProviderQuantityFilter( OrderPluginProvider provider ) {
        // The filter is bound to the given provider for its whole life.
        return new ProviderQuantityFilter( provider );
    }

    /**
     * Returns a filter that accepts account descriptions of the regular account type.
     * @return the filter
     */
    public static ObjectFilter getRegularSessionFilter() {
        // This filter takes account descriptions, not orders. Any other item is rejected.
        return new RegularSessionFilter();
    }
}
