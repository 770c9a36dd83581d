package CVS.chart;

import java.util.Objects;

class SubmitListener implements ChartLifecycleListener {
	final ChartArea panel;

	SubmitListener(ChartArea panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	/**
	 * Activation does nothing, while submit and cancel go straight to the panel's orders.
	 */
	@Override
	public void onFrameActivated() { }

	@Override
	public void onFrameDeactivated() { }

	@Override
	public void onConstraintsUpdated() { }

	public void onSubmit() {
		panel.submitOrders();
	}

	public void onCancel() {
		panel.cancelOrders();
	}
}
