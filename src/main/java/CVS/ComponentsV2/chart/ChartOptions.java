/*
 * Exposes two boolean chart flags, active and interactive.
 */
package CVS.ComponentsV2.chart;

public interface ChartOptions {
	public boolean isActive();

	public boolean isInteractive();
}
