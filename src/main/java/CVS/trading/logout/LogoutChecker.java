/*
 * Decides whether logout may go ahead while strategies are running. One lazily created shared
 * instance scans the strategy list under the list's own lock. If a strategy is started or
 * suspended without an account, dialogs are allowed and force is not set, it shows a modal
 * LogoutDialog. On confirmation it stops every active strategy and polls until none is started or
 * stopping, then allows logout.
 */
package CVS.trading.logout;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.collections.ObjectListView;
import CVS.marketmaking.schedule.EngineState;
import CVS.marketmaking.schedule.Strategy;
import CVS.util.ErrorReporter;

import java.util.Iterator;

public class LogoutChecker {
	private static volatile LogoutChecker instance = null;

	/**
	 * Set once per instance: it is false in console or servlet builds, where no dialog is shown
	 * and any running strategy simply blocks logout.
	 */
	private boolean logoutAllowed = !ProductConfig.isConsoleOrServlet();

	/**
	 * Lazily creates the shared instance using double-checked locking on a
	 * volatile field.
	 */
	public static LogoutChecker getInstance() {
		if (instance == null) {
			synchronized (LogoutChecker.class) {
				if (instance == null) {
					instance = new LogoutChecker();
				}
			}
		}
		return instance;
	}

	private LogoutChecker() {
	}

	/**
	 * Returns true when no strategy is started or suspended without an account. Otherwise it
	 * returns false unless the user confirms the dialog. Setting force skips the dialog, so a
	 * running strategy still yields false.
	 */
	public boolean canPerformLogout(boolean force, ObjectListView strategiesList) {
		boolean rv = true;
		try {
			synchronized (strategiesList.getList()) {
				for (Iterator i = strategiesList.iterator(); i.hasNext();) {
					Strategy strategy = (Strategy) i.next();
					if (strategy.getStatus() == EngineState.STARTED
							|| strategy.getStatus() == EngineState.SUSPENDED_NO_ACCOUNT) {
						rv = false;
						break;
					}
				}
			}
			if (!rv && logoutAllowed && !force) {
				LogoutDialog logoutDialog = new LogoutDialog(strategiesList);
				logoutDialog
						.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
				if (logoutDialog.isConfirmed()) {
					int activeStrategiesCount = 0;
					// Immediately stop all the active strategies
					synchronized (strategiesList.getList()) {
						for (Iterator i = strategiesList.iterator(); i.hasNext();) {
							Strategy strategy = (Strategy) i.next();
							if (strategy.getStatus() == EngineState.STARTED
									|| strategy.getStatus() == EngineState.PAUSED
									|| strategy.getStatus() == EngineState.SUSPENDED_NO_ACCOUNT
									|| strategy.getStatus() == EngineState.SUSPENDED_NO_MARKET) {
								strategy.stop();
								activeStrategiesCount++;
							}
						}
					}
					// wait until no strategy is started or stopping any more
					do {
						// Sleeps one millisecond per pass, which blocks the caller until every
						// strategy has left the started and stopping states.
						Thread.sleep(1);
						activeStrategiesCount = 0;
						synchronized (strategiesList.getList()) {
							for (Iterator i = strategiesList.iterator(); i.hasNext();) {
								Strategy strategy = (Strategy) i.next();
								if (strategy.getStatus() == EngineState.STARTED
										|| strategy.getStatus() == EngineState.STOPPING) {
									activeStrategiesCount++;
								}
							}
						}
					} while (activeStrategiesCount > 0);
					rv = true;
				}
				logoutDialog.destroy();
			}
		} catch (Throwable cause) {
			ErrorReporter.report(cause, getClass(), "MM - interaction - can perform logout");
		}
		return rv;
	}
}
