/*
 * Base for the arrow buttons above and below the scrollable list. A mouse listener drives the
 * hover and press state, and painting dims or offsets the arrow that subclasses draw. Holding the
 * button starts a ScrollThread, which repeatedly notifies the registered scroll listeners with
 * this button's command. Release, leaving the button, disabling it or disposing it stops that
 * thread.
 */
package CVS.ComponentsV2.scroll;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

abstract class ScrollButton extends ComponentPanel {

	/**
	 * Source-over at 40% opacity, used to dim the arrow while the button is hovered or disabled.
	 */
	private static final Composite pressedComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);

	private String command;

	private ScrollButtonMouseListener mouseHandler;

	private boolean hovered;
	private boolean pressed;

	/**
	 * ScrollListener instances; each scroll step passes them the command string.
	 */
	private ObjectList scrollListeners;

	/**
	 * Non-null only while a repeat is running. The synchronized start and stop methods guard it,
	 * so each button has at most one thread.
	 */
	private ScrollThread scrollThread;

	public ScrollButton(String cmd) {
		super();

		command = cmd;

		setHeight2(15);

		mouseHandler = new ScrollButtonMouseListener(this);
		addMouseListener(mouseHandler);

		scrollListeners = new ObjectList(1);
	}

	@Override
	public void dispose() {
		if(canClose()) return;

		stopScrolling();

		scrollListeners.release();

		removeMouseListener(mouseHandler);

		super.dispose();
	}

	final void hoverEnter() {
		hovered = true;
		repaint();
	}

	final void hoverExit() {
		hovered = false;
		repaint();

		// Leaving the button ends the repeat even while the mouse is still held; pressed stays
		// true until release.
		stopScrolling();
	}

	final void press() {
		if(!isEnabled()) return;

		pressed = true;
		repaint();

		startScrolling();
	}

	final void unpress() {
		pressed = false;
		repaint();

		stopScrolling();
	}

	@Override
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);

		// Disabling during a press ends both the repeat and the pressed look. ScrollableList does
		// this when the view reaches the top or bottom.
		if(!flag && pressed) {
			unpress();
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		try {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());

			boolean enabled = isEnabled();

			int dx = 0;
			int dy = 0;

			if(pressed && enabled) {
				// The pressed look shifts the arrow one pixel right and one pixel down.
				dx = 1;
				dy = 1;
			}

			if(hovered || !enabled) {
				Graphics2D g2 = (Graphics2D) g;
				
				Composite cmp = g2.getComposite();
				g2.setComposite(pressedComposite);

				paintArrow(g, dx, dy);

				g2.setComposite(cmp);
			}
			else {
				paintArrow(g, dx, dy);	
			}
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "List - scroll button - paint scroll");
		}
	}
	
	protected abstract void paintArrow(Graphics g, int dx, int dy);

	public void addScrollListener(ScrollListener l) {
		scrollListeners.add(l);
	}

	public void removeScrollListener(ScrollListener l) {
		scrollListeners.removeIdentity(l);
	}

	final void notifyScrollListeners() {
		try {
			// An exception from any listener ends this loop, so later listeners miss that step.
			for(int i = 0; i < scrollListeners.size(); i++) {
				ScrollListener l = (ScrollListener) scrollListeners.get(i);
				l.scrolled(command);
			}
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "List - scroll button - notify scroll listeners");
		}
	}

	private synchronized void startScrolling() {
		if(scrollThread != null) return;

		try {
			scrollThread = new ScrollThread(this);
			scrollThread.start();
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "List - scroll button - start scroll");
		}
	}

	private synchronized void stopScrolling() {
		if(scrollThread == null) return;

		try {
			scrollThread.markFinished();
			// Clearing the field lets the next press create a fresh thread.
			scrollThread = null;
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "List - scroll button - stop scroll");
		}
	}

}
