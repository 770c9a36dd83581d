/*
 * Flags the owning view dirty on every event; the periodic refresh task does the redraw.
 */
package CVS.rfq;

import CVS.ComponentsV2.listener.SimpleListener;

class DirtyMarker implements SimpleListener {
	final RfqView2 view;

	DirtyMarker(RfqView2 view) {
		this.view = view;
	}

	@Override
	public void onEvent() {
		view.dirty = true;
	}

}
