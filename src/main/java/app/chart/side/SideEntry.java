/*
 * Pairs a requested side with the callback SideSelector notifies; release only guards against
 * running twice before the base release.
 */
package app.chart.side;

import CVS.LifecycleObject;

class SideEntry extends LifecycleObject {

	private Side side;
	private SideCallback callback;

	SideEntry(Side side, SideCallback callback) {
		this.side = side;
		this.callback = callback;
	}

	@Override
	public void release() {
		if(isReleased2()) {
			return;
		}
		super.release();
	}

	Side getSide() {
		return this.side;
	}

	SideCallback getCallback() {
		return this.callback;
	}
}
