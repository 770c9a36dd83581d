/*
 * Pairs a primary bar with the overlay bar matched to it.
 */
package CVS.chart;

class BoundaryPair {

	PriceBar first;
	PriceBar second;

	BoundaryPair(OverlayDataSource overlayDataSource, PriceBar primary, PriceBar overlay) {
		super();
		first = primary;
		second = overlay;
	}
}
