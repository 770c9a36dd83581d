/*
 * Swaps the forward curve pane's content for a new descriptor list in three phases. prepare clears
 * the title message and shows the chart overlay. doWork replaces the pane's session and passes it
 * to the chart. complete picks the title message, removes the overlay and rebuilds the legend. The
 * pane's chart, title label and model are shared state with ForwardCurvePane2.
 */
package CVS.forwardcurve;

import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.LargeOperation;
import CVS.util.StringBuilderPool;

import java.util.HashMap;
import java.util.Objects;

/**
 * Task updating the contents of the forward curve pane.
 */
class ContentUpdateTask extends LargeOperation {
	final ForwardCurveDescriptorList descriptors;
	final ForwardCurvePane2 pane;

	/**
	 * Creates a new task.
	 * 
	 * @param newDescriptors
	 *            Descriptors governing the new series, or null.
	 */
	ContentUpdateTask(ForwardCurvePane2 pane, ForwardCurveDescriptorList newDescriptors) {

		descriptors = newDescriptors;
		this.pane = Objects.requireNonNull(pane);
	}

	/*
	 * (non-Javadoc)
	 * @see CVS.util.LargeOperation#prepare()
	 */
	@Override
	public void prepare() {

		pane.titleLabel.hideMessage();
		pane.chartPanel.showOverlay(descriptors);
		pane.repaint();
	}

	/*
	 * (non-Javadoc)
	 * @see CVS.util.LargeOperation#doWork()
	 */
	@Override
	public void doWork() {

		// The old session is released only after the chart has switched to the new one (or to
		// null), so the chart never keeps a released session.
		ForwardCurveSession oldModel = pane.model;

		if (descriptors != null) {
			pane.model = new ForwardCurveSession(descriptors);
		} else {
			pane.model = null;
		}

		pane.chartPanel.setSeries(pane.model);

		if (oldModel != null) {
			oldModel.release();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see CVS.util.LargeOperation#complete()
	 */
	@Override
	public void complete() {

		// No selectable data with descriptors present means either curves with no trading months,
		// reported with their root codes, or no curves at all, which falls back to the default
		// model.
		if (pane.chartPanel.hasSelectableData()) {
			pane.titleLabel.hideMessage();
		} else if (descriptors != null) {
			if (descriptors.getCurveCount() > 0) {
				final ObjectListView curves = descriptors.getActiveCurves();
				String rootsList = "";

				if (curves.size() > 1) {
					StringBuilder stringBuilder = StringBuilderPool.borrow();

					for (int i = 0; i < curves.size(); ++i) {
						CurveDescriptor series = (CurveDescriptor)curves.get(i);

						if (series == null) {
							continue;
						}

						if (i != 0) {
							stringBuilder.append(", ");
						}

						stringBuilder.append(series.getSecurity().getRootCode());
					}

					rootsList = stringBuilder.toString();
					StringBuilderPool.recycle(stringBuilder);
				} else if (curves.size() == 1) {
					// A single curve needs no separator, so no builder is borrowed.
					rootsList = ((CurveDescriptor)curves.first()).getSecurity().getRootCode();
				}

				HashMap parameters = new HashMap(1);
				parameters.put("root", rootsList);
				pane.titleLabel.showMessage(Messages.getMessage("General",
																"id_no_trading_months_for_root",
																parameters));
			} else {
				pane.setDefaultModel();
			}
		}

		pane.chartPanel.hideOverlay();
		pane.repaint();
		// Old legend items are removed from the registry before rebuildLegend clears them, and the
		// new items are registered afterwards.
		pane.unregisterLegendListeners();
		pane.rebuildLegend();
		pane.registerLegendListeners();
		pane.updateFont();
	}
}
