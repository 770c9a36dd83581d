/*
 * Builds and shows a context menu for the table cell under a mouse event, then runs the chosen
 * item's action on that same cell. showPopup asks the host which cell was hit and asks the builder
 * for item descriptions. It keeps the hit info so that runAction can later pass it back to the
 * builder. For that reason runAction depends on an earlier showPopup call.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class ContextMenuHandler extends LifecycleObject
{
	public ContextMenuHandler(CellPopupHost host, PopupMenuBuilder builder)
	{
		this.host = host;
		this.builder = builder;
	}
	
	@Override
	public void release()
	{
		// The early return keeps a second call from reaching super.release again. After release,
		// host and builder are null, so the menu methods must not be called.
		if (isReleased2()) return;
		builder = null;
		host = null;
		super.release();
	}
	
	public void showPopup(MouseEvent e)
	{
		try
		{
			hitInfo = host.findCellAt(e.getPoint());

			final JPopupMenu cpm = new JPopupMenu();
			JMenuItem mi;

			// Build items from the currently specified menu helper.
			Iterator iterator = builder.itemsFor(hitInfo);
			while(iterator.hasNext()) 
			{
				PopupMenuItemInfo info = (PopupMenuItemInfo) iterator.next();
				if(info.getAction() == null)
				{
					// No action means that a menu separator is expected. 
					cpm.add(new JPopupMenu.Separator());
				} //if
				else
				{
					// Each action item gets a PopupAction that is given this handler and the
					// item's action id.
					PopupAction action = new PopupAction(this, info.getLabel(), info.getIcon(), null, null, info.getAction(), null);
					mi = new JMenuItem(action);
					mi.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
					cpm.add(mi);
				} //else
			} //while

			// Store the whole menu to the associated host.
			host.showPopupMenu(cpm);
			cpm.show(host.getComponent(), e.getX(), e.getY()); 
		} //try
		catch(Throwable th)
		{
			// Any failure in the host, the builder or the menu building is reported instead of
			// thrown, and no menu is shown.
			ErrorReporter.report(th, this.getClass(),"Show no contract popup");
		} //catch
	}
	
	void runAction(String actionId)
	{
		// Uses the hit info saved by the latest showPopup call.
		builder.performAction(actionId, hitInfo);
	}
	
	private CellHitInfo hitInfo;
	private CellPopupHost host;
	private PopupMenuBuilder builder;
}
