/*
 * Creates and registers the order from a confirmed entry dialog.
 * ConditionalOrdersDialog.addConditionalOrder passes this task to SwingUtils.runLargeOperation.
 * prepare takes the order from the editor and stamps it with the owning dialog's chart symbol,
 * precision and series descriptor. doWork then registers that order with the dialog's order
 * manager and logs it.
 */
package CVS.conditionalorders;

import CVS.util.LargeOperation;

class CreateOrderTask extends LargeOperation {
    ConditionalOrder createdOrder;
   final ConditionalOrderDialog editor;
   final ConditionalOrdersDialog dialog;

    CreateOrderTask(ConditionalOrdersDialog owner, ConditionalOrderDialog entryDialog) {
        super();
       this.editor = entryDialog;
       this.dialog = owner;
    }

    @Override
    public void complete() {
        // Do nothing
    }

    @Override
    public void prepare() {
        createdOrder = this.editor.getCondOrder();

        // set the symbol and the period
       createdOrder.setChartResolution(dialog.symbol, dialog.precision);

        // set the entry as well
       createdOrder.setDescriptor(dialog.orderEntry);
    }

    @Override
    public void doWork() {
       dialog.orderManager.registerOrder(createdOrder);

        // we're done, log that info
        ConditionalOrdersLog
                .log("New conditional order created: " + createdOrder);
    }
}
