package CVS.chainpanel.model;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A ComponentPanel for a scroll button.
 */
abstract class DropdownScroll extends ComponentPanel {
	
	/**
	 * Translucent composite, used while hovered or disabled.
	 */
	private static final Composite DISABLED_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);
	
	/**
	 * Label of the scroll button. The label identifies the button as up or down button.
	 */
	private String label;
	
	/**
	 * Mouse handler to catch the mouse events.
	 */
	private ScrollMouseHandler mouseHandler;

	/**
	 * The theme of the pad.
	 */
	private PadTheme item;
	
	/**
	 * Flag, if the mouse is hovering over this button.
	 */
	private boolean hovered;
	
	/**
	 * Flag, if the button is currently pressed.
	 */
	private boolean pressed;
	
	/**
	 * List of listeners.
	 */
	private ObjectList listeners;
	
	/**
	 * Thread which scrolls as long as the button is hold down.
	 */
	private ScrollThread scrollThread;
	
	/**
	 * Constructor.
	 * @param label String the label/identifier of this button.
	 * @param item PadTheme the theme of the items.
	 */
	public DropdownScroll(String label, PadTheme item) {
		super();
		this.label = label;
		this.item = item;
		// Scroll buttons have a fixed height of 15.
		setHeight2(15);
		mouseHandler = new ScrollMouseHandler(this);
		addMouseListener(mouseHandler);
		listeners = new ObjectList(1);
	}
	
	/**
	 * Release the receiver.
	 */
	@Override
	public void release() {
		if (canClose()) {
			return;
		}
		// The scroll thread is marked finished before the listener list is released.
		stopScroll();
		listeners.release();
		removeMouseListener(mouseHandler);
		item = null;
		super.release();
	}

	/**
	 * Get the theme of the pad.
	 * @return PadTheme the theme.
	 */
	public PadTheme getItem() {
		return item;
	}
	
	/**
	 * Respond to a hover-over event.
	 */
	final void onHover() {
		hovered = true;
		repaint();
	}
	
	/**
	 * Respond to a hover-end event.
	 */
	final void onHoverEnd() {
		hovered = false;
		repaint();
		// Leaving the button stops scrolling, even while it is still pressed; the pressed flag
		// stays set.
		stopScroll();
	}
	
	/**
	 * Respond to a press-scroll event.
	 */
	final void onPressScroll() {
		// A disabled button ignores presses and never starts scrolling.
		if (!isEnabled()) {
			return;
		}
		pressed = true;
		this.repaint();
		startScroll();
	}
	
	/**
	 * Respond to a release-scroll event.
	 */
	final void onReleaseScroll() {
		pressed = false;
		this.repaint();
		stopScroll();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling a pressed button releases it, which also stops scrolling.
		if (!enabled && pressed) {
			onReleaseScroll();
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		try {
			PadTheme look = item;
			// Nothing is painted after release has cleared the theme.
			if (look == null) {
				return;
			}
			
			// Background
			g.setColor(look.getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			
			// Scroll
			int pressed1 = 0;
			int pressed2 = 0;
			boolean enabled = isEnabled();
			if (pressed && enabled) {
				// Both offsets are 1 when pressed and enabled, 0 otherwise.
				pressed1 = pressed2 = 1;
			}
			// Paint translucent while hovered or disabled.
			if (!hovered && enabled) {
				paintScroll(g, pressed1, pressed2);
			}
			else {
				Graphics2D g2 = (Graphics2D)g;
				Composite currentComposite = g2.getComposite();
				// Alpha 0.4 over the background.
				g2.setComposite(DISABLED_COMPOSITE);
				paintScroll(g, pressed1, pressed2);
				// Restored so that later painting with the same graphics is not translucent.
				g2.setComposite(currentComposite);
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - dropdown scroll - paint scroll");
		}
	}

	/**
	 * Paint the scroll button.
	 * @param g Graphics the graphics for the painting.
	 * @param flag1 int, 1 if the button is pressed, otherwise 0.
	 * @param flag2 int, 1 if the button is pressed, otherwise 0.
	 */
	protected abstract void paintScroll(Graphics g, int flag1, int flag2);
	
	/**
	 * Add a scroll listener.
	 * @param listener ScrollListener the listener.
	 */
	public void addScrollListener(ScrollListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a scroll listener.
	 * @param listener ScrollListener the listener to remove.
	 */
	public void removeScrollListener(ScrollListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Notify the listeners.
	 */
	final void notifyListeners() {
		try {
			// A failing listener stops the notification of the listeners after it.
			for (int i = 0; i < listeners.size(); i++) {
				ScrollListener l = (ScrollListener)listeners.get(i);
				// The label tells the listener which button scrolls.
				l.onScroll(label);
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - dropdown scroll - notify scroll listeners");
		}
	}
	
	/**
	 * Start the scrolling.
	 */
	private synchronized void startScroll() {
		// Synchronized with stopScroll; a press while a thread is already running does nothing.
		if (scrollThread != null) {
			return; // Already started.
		}
		try {
			scrollThread = new ScrollThread(this);
			scrollThread.start();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - dropdown scroll - start scroll");
		}
	}
	
	/**
	 * Stop the scrolling.
	 */
	private synchronized void stopScroll() {
		if (scrollThread == null) {
			return; // Already stopped.
		}
		try {
			scrollThread.markFinished();
			// Cleared so the next press starts a new thread; the old one ends when its loop sees
			// the finished mark.
			scrollThread = null;
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - dropdown scroll - stop scroll");
		}
	}
	
}
