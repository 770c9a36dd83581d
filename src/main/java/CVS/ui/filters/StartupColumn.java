/*
 * A bot row that reads the session's start time once, at construction, and returns that same value
 * unchanged for the startup column.
 */
package CVS.ui.filters;

import CVS.bots.table.model.BotRow;
import CVS.bots.table.model.RefreshListener;
import CVS.algo.SessionContext;
import CVS.util.DateTime;

public class StartupColumn extends BotRow {

	private DateTime value;
	
	public StartupColumn(SessionContext session, RefreshListener listener) {
		super(session, listener);
		
		value = new DateTime(session.getStartTime());
	}

	public DateTime createPositionsQuery() {
		return value;
	}
	
}
