/*
 * Holds one keyed Painter and paints it on request; after release, paint does nothing.
 */
package CVS.chart.order;

import CVS.LifecycleObject;

import java.awt.Graphics;

public class OverlayHolder extends LifecycleObject {
	private ViewContext view;
	private Painter painter;
	private String painterKey;

	@Override
	public void release() {
		if (isReleased2())
			return;

		view = null;

		painter = null;

		super.release();
	}

	/**
	 * A non-null painter always replaces the current one and its key, so a "Positions" tooltip
	 * displaces a "PL Lines" one.
	 */
	public void setPainter(Painter painter, String painterKey) {
		if (painter != null) {
			this.painter = painter;
			this.painterKey = painterKey;
		} else {
			// a null painter only clears the one registered under the same key
			if (this.painterKey != null && this.painterKey.equals(painterKey)) {
				this.painter = painter;// null
				this.painterKey = painterKey;
			}
		}
	}

	public void paint(Graphics g) {
		if (painter != null)
			painter.paint(g);
	}
}
