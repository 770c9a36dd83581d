package CVS.multileg.tester;

import CVS.util.ErrorReporter;

import java.util.Observable;

class LegPanelObservable extends Observable {
	LegPanelObservable(LegPanel legPanel) {
		super();
	}
	
	// Marks the state as changed so observers are always notified.
	@Override
	public void notifyObservers() {
		try {
			// java.util.Observable skips notification unless the changed flag is set. The flag is
			// cleared after each notification, so it must be set on every call.
			setChanged();
			super.notifyObservers();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"LegPanel.LegPanelObservable.notifyObservers() - ");
		}		
	}
}
