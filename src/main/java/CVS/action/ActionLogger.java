/*
 * Writes start and end lines for each action to EventReporter under the GUI category.
 */
package CVS.action;

import CVS.util.EventReporter;
import CVS.util.LogCategory;

class ActionLogger {

	public static void logStart(Action2 action) {

		StringBuffer sb = new StringBuffer();

		sb.append("Action started: ");
		// Uses the action's toString, not its name and id.
		sb.append(action);

		EventReporter.report("Action started",
				ActionLogger.class, sb.toString(), LogCategory.GUI);
	}

	public static void logEnd(Action2 action, boolean ok) {

		StringBuffer sb = new StringBuffer();

		sb.append("Action ended: ");
		// Produces, for example, "Action ended: Save[actionNr= 3], successfully"; a false ok
		// writes "fail" instead.
		sb.append(action.getName());
		sb.append("[actionNr= ");
		sb.append(action.getActionId());
		sb.append("], ");

		if (ok) {

			sb.append("successfully");

		} else {

			sb.append("fail");
		}

		EventReporter.report("Action ended",
				ActionLogger.class, sb.toString(), LogCategory.GUI);
	}

}
