package CVS.conditionalorders;

/**
 * The manager's listener on its own orders: an added or replacing end-of-session order has the
 * session status checked at once, so an order for a settled session does not wait for the next
 * periodic check to be disabled.
 */
class SessionListener implements ConditionalOrderListener {

    final ConditionalOrdersManager owner;

    SessionListener(ConditionalOrdersManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAdded(ConditionalOrder order) {
        check(order);
    }

    @Override
    public void onRemoved(ConditionalOrder order) {
    }

    @Override
    public void onReplaced(ConditionalOrder oldOrder, ConditionalOrder newOrder) {
        check(newOrder);
    }

    private void check(ConditionalOrder order) {
        if (order != null && order.isEnabled()
                && order.getExpiry() == ConditionalOrderExpiry.END_OF_SESSION) {
            owner.checkSessionStatus();
        }
    }
}
