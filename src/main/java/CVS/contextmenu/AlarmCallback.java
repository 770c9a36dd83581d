package CVS.contextmenu;

import CVS.quotes.QuoteModel;

/**
 * All responses have to be implemented by the user of the menu.
 */
public interface AlarmCallback {

	/**
	 * A menu command has been clicked for the given quote and context.
	 */
	public void onAlarmRequested(String command, QuoteModel model, MenuTarget context);

}
