/*
 * Tracks the open strategy dialogs and the AlgoEventListener objects they notify. openWindow picks
 * the dialog class from the strategy's run mode, shows the dialog and records it. closeWindow and
 * closeAll request close and destroy dialogs. Dialogs are matched to strategies by reference
 * identity through their data, and lookups lock the windows list.
 */
package CVS.H.algo.window;

import CVS.H.algo.dialogs.ClosableDialog;
import CVS.H.chart.history.HistoryEntry;
import CVS.LifecycleObject;
import CVS.algo.RunMode;
import CVS.collections.ObjectList;
import CVS.algo.ui2.Translations;

import java.awt.Component;

class StrategyWindowRegistry extends LifecycleObject {
	/**
	 * Package-visible because AbstractAlgoWindow iterates it directly to fire open and close
	 * events.
	 */
	final ObjectList listeners;

	private final ObjectList windows;

	public StrategyWindowRegistry() {
		windows = new ObjectList(1);
		listeners = new ObjectList(2);
	}

	@Override
	public void release() {
		// The isReleased2 guard makes a second release a no-op; dialogs are closed before the
		// listener list they fire into is released.
		if(isReleased2()) return;

		closeAll();

		listeners.release();
		windows.release();

		super.release();
	}

	public boolean hasWindow(HistoryEntry strategy) {
		synchronized (windows) {
			for(Object win : windows) if(((ClosableDialog)win).getData() == strategy) return true;
		}
		return false;
	}

	public void openWindow(Component parent, HistoryEntry strategy) {
		final AbstractAlgoWindow c;
		String title = Translations.translate("trading algo") + " - " + strategy.getDescriptor().getSession().group() + " - " + strategy.getDescriptor().getSession().name() + " - " + strategy.getDescriptor().getSession().index();
		RunMode m = strategy.getMode();
		// BACKTEST gives a BacktestWindow and REALTIME gives a RealtimeWindow; both take the same
		// title built above.
		if(m == RunMode.BACKTEST) {
			c = new BacktestWindow(this, title, strategy);

		} else
		if(m == RunMode.REALTIME) {
			c = new RealtimeWindow(this, title, strategy);

		} else {
			c = null;
		}
		c.showPopupOnTop(parent, false);

		windows.add(c);
	}

	public void closeWindow(HistoryEntry opt) {
		AbstractAlgoWindow c = null;
		synchronized (windows) {
			for(Object w : windows) {
				if(((AbstractAlgoWindow)w).getData() == opt) {
					c = ((AbstractAlgoWindow)w);
					break;
				}
			}
		}
		if(c != null) {
			windows.removeIdentity(c);	
			c.requestClose();
			c.destroy();
		}
	}

	public void closeAll() {
		synchronized(windows) {
			for(Object win : windows) {
				if(((ClosableDialog)win).isPopupVisible()) ((ClosableDialog)win).requestClose();
				((ClosableDialog)win).destroy();
			}
			windows.clear();
		}
	}

	public void addListener(AlgoEventListener l) {
		listeners.add(l);
	}

	public void removeListener(AlgoEventListener l) {
		listeners.removeIdentity(l);
	}

}
