/*
 * Turns order and position callbacks from the order-entry session into log tasks pushed onto the
 * manager's write queue, so the log work runs on the writer thread. Every handler first skips EFP
 * orders that carry a position. The placement, cancel and replace handlers go on only for items
 * whose isEmpty returns true. When a callback lacks the order, they look up its details in the
 * session by account descriptor, current trading mode and order id. Attribute updates are ignored.
 */
package CVS.order.log;

import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryController;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import app.order.text.OrderStatusHelper;
import CVS.order.CareAction;
import CVS.order.OrderStatus;
import CVS.order.ReportAction;
import CVS.order.text.OrderEntryUtilities;

import java.util.Objects;

class OrderActivityLogListener extends NoOpParkCareListener
{
    final OrderActivityLogManager manager;
    
    OrderActivityLogListener(final OrderActivityLogManager manager) {
        super();
        Objects.requireNonNull(manager);
        this.manager = manager;
    }
    
	@Override
	public void fireOrdersHaveBeenPlaced(final ObjectListView orders, final boolean isPaperTrading) {
		// Each item in the batch is checked on its own, so continue skips only that item and the
		// rest of the batch is still queued.
		for (final OrderPlacedInfo order : (Iterable<OrderPlacedInfo>) orders) {
			if (OrderEntryUtilities.isEfpOrderWithPosition(order.getAccountDescriptor(), order.getOrder())) {
                continue;
            }
			if (!order.isEmpty()) {
                continue;
            }
            CVSOrder info = order.getOrder();
            // The fallback lookup may still return null; the ExecutionLogTask then logs nothing
            // for this item.
            if (info == null) {
                info = this.manager.session.getOrderDetailsFor(order.getAccountDescriptor().getDescriptor(), OrderEntryController.getInstance().getTradingMode(), order.getOrderIdStr());
            }
            this.manager.writeQueue.push(new ExecutionLogTask(this.manager, order.getAccountDescriptor(), info, isPaperTrading));
        }
    }
    
	@Override
	public void fireOrderHasBeenCancelled(final OrderIdentity order, final boolean isPaperTrading) {
		if (OrderEntryUtilities.isEfpOrderWithPosition(order.getAccountDescriptor(), order.getOrder())) {
            return;
        }
		if (!order.isEmpty()) {
            return;
        }
        CVSOrder entry = order.getOrder();
        if (entry == null) {
            entry = this.manager.session.getOrderDetailsFor(order.getAccountDescriptor().getDescriptor(), OrderEntryController.getInstance().getTradingMode(), order.getOrderId());
        }
        // A cancellation is queued as a FillLogTask, which builds the cancel event.
        this.manager.writeQueue.push(new FillLogTask(this.manager, order.getAccountDescriptor(), entry, isPaperTrading));
    }
    
	@Override
	public void fireOrderHasBeenReplaced(final OrderReplacedInfo r, final boolean isPaperTrading) {
		if (OrderEntryUtilities.isEfpOrderWithPosition(r.getAccountDescriptor(), r.getOrder())) {
            return;
        }
		if (!r.isEmpty()) {
            return;
        }
		// Both the old and the new order are always looked up by id, even if the callback carries
		// an order. If either lookup returns null, the PairLogTask logs nothing.
		final CVSOrder oldOrder = this.manager.session.getOrderDetailsFor(r.getAccountDescriptor().getDescriptor(), OrderEntryController.getInstance().getTradingMode(), r.getOldOrderIdStr());
		final CVSOrder newOrder = this.manager.session.getOrderDetailsFor(r.getAccountDescriptor().getDescriptor(), OrderEntryController.getInstance().getTradingMode(), r.getNewOrderIdStr());
        this.manager.writeQueue.push(new PairLogTask(this.manager, r.getAccountDescriptor(), oldOrder, newOrder, isPaperTrading));
    }
    
	@Override
    public void fireOrderUpdated(final AccountDescription account, final CVSOrder order, final boolean isPaperTrading) {
        if (OrderEntryUtilities.isEfpOrderWithPosition(account, order)) {
            return;
        }
		// A rejected order gets an ExpiryLogTask only when the filter reports it as the first
		// occurrence. ReplaceLogTask later applies the same check to rejected orders.
		if (OrderStatusHelper.isRejected(order) && this.manager.printer.isFirstOccurrence(order)) {
            this.manager.writeQueue.push(new ExpiryLogTask(this.manager, account, order, isPaperTrading));
        }
        if (order.getState() == OrderStatus.SUSPENDED) {
            this.manager.writeQueue.push(new SuspendLogTask(this.manager, account, order, isPaperTrading));
        }
        // This task is pushed for every update. A rejected, suspended order can therefore queue up
        // to three tasks, in the order expiry, suspend, replace.
        this.manager.writeQueue.push(new ReplaceLogTask(this.manager, account, order, isPaperTrading));
    }
    
	@Override
    public void firePositionsAdded(final AccountDescription account, final OrderEntry order, final boolean isPaperTrading) {
		if (OrderEntryUtilities.isEfpOrderWithPosition(account, order)) {
            return;
        }
		// For a plain entry, justOrder is true when it is not filled. For a FilledOrder it is
		// replaced by isUnderFilled. For example, a FilledOrder that is filled but under-filled
		// goes to OrderLogTask, while a filled non-FilledOrder entry goes to RejectLogTask.
		boolean justOrder = !order.isFilled();
        if (order instanceof FilledOrder) {
            justOrder = ((FilledOrder)order).isUnderFilled();
        }
        if (justOrder) {
            this.manager.writeQueue.push(new OrderLogTask(this.manager, account, order, isPaperTrading));
        }
        else {
            this.manager.writeQueue.push(new RejectLogTask(this.manager, account, order, isPaperTrading));
        }
    }
    
	@Override
	public void firePositionsRemoved(final AccountDescription account, final OrderEntry order, final boolean isPaperTrading) {
		if (OrderEntryUtilities.isEfpOrderWithPosition(account, order)) {
            return;
        }
        // Every non-EFP removal is queued; CancelLogTask itself drops group accounts when it runs.
        this.manager.writeQueue.push(new CancelLogTask(this.manager, account, order, isPaperTrading));
    }
    
	@Override
    public void fireOrderAttribUpdated(final AccountDescription account, final CVSOrder order, final CareAction action, final boolean isPaperTrading) {
    }
    
	@Override
	public void fireFillUpdated(final AccountDescription account, final FilledOrder order, final ReportAction action, final boolean isPaperTrading) {
        if (OrderEntryUtilities.isEfpOrderWithPosition(account, order)) {
            return;
        }
		// A null action or a SPECIAL_INSTRUCTION action produces no entry.
		if (action == null || action == ReportAction.SPECIAL_INSTRUCTION) {
            return;
        }
        this.manager.writeQueue.push(new AmendLogTask(this.manager, account, order, action, isPaperTrading));
    }
}
