package CVS.orderentry.ui;

/**
 * User action on the dialog.
 */
public enum DialogAction {

	/**
	 * Action to resume the strategy.
	 */
	RESUME,
	     
	/**
	 * Action to start the strategy.
	 */
	START,

	/**
	 * Action to stop the strategy.
	 */
	STOP,

	/**
	 * No action.
	 */
	NOTHING;

}
