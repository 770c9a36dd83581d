/*
 * Builds a thin bar under a card panel that the user drags up and down to change the panel's
 * height, with a silver glow while the pointer is over it. DragBarMouseAdapter drives it: a press
 * stores the starting height, each drag step calls resizeBy with the vertical pointer delta, and
 * the release records one undo/redo pair from the stored and current heights. Each resize writes
 * the new height into the host's bounds and preferred viewport size, then tells the registered
 * DragBarListener objects. Entering the bar while not dragging shows the glow and schedules a
 * DragBarTask to hide it; leaving hides it at once.
 */
package CVS.q.s.a.newsbar;

import CVS.ComponentsV2.TransparentPanel;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.util.ScheduledTask;
import CVS.workspace.UndoManager;
import CVS.collections.ObjectList;
import CVS.news2.CardPanel;
import CVS.news2.ColumnHeader;
import CVS.workspace.Undoable;
import CVS.news.print.Colors;
import CVS.news.print.UndoHandler;
import CVS.ComponentsV2.effects.GlowEffect;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class DragBar extends TransparentPanel {
	/**
	 * DragBarListener objects told after each height change made through resizeBy or
	 * restoreHeight.
	 */
	private ObjectList listeners;
	/**
	 * The panel whose height the bar changes; its preferred scrollable viewport size is both read
	 * and written here.
	 */
	private final CardPanel host;
	/**
	 * True between a mouse press and release; while set, scheduleFade neither shows the glow nor
	 * schedules the hide task.
	 */
	private boolean dragging;
	/**
	 * Produces the glow image; it is null after release, which makes painting and the fade methods
	 * return at once.
	 */
	private GlowEffect painter;
	private BufferedImage backgroundImage;
	/**
	 * Viewport height at the start of a drag, used as the undo target, then moved on to the new
	 * height once the pair is recorded.
	 */
	private int savedHeight;

	public DragBar(CardPanel host) {
		this.host = host;
		try {
			listeners = new ObjectList();
			// A one-pixel top-only border in the host's grid color separates the bar from the
			// panel above it.
			Border border = BorderFactory.createMatteBorder(1, 0, 0, 0, host.getGridColor());
			setBorder(border);
			painter = new GlowEffect(this);
			// Must come after the host is assigned, because createBackground sizes the image from
			// getPreferredSize, which reads the host's viewport width.
			backgroundImage = createBackground();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBar.DragBar() - ");
		}
	}

	@Override
	public void release() {
		if (canClose()) {
			return;
		}
		try {
			painter.reset();
			painter = null;
			backgroundImage = null;
			listeners.release();
			listeners = null;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBar.release() - ");
		}
		super.release();
	}

	@Override
	public Dimension getPreferredSize() {
		// The width follows the host's viewport width, while the height is fixed at 8 pixels.
		return new Dimension(host.getPreferredScrollableViewportSize().width, 8);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (painter == null) {
			return;
		}
		try {
			// The glow settings are applied again on every paint, so a change in the host's width
			// is picked up by the next repaint.
			painter.setGlowColor(Colors.SILVER_TRANSLUCENT);
			painter.setHeight(getPreferredSize().height);
			painter.setWidth(getPreferredSize().width);
			painter.setSource(backgroundImage);
			Image img = painter.getGlowImage();
			if (img != null) {
				// drawn a little larger than the bar so the glow spills past its edges
				((Graphics2D) g).drawImage(img, -2, 0,
						getPreferredSize().width + 10,
						getPreferredSize().height + 6, null);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBar.paintComponent() - ");
		}
	}

	/**
	 * Sizes the image from the preferred size at construction time, so a host viewport 300 wide
	 * gives a 300 by 8 image, filled with the graphics context's default color.
	 */
	private BufferedImage createBackground() {
		int w = getPreferredSize().width;
		int h = getPreferredSize().height;
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		try {
			result.createGraphics().fillRect(0, 0, w, h);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBar.createBufferedImage() - ");
		}
		return result;
	}

	private ScheduledTask createTimerTask() {
		return new DragBarTask(this);
	}

	/**
	 * Runs when the DragBarTask fires after the delay set in scheduleFade, hiding the glow and
	 * repainting.
	 */
	final void fadeStep() {
		if (canClose() || painter == null) {
			return;
		}
		if (painter != null) {
			painter.hide();
			repaint();
		}
	}

	void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	/**
	 * Adds pixels, negative when dragging up, to the host's current viewport height and keeps the
	 * result at least 2: a height of 5 with a delta of -10 gives -5, which becomes 2. The host
	 * keeps its position and viewport width, listeners are told, and the bar revalidates so the
	 * layout picks up the new preferred size.
	 */
	void resizeBy(int pixels) {
		try {
			int x = host.getX();
			int y = host.getY();
			int w = host.getPreferredScrollableViewportSize().width;
			int h = host.getPreferredScrollableViewportSize().height + pixels;
			if (h < 2) {
				h = 2;
			}
			host.setBounds(x, y, w, h);
			Dimension dim = new Dimension(w, h);
			host.setPreferredScrollableViewportSize(dim);
			notifyListeners();
			revalidate();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBar.handleResizeEvent() - ");
		}
	}

	public void addListener(DragBarListener listener) {
		listeners.add(listener);
	}

	private void notifyListeners() {
		try {
			for (DragBarListener dbl : (Iterable<DragBarListener>) listeners) {
				dbl.onResize();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBar.notifyDragBarListeners() - ");
		}
	}

	/**
	 * Called on mouse press, so recordUndo later knows where the drag began.
	 */
	void rememberHeight() {
		savedHeight = host.getPreferredScrollableViewportSize().height;
	}

	/**
	 * Creates an undo action back to the height stored at press time and a redo action to the
	 * current height, both aimed at the enclosing ColumnHeader. The undo manager is blocked while
	 * the two actions are created and unblocked before the pair is added.
	 */
	void recordUndo() {
		try {
			UndoManager.ensureInstance().block();
			ColumnHeader ch = (ColumnHeader) SwingUtilities.getAncestorOfClass(ColumnHeader.class, this);
			Undoable undo = UndoHandler.createMoveAction(ch, savedHeight);
			int newHeight = host.getPreferredScrollableViewportSize().height;
			Undoable redo = UndoHandler.createMoveAction(ch, newHeight);
			UndoManager.ensureInstance().unblock();
			UndoManager.ensureInstance().addUndoable(undo, redo);
			// The next recorded pair then starts from this height.
			savedHeight = newHeight;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBar.setUndoPairs() - ");
		}
	}

	/**
	 * Sets the host's height to an absolute value instead of adding a delta as resizeBy does; the
	 * preferred viewport height is held to at least 2.
	 */
	public void restoreHeight(int pixels) {
		try {
			int x = host.getX();
			int y = host.getY();
			int w = host.getPreferredScrollableViewportSize().width;
			int h = pixels;
			if (h < 2) {
				h = 2;
			}
			host.setBounds(x, y, w, pixels);
			Dimension dim = new Dimension(w, h);
			host.setPreferredScrollableViewportSize(dim);
			notifyListeners();
			revalidate();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBar.restoreHeight() - ");
		}
	}

	void scheduleFade() {
		if (canClose() || painter == null) {
			return;
		}
		try {
			// While a drag is under way nothing is shown or scheduled.
			if (!dragging) {
				painter.show();
				repaint();
				// hide the glow again after a short delay
				ScheduledTask task = createTimerTask();
				// The task is attached once to the default timer group with a delay of 500.
				TimerRegistry.getInstance().getDefaultGroup().attachOnce(task, 500L);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBar.mouseActionPerformed() - ");
			// On failure the painter is reset, the same call release makes.
			if (painter != null) {
				painter.reset();
			}
		}
	}

	/**
	 * Hides the glow immediately when the pointer leaves, unlike fadeStep, which runs after the
	 * scheduled delay.
	 */
	void fadeOut() {
		if (canClose() || painter == null) {
			return;
		}
		try {
			painter.hide();
			repaint();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBar.fadeOut() - ");
			if (painter != null) {
				painter.reset();
			}
		}
	}
}
