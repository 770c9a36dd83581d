package CVS.quotes.monitor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import CVS.workspace.AbstractContentPane;

/**
 * Mouse listener of a monitor page's table: presses go to the page's press handling, moves to its
 * tooltip tracking. A press the page holds back is replayed to the table when a drag starts.
 */
class FrameUtils extends MouseAdapter {

	private QuoteMonitorPanel owner;
	private AbstractContentPane host;

	FrameUtils(QuoteMonitorPanel owner, AbstractContentPane host) {
		if (owner == null) {
			throw new NullPointerException();
		}
		this.owner = owner;
		this.host = host;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		QuoteMonitorPanel page = owner;
		if (page != null) {
			page.handleMousePress(e);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		QuoteMonitorPanel page = owner;
		if (page != null) {
			page.forwardPendingPress(e);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		QuoteMonitorPanel page = owner;
		if (page != null) {
			page.handleMouseDrag(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		QuoteMonitorPanel page = owner;
		if (page != null) {
			page.pressPending = false;
		}
	}

	/** Holds the press back until a drag starts (see mouseDragged). */
	void recordPress(MouseEvent e) {
		QuoteMonitorPanel page = owner;
		if (page != null) {
			page.pressPending = true;
		}
	}

	/** After a failure while tracking the mouse, a held press is dropped. */
	void recoverDrag(MouseEvent e) {
		QuoteMonitorPanel page = owner;
		if (page != null) {
			page.pressPending = false;
		}
	}

	void release() {
		owner = null;
		host = null;
	}
}
