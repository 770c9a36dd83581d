/*
 * On a model change, copies the chart owner's model values into the panel's settings and then into
 * workingSettings so both match, queues a canvas repaint through SwingUtils.invokeLater, and
 * clears the chart model's ready flag.
 */
package CVS.volskew;

import CVS.util.SwingUtils;

import java.util.Objects;

class ModelChangeHandler implements SkewModelObserver {

	final VolSkewPanel panel;

	ModelChangeHandler(VolSkewPanel panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void modelChanged(SkewModel aModel) {

		// sync up settings for consistency
		panel.settings.getSettings().copyFrom(panel.chartOwner.getModel().getSettings());
		panel.workingSettings.copyFrom(panel.settings);

		SwingUtils.invokeLater(new RepaintTask(
				this));

		if(panel.chartOwner != null && panel.chartOwner.getChartModel() != null) {
			panel.chartOwner.getChartModel().setReady(false);
		}

	}

}
