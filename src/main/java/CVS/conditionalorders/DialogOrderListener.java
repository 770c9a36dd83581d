package CVS.conditionalorders;

/**
 * This class forwards the events of the conditional orders collection to the
 * conditional orders dialog.
 */
class DialogOrderListener implements ConditionalOrderListener {
   final ConditionalOrdersDialog dialog;

    DialogOrderListener(ConditionalOrdersDialog owner) {
        super();
       dialog = owner;
    }

    /**
     * This check ignores case, but refreshOrder repeats the test case-sensitively. An order is
     * shown only if both checks pass.
     */
    public void onAdded(ConditionalOrder conditionalOrder) {
        // add the conditional order to the table if it was added to the
        // collection and it relates to the chart it displays
        if (dialog.chartName
                .equalsIgnoreCase(conditionalOrder.getChartName())) {
            dialog.refreshOrder(conditionalOrder);
        }
    }

    public void onRemoved(ConditionalOrder conditionalOrder) {
        // The dialog's addOrder removes the order from its table.
        dialog.addOrder(conditionalOrder);
    }

    public void onReplaced(ConditionalOrder originalOrder,
                           ConditionalOrder updatedOrder) {
        dialog.replaceOrder(originalOrder, updatedOrder);
    }
}
