/*
 * Worker thread that builds one overlay chart, main or spread as chosen by the constructor flag,
 * stores it in the overlay's overlayChart, and calls the overlay's host hooks before and after the
 * build.
 */
package CVS.chart;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * thread for overlay creation
 */
class OverlayCreator extends WorkerThread
{
	private boolean fromMain = false;
	final ChartOverlay overlay;
	
	OverlayCreator(final ChartOverlay overlay, boolean main)
	{
		super("Chart - OVL - Create");
		this.overlay = Objects.requireNonNull(overlay);
		
		this.fromMain = main;
		this.overlay.registerHost();
	}
	
	/**
	 * builds the overlay chart
	 */
	@Override
	protected void doWork() 
	{
		if (this.fromMain)
			overlay.overlayChart = overlay.buildMainChart();
		else
			overlay.overlayChart = overlay.buildAlternateChart();
		
		overlay.unregisterHost();
	}
	
}
