/*
 * Holds the open chart windows and relays their show and hide events to registered AlgoListener
 * objects. Each window gets this list as its listener, so closing one calls onAlgoHidden, which
 * removes and destroys it through closeWindow. Strategies are matched to windows by reference
 * identity.
 */
package CVS.H.algo.window;

import CVS.H.chart.history.HistoryEntry;
import CVS.LifecycleObject;
import CVS.algo.ui2.Translations;
import CVS.collections.ObjectList;

import java.awt.Component;

class AlgoWindowList extends LifecycleObject implements AlgoListener{
	private ObjectList windows;
	private ObjectList listeners;
	
	public AlgoWindowList() {
		windows = new ObjectList(1);
		listeners = new ObjectList(1);
	}
	
	@Override
	public void release() {
		if(isReleased2()) return;

		closeAll();
		
		windows.release();

		super.release();
	}
	
	public boolean hasWindow(HistoryEntry strategy) {
		synchronized (windows) {
			for (Object win : windows) if (((AlgoWindow) win).getStrategy() == strategy) return true;
		}
		return false;
	}
	
	public void openWindow(Component parent, HistoryEntry strategy) {
		String title = Translations.translate("trading algo") + " - " + strategy.getDescriptor().getSession().group() + " - " + strategy.getDescriptor().getSession().name() + " - " + strategy.getDescriptor().getSession().index();
		
		AlgoWindow win = new AlgoWindow(strategy, this);
		win.setTitle(title);
		win.showPopupOnTop(parent, false);
	
		// The window is added after showPopupOnTop returns, so onAlgoShown listeners run before
		// hasWindow reports it.
		windows.add(win);

	}

	public void closeWindow(HistoryEntry strategy) {
		AlgoWindow win = null;
		synchronized (windows) {
			for (Object w : windows) {
				if (((AlgoWindow) w).getStrategy() == strategy) {
					win = (AlgoWindow) w;
					break;
				}
			}
		}
		// The match is found under the lock, but removal, the close request and destroy run after
		// the lock is released. Only the first window for the strategy is closed.
		if (win != null) {
			windows.removeIdentity(win);	
			win.requestClose();
			win.destroy();
		}
	}
	

	public void closeAll() {
		synchronized (windows) {
			for (Object win : windows) {
				if (((AlgoWindow) win).isPopupVisible()) ((AlgoWindow) win).requestClose();
				((AlgoWindow) win).destroy();
			}
			windows.clear();
		}
	}
	
	public void addListener(AlgoListener l) {
		listeners.add(l);
	}
	
	public void removeListener(AlgoListener l) {
		listeners.removeIdentity(l);
	}

	@Override
	public void onAlgoHidden(HistoryEntry strategy) {
		closeWindow(strategy);
		// closeWindow runs first, so by the time listeners hear of the hide the window is no
		// longer in the list.
		listeners.forEach((l) -> ((AlgoListener) l).onAlgoHidden(strategy));
	}
	
	@Override
	public void onAlgoShown(HistoryEntry strategy) {
		listeners.forEach((l) -> ((AlgoListener) l).onAlgoShown(strategy));
	}
}
