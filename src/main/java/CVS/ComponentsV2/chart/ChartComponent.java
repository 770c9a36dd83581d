/*
 * Base Swing panel for charts that draw a shared PieChart2 model and turn mouse activity into
 * hover highlighting, tooltips and slice clicks. The constructor registers the panel on the model,
 * with ToolTipManager and as its own mouse listener, then lets the subclass build its children
 * through initComponents. Mouse handlers ask the model what lies under the pointer and repaint
 * only when the model reports a change. A press and release on the same slice is passed to every
 * registered SliceClickListener.
 */
package CVS.ComponentsV2.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ToolTipManager;

public abstract class ChartComponent
	extends ComponentPanel
	implements ChartDataListener, MouseListener, MouseMotionListener
{
	private ObjectList listeners;
	private ColorRule selectedSlice;

	protected PieChart2 model;
	private boolean hoverEnabled;

	///////////////////////////////////////////////////////////////////////////

	public ChartComponent(PieChart2 theModel) {
		model = theModel;
		listeners = new ObjectList(0);
		hoverEnabled = true;
		registerListeners();
		// Subclass hook run from this constructor, so fields a subclass sets in its own
		// constructor are not yet assigned when it runs.
		initComponents();
		setBackground(Color.white);
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void dispose() {
		if (canClose())
			return;
		super.dispose();
		if (model != null) {
			model.removeListener(this);
			model = null;
		}
		if (listeners != null) {
			listeners.release();
			listeners = null;
		}
		selectedSlice = null;
		removeMouseMotionListener(this);
		removeMouseListener(this);
		ToolTipManager.sharedInstance().unregisterComponent(this);
		removeAll();
	}

	private void registerListeners() {
		model.addListener(this);
		// Registering with ToolTipManager is what makes Swing query getToolTipText(MouseEvent) as
		// the pointer moves.
		ToolTipManager.sharedInstance().registerComponent(this);
		addMouseMotionListener(this);
		addMouseListener(this);
	}

	///////////////////////////////////////////////////////////////////////////

	public void setModel(PieChart2 newModel) {
		PieChart2 oldModel = model;
		// The field changes first because the subclasses' applyChartType works on model; newModel
		// must not be null, since addListener is called on it. The old model is released only
		// after the new one is in place.
		model = newModel;
		applyChartType();
		model.addListener(this);
		if (oldModel != null)
			oldModel.release();
	}

	protected abstract void initComponents();

	protected abstract void applyChartType();

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void refresh() {
		repaint();
	}

	@Override
	public void showSlice(ColorRule slice) {
	}

	@Override
	public void showMessage(String message) {
	}

	public void setHoverEnabled(boolean enabled) {
		hoverEnabled = enabled;
	}

	@Override
	public void mouseDragged(MouseEvent evt) {
	}

	public void addSliceListener(SliceClickListener listener) {
		listeners.add(listener);
	}

	public void removeSliceListener(SliceClickListener listener) {
		if (canClose())
			return;
		if (listeners != null) {
			listeners.removeIdentity(listener);
		}
	}

	private void fireSliceClick(ColorRule slice, MouseEvent evt) {
		if (slice == null)
			return;
		for (SliceClickListener listener : (Iterable<SliceClickListener>) listeners) {
			listener.onSliceClicked(slice, evt);
		}
	}

	@Override
	public void mouseMoved(MouseEvent evt) {
		boolean mustRepaint = model.hoverSelect(evt, hoverEnabled);
		if (mustRepaint) {
			repaint();
		}
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
	}

	@Override
	public void mousePressed(MouseEvent evt) {
		selectedSlice = model.findSlice(evt);
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		ColorRule slice = model.findSlice(evt);
		if (slice != null) {
			// A click counts only when press and release find the same slice: pressing on slice A
			// and releasing on slice B fires nothing, nor does releasing outside any slice.
			if (slice.equals(selectedSlice)) {
				fireSliceClick(slice, evt);
			}
		}
		// Cleared on every release so a later release without a matching press cannot fire.
		selectedSlice = null;
	}

	@Override
	public void mouseEntered(MouseEvent evt) {
		boolean mustRepaint = model.clickSelect(evt, hoverEnabled);
		if (mustRepaint) {
			repaint();
		}
	}

	@Override
	public void mouseExited(MouseEvent evt) {
		boolean mustRepaint = false;
		if (hoverEnabled) {
			// Leaving the panel clears the model's selection only when hover is enabled; otherwise
			// the selection is left as it is.
			mustRepaint = model.resetSelection();
		}
		if (mustRepaint) {
			repaint();
		}
	}

	@Override
	public String getToolTipText(MouseEvent evt) {
		// The model's text wins; a null text or any Throwable falls back to the default tooltip,
		// and the error is reported rather than thrown.
		try {
			String aux = model.getTooltipText(evt);
			if (aux != null)
				return aux;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Pie Chart - Get tooltip text");
		}
		return super.getToolTipText(evt);
	}

	@Override
	public Point getToolTipLocation(MouseEvent evt) {
		// Without an event there is no pointer position, so the default placement is used.
		if (evt == null)
			return super.getToolTipLocation(evt);
		// getPoint returns a new Point, so shifting it leaves the event unchanged; a pointer at
		// (100, 40) puts the tooltip at (118, 58).
		Point location = evt.getPoint();
		location.x += 18;
		location.y += 18;
		return location;
	}

	///////////////////////////////////////////////////////////////////////////
}
