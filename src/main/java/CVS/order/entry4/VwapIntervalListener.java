package CVS.order.entry4;

import CVS.util.ErrorReporter;

/**
 * Copy the interval into the time field and refresh the quote subscription,
 * ignoring interval actions while the update flag is off.
 */
class VwapIntervalListener implements IntervalActionListener
{
	VwapIntervalListener(VWAPContingencyEditor editor)
	{
		super();
		this.editor = editor;
	}

	@Override
	public void onIntervalAction(String actionName)
	{
		// Interval actions that arrive while updatingFlag is off are dropped without any update.
		if (!editor.updatingFlag)
			return;
		// Failures are reported and not rethrown, so an error here does not reach the caller of
		// the action.
		try
		{
			editor.timeIntervalField.updateCountdown(editor.contractField.getContract());
			editor.updateQuoteSubscription();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "VWAPContringencyEditor.intervalChanged()");
		}
	}

	final VWAPContingencyEditor editor;
}
