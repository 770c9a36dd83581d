/*
 * Process-wide entry point for two separate sets of strategy windows. Chart windows are held in an
 * AlgoWindowList and reached through the Algo methods with AlgoListener. Strategy dialogs are held
 * in a StrategyWindowRegistry and reached through the StrategyWindow methods with
 * AlgoEventListener. Each call only delegates, and closeAll closes the chart windows first, then
 * the dialogs.
 */
package CVS.H.algo.window;

import CVS.H.chart.history.HistoryEntry;

import java.awt.Component;

public class AlgoWindowManager {

	private static volatile AlgoWindowManager instance = null;
	
	private AlgoWindowList windowList;
	
	private StrategyWindowRegistry registry;

	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
	 * built instance, and the class lock ensures only one is created.
	 */
	public static AlgoWindowManager getInstance() {
	    if (instance == null) {
	        synchronized (AlgoWindowManager.class) {
	            if (instance == null) {
	                instance = new AlgoWindowManager();
	            }
	        }
	    }
	    return instance;
	}
	
	private AlgoWindowManager() {
		windowList = new AlgoWindowList();
		registry = new StrategyWindowRegistry();
	}
	
	public void closeAlgo(HistoryEntry strategy) {
		windowList.closeWindow(strategy);
	}
	
	public void openAlgo(Component parent, HistoryEntry strategy) {
		windowList.openWindow(parent, strategy);
	}
	
	public boolean hasAlgo(HistoryEntry strategy) {
		return windowList.hasWindow(strategy);
	}
	
	public void addAlgoListener(AlgoListener l) {
		windowList.addListener(l);
	}
	
	public void removeAlgoListener(AlgoListener l) {
		windowList.removeListener(l);
	}
	
	public void closeStrategyWindow(HistoryEntry strategy) {
		registry.closeWindow(strategy);
	}
	
	public void openStrategyWindow(Component parent, HistoryEntry strategy) {
		registry.openWindow(parent, strategy);
	}
	
	public boolean hasStrategyWindow(HistoryEntry strategy) {
		return registry.hasWindow(strategy);
	}
	
	public void addStrategyListener(AlgoEventListener l) {
		registry.addListener(l);
	}
	
	public void removeStrategyListener(AlgoEventListener l) {
		registry.removeListener(l);
	}
	
	public void closeAll() {
		windowList.closeAll();
		registry.closeAll();
	}

}
