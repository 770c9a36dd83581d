package CVS.workspace;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.Timer;

/**
 * Mouse handling of the symbol search results: the right button opens the copy menu, and an item
 * hovered for 400 ms shows its tooltip. Leaving the list or scrolling hides it.
 */
class SymbolMouseHandler extends MouseAdapter {
	final SymbolSearchWindow owner;
	private final Timer timer;

	SymbolMouseHandler(SymbolSearchWindow owner) {
		this.owner = owner;
		// One check shortly after the 400 ms hover delay has passed.
		timer = new Timer(450, e -> runUpdate());
		timer.setRepeats(false);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		owner.handleMouseEvent(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		int index = owner.resultList.locationToIndex(e.getPoint());
		Contract target = null;
		if (index >= 0 && owner.resultList.getCellBounds(index, index).contains(e.getPoint())) {
			target = (Contract) owner.resultList.getModel().getElementAt(index);
		}
		if (target != owner.tooltipTarget) {
			owner.tooltipTarget = target;
			owner.tooltipShownAt = System.currentTimeMillis();
			runUpdate();
			if (target != null) {
				timer.restart();
			}
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		clearTarget();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		clearTarget();
	}

	private void clearTarget() {
		timer.stop();
		owner.tooltipTarget = null;
		runUpdate();
	}

	private void runUpdate() {
		// The window drops its task when disposed.
		RunnableTask task = owner.getUpdateTask();
		if (task != null) {
			task.run();
		}
	}
}
