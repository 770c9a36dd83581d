/*
 * Rebuilds the order preview from the leg panels on the Swing event thread. refresh collects the
 * qualifying legs into adapters held in a shared list, reads the order type and, for
 * stop-with-limit types, the quote price, then hands a view of that list to the preview panel. The
 * adapters are replaced on each refresh and released in release().
 */
package CVS.orderentry5;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.PriceEditor;
import CVS.order.OrderType;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderTypePane;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

/**
 * An asynchronous preview updater
 */
class PreviewUpdater extends LifecycleObject {
	private OrderPreviewPanel preview;
	private OrderTypePane orderSource;
	private PriceEditor quoteSource;
	private ObjectListView legs;
	private ObjectList labels;

	public PreviewUpdater(OrderPreviewPanel preview,
	                      OrderTypePane orderSource,
	                      PriceEditor quoteSource,
	                      ObjectListView legs)
	{
		this.preview = preview;
		this.orderSource = orderSource;
		this.quoteSource = quoteSource;
		this.legs = legs;
		// Legs must not be null here, since its size is read.
		this.labels = new ObjectList(legs.size());
	}

	@Override
	public void release() {
		if (isReleased2()) return;
		// release the labels
		for (int i = 0; i < labels.size(); ++i) {
			LegConfigAdapter adapter = (LegConfigAdapter)labels.get(i);
			adapter.release();
		}
		labels.release();

		// release references
		legs = null;
		preview = null;
		orderSource = null;
		quoteSource = null;
		super.release();
	}

	public void refresh() {
		// Called off the event thread, refresh reschedules itself through a RefreshTask and
		// returns, so the Swing work below runs only on the event thread.
		if (!ThreadSupport.isOnEventThread()) {
			ThreadSupport.invokeLater(new RefreshTask(this));
			return;
		}

		try {
			OrderPreviewPanel preview = this.preview;
			OrderTypePane orderSource = this.orderSource;
			PriceEditor quoteSource = this.quoteSource;
			ObjectListView legs = this.legs;
			if (legs == null || preview == null) return;

			// grab the order type
			OrderType orderType = orderSource == null ? null : orderSource.getOrderType();

			// grab the quote price for stop limit
			double price = Double.NaN;
			// The price stays NaN unless the type is stop with limit, which the panel treats as no
			// price to show.
			if (OrderEntryUtilities.isStopWithLimitType(orderType))
				price = quoteSource.getValue();

			// get the arguments
			synchronized (labels) {
				// clear them out
				for (int i = 0; i < labels.size(); ++i) {
					LegConfigAdapter label = (LegConfigAdapter)labels.get(i);
					label.release();
				}
				labels.clear();

				// add the checked legs
				for (int i = 0; i < legs.size(); ++i) {
					OrderLegPanel leg = (OrderLegPanel)legs.get(i);
					// Unchecked legs, zero quantities and legs without a contract are left out of
					// the preview.
					if (leg.isChecked() && leg.getQuantity() != 0 && leg.getContract() != null) {
						LegConfigAdapter label = new LegConfigAdapter(leg);
						labels.add(label);
					}
				}
			}

			// update the preview
			preview.updatePreview(labels.getView(), orderType, price);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Order Ticket - update preview");
		}
	}
}
