package CVS.chart;

import java.util.Objects;

class SubmitListener implements ChartLifecycleListener {
	final ChartArea panel;

	SubmitListener(ChartArea panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	/**
	 * Start does nothing, while submit and cancel go straight to the panel's orders.
	 */
	@Override
	public void onStart() { }
	@Override
	public void onSubmit() {
		panel.submitOrders();
	}

	@Override
	public void onCancel() {
		panel.cancelOrders();
	}
}
