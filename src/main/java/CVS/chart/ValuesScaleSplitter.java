/*
 * Draws a vertical divider line inside bounds and lets it be dragged with the mouse. position is
 * measured from the left edge, or from the right edge when onSideChanged reports a right side.
 * updateCursor swaps in a resize cursor near the line, and startDrag, drag and endDrag move it.
 * setPosition and drag clamp position through clampPosition, which reads offset, so setOffset has
 * to be called first. Every real change of position notifies the NameHandler listeners with the
 * title.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import app.chart.popup.ChartColors;
import app.chart.side.Side;
import app.chart.side.SideCallback;
import app.chart.side.SideSelector;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * The <code>ValuesScaleSplitter</code> class offers a draggable divider.
 * The divider can be dragged and updates are passed to registered listeners.
 * 
 */
class ValuesScaleSplitter implements SideCallback {

	private String title;
	private JComponent component;
	private ObjectList listeners;
	private Rectangle bounds;
	/**
	 * Distance in pixels from the active edge. It starts at 75 and is not clamped until it is
	 * first changed.
	 */
	private int position;
	private Color color;
	private boolean dragging;
	private Cursor savedCursor;
	private boolean visible = true;
	private Side orientation;
	private SideSelector offset;

	/**
	 * Creates a new instance of ValuesScaleSplitter.
	 */
	public ValuesScaleSplitter(JComponent owner) {
		super();

		component = owner;
		listeners = new ObjectList(1);
		position = 75;
		bounds = new Rectangle();
		savedCursor = null;
		color = Color.RED;
		dragging = false;

		title = "";
	}

	public void dispose() {
		listeners.release();
		component = null;
		offset = null;
	}

	/**
	 * Set Splitter Sent Event Title
	 * 
	 * @param V the title passed to listeners
	 * 
	 */
	public void setTitle(String V) {
		title = V;
	}

	public void paint(Graphics G, InteractionMode I) {

		if (!isVisible()) {
			return;
		}

		int X1 = 0;

		// With bounds.x 0 and width 400, position 75 puts the line at x 325 on the right side and
		// at x 75 otherwise.
		if (Side.isRight(orientation)) {
			X1 = bounds.x + bounds.width - position;
		} else {
			X1 = bounds.x + position;
		}

		// Selection mode draws in the chart foreground colour instead of the colour set through
		// setColor.
		if (I == InteractionMode.SELECTION) {
			G.setColor(ChartColors.FOREGROUND);
		} else {
			G.setColor(color);
		}

		G.drawLine(X1, bounds.y, X1, bounds.y + bounds.height);
	}

	/**
	 * Add listener to this object
	 * 
	 */
	public void addListener(NameHandler L) {
		listeners.add(L);
	}

	/**
	 * Remove listener from this object
	 * 
	 */
	public void removeListener(NameHandler L) {
		listeners.removeIdentity(L);
	}

	/**
	 * Notify listeners about change, the title is being passed as data!
	 * 
	 */
	void notifyListeners() {

		// send message
		for (int i = 0; i < listeners.size(); i++) {
			// An exception from one listener is reported and the loop carries on with the rest.
			NameHandler L = (NameHandler) listeners.get(i);
			try {
				L.onSplitterMoved(title);
			} catch (Exception w) {
				ErrorReporter.report(w, this.getClass(),
						"Modules/Charts/valuesScaleSplitter - splitterUpdated "
								+ title);
			}
		}
		
	}

	boolean isDragging() {
		return dragging;
	}

	public boolean startDrag(int x, int y) {

		if (isOnHandle(x, y)) {
			dragging = true;
			return true;
		} else {
			return false;
		}
	}

	public boolean endDrag(int x, int y) {

		if (dragging) {
			dragging = false;

			return true;
		} else {
			return false;
		}
	}

	public boolean drag(int x, int y) {

		if (dragging) {
			int oldPosition = position;
			if (Side.isRight(orientation)) {
				// On the right side with bounds.x 0 and width 400, a mouse x of 300 gives a raw
				// position of 100 before clamping.
				position = clampPosition(bounds.x + bounds.width - x);
			} else {
				position = clampPosition(x - bounds.x);
			}

			// Notifies only on a real change, so dragging past a clamp limit sends no repeated
			// events.
			if (oldPosition != position) {
				notifyListeners();
			}

			return true;
		} else {
			return false;
		}
	}

	public boolean updateCursor(int x, int y) {

		if (isOnHandle(x, y)) {
			// A non-null savedCursor means the resize cursor is showing. The original cursor is
			// saved only once, so repeated calls over the handle do not overwrite it.
			if (savedCursor == null) {
				savedCursor = component.getCursor();
				component.setCursor(Cursor
						.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			}

			return true;
		} else {
			if (savedCursor != null) {
				component.setCursor(savedCursor);
				savedCursor = null;
			}

			return false;
		}
	}

	boolean isOnHandle(int x, int y) {

		int X1 = 0;

		if (Side.isRight(orientation)) {
			X1 = bounds.x + bounds.width - position;
		} else {
			X1 = bounds.x + position;
		}

		// Strict bounds, so the handle is the three pixels X1-1 through X1+1.
		if ((X1 - 2) < x && x < (X1 + 2)) {
			return true;
		} else {
			return false;
		}
	}

	public void setPosition(int aPosition) {

		int oldPosition = position;
		position = clampPosition(aPosition);

		if (oldPosition != position) {
			notifyListeners();
		}
	}

	public int getPosition() {
		return position;
	}

	private int clampPosition(int aPosition) {

		// With an offset of 5 the allowed range is 15 to 255, so 300 becomes 255 and 3 becomes 15.
		if (aPosition < (10 + offset.getOffset())) {
			aPosition = 10 + offset.getOffset();
		}

		if (aPosition > (250 + offset.getOffset())) {
			aPosition = 250 + offset.getOffset();
		}

		return aPosition;
	}

	public void setBounds(int x, int y, int width, int height) {
		bounds.setBounds(x, y, width, height);
	}

	/**
	 * Returns the live Rectangle, so changes made by a caller move the splitter.
	 */
	public Rectangle getBounds() {
		return bounds;
	}

	public void setColor(Color aColor) {
		color = aColor;
	}

	public Color getColor() {
		return color;
	}

	public void setVisible(boolean V) {
		this.visible = V;
	}

	public boolean isVisible() {
		return this.visible;
	}

	@Override
	public void onSideChanged(Side aSide) {
		orientation = aSide;
	}

	public Side getOrientation() {
		return orientation;
	}

	protected void setOffset(SideSelector aSide) {
		offset = aSide;
	}
}
