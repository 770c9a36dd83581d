/*
 * Background task that builds the indicator named by dropped text for the panel's instrument kind
 * and adds it to the chart view; an indicator that is not enabled is handed back to the registry
 * instead, and a null result does nothing.
 */
package CVS.chart;

import CVS.util.RunnableTask;

import java.util.Objects;

class LoadContractTask extends RunnableTask {
	final String name;
	final DragDropHandler handler;

	LoadContractTask(DragDropHandler handler, String name) {
		super();
		this.name = name;
		Objects.requireNonNull(handler);
		this.handler = handler;
	}

	@Override
	protected void execute() {
		IndicatorRegistry registry = IndicatorRegistry.getInstance();
		AbstractIndicator indicator = registry.createIndicator(name, handler.panel.instrumentKind);
		if(indicator != null) {
			if(indicator.isEnabled4()) {
				handler.panel.chartView.addIndicator(indicator);
			} else {
				registry.releaseIndicator(indicator);
			}
		}
	}
}
