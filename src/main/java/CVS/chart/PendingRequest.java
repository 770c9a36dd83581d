/*
 * Holds a primary and an overlay bar index queued by OverlayDataSource.
 */
package CVS.chart;

class PendingRequest {

	int primaryIndex, overlayIndex;

	PendingRequest(OverlayDataSource overlayDataSource, int primary, int overlay) {
		super();
		primaryIndex = primary;
		overlayIndex = overlay;
	}
}
