/*
 * Rebuilds the owner's renderer on every pair-change event from the primary chart's data view.
 */
package CVS.chart;

class LinesListener implements PairListener {

	final OverlayDataSource owner;

	LinesListener(OverlayDataSource overlayDataSource) {
		super();
		owner = overlayDataSource;
	}

	@Override
	public void onPairChanged(PlotItem previous, PlotItem current) {
		owner.refreshLines();
	}
}
