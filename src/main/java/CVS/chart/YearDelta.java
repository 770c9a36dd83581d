/*
 * Primary and overlay years; both zero means no year is known.
 */
package CVS.chart;

class YearDelta {

	public int yearsPrimary, yearsOverlay;

	YearDelta(OverlayDataSource overlayDataSource) {
		super();
		yearsPrimary = 0;
		yearsOverlay = 0;
	}
}
