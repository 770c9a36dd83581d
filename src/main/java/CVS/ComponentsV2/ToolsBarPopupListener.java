/*
 * Clears the owner's popup button selection without notifying when the menu hides, so the toggle
 * matches the closed menu.
 */
package CVS.ComponentsV2;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class ToolsBarPopupListener implements PopupMenuListener
{
	final ToolsBar owner;

	ToolsBarPopupListener(ToolsBar owner)
	{
		this.owner = owner;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		try
		{
			this.owner.popupButton.setSelectedNoNotify(false);
		}
		catch (Throwable thr)
		{
			// popupButton exists only after a rebuild found an overflowing group; otherwise this
			// exception is reported rather than thrown.
			CVS.util.ErrorReporter.report(thr, getClass());
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}
}
