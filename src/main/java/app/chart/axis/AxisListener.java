/*
 * Contract for plots that an AxisScaleManager attaches, detaches and polls for enablement.
 */
package app.chart.axis;

public interface AxisListener {

	void attach(AxisScaleManager axis);

	void detach(AxisScaleManager axis);

	boolean isEnabled();
}
