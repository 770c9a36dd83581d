package CVS.uds.ui;

/**
 * Way the tooltips will behave.
 */

public enum TooltipMode
{
	/**
	 * Renaming a constant changes what name() returns and what valueOf() accepts.
	 */
	ALLWAYS_ON,
	ENTER_EXIT

}	// End TooltipMode.
