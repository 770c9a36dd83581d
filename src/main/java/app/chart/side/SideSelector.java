/*
 * Resolves requested sides against the chart's value scale position. Each entry's callback gets
 * its requested side while the scale is on the right and the opposite side while it is on the
 * left; entries are notified once when added and again whenever the position flips, followed by a
 * repaint.
 */
package app.chart.side;

import CVS.LifecycleObject;
import CVS.chart.ChartSettings2;
import CVS.chart.ChartSurface;
import CVS.collections.ObjectList;

public class SideSelector extends LifecycleObject {

	/**
	 * True until settings say otherwise; any value other than 'Right' means left.
	 */
	private boolean rightSide;
	private ObjectList entries;
	private ChartSurface canvas;
	private int offset;

	public SideSelector(ChartSurface canvas) {
		this.rightSide = true;
		this.canvas = canvas;
		this.entries = new ObjectList();
	}

	@Override
	public void release() {
		if(isReleased2()) return;
		super.release();
		this.entries.release();
		this.canvas = null;
	}

	public void onSettingsChanged(ChartSettings2 cts) {
		if(cts == null) {
			return;
		}
		String value = (String)cts.getDrawing().getProperties().getProperty("Values Scale Position").getValue();
		boolean oldSide = this.rightSide;
		this.rightSide = value.equals("Right");

		if(oldSide != this.rightSide) {
			refreshEntries();
		}
	}

	public void addEntry(Side desiredSide, SideCallback callback) {
		SideEntry entry = new SideEntry(desiredSide, callback);
		notifyEntry(entry.getSide(), entry.getCallback());
		this.entries.add(entry);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * The offset applies only with the scale on the left; on the right it is always 0.
	 */
	public int getOffset() {
		if(this.rightSide) {
			return 0;
		}
		return this.offset;
	}

	public Side getSide() {
		return this.rightSide ? Side.RIGHT : Side.LEFT;
	}

	private void refreshEntries() {
		for(Object value : this.entries) {
			SideEntry entry = (SideEntry)value;
			notifyEntry(entry.getSide(), entry.getCallback());
		}
		this.canvas.repaint();
	}

	private void notifyEntry(Side desiredSide, SideCallback callback) {
		if(this.rightSide) {
			callback.onSideChanged(desiredSide);
		} else {
			// Mirrored: a LEFT request with the scale on the left gets RIGHT.
			callback.onSideChanged(Side.isRight(desiredSide) ? Side.LEFT : Side.RIGHT);
		}
	}
}
