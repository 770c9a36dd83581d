/*
 * Builds a two-item popup menu, attaches it to the owning table and forwards the selected item to
 * the expand/collapse listener. The constructor does all the wiring: it creates the items, gives
 * each an action command and installs the popup on the table. Each click arrives in
 * actionPerformed, which tells the items apart by that command. After release the item listeners
 * are removed and the callback is cleared, so later events do nothing.
 */
package CVS.instrument.table;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

// a context/popup menu with expand all and collapse all items
class ExpandCollapseMenu extends LifecycleObject implements ActionListener
	{
	private InstrumentTable owner;
	private ExpandCollapseListener callback;
	private JMenuItem expandItem, collapseItem;
	
	public ExpandCollapseMenu(InstrumentTable newHost, ExpandCollapseListener newCallback)
		{
		owner = newHost;
		// The callback may be null; actionPerformed checks it before each call.
		callback = newCallback;
		
		// compose the popup menu
		JPopupMenu popup = new JPopupMenu();
		
		// Both items share one plain default font.
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
								
		expandItem = new JMenuItem(Messages.getMessage("PositionMonitor", "Expand all"),IconLoader.loadIcon("Tree collapse"));
		expandItem.setFont(font);
		// This command string is the only thing actionPerformed uses to recognise the expand item.
		expandItem.setActionCommand("expand");
		expandItem.addActionListener(this);
		popup.add(expandItem);
		
		collapseItem = new JMenuItem(Messages.getMessage("PositionMonitor", "Collapse all"),IconLoader.loadIcon("Tree expand"));
		collapseItem.setFont(font);
		collapseItem.setActionCommand("collapse");
		collapseItem.addActionListener(this);
		popup.add(collapseItem);
				
		// Installed as the table's component popup, so Swing shows the menu on the platform's
		// popup trigger over the table.
		owner.setComponentPopupMenu(popup);
		}
	
	public void release()
		{
		// Skips the teardown when the object already reports itself released.
		if (isReleased2()) return;
		if (expandItem != null){ expandItem.removeActionListener(this); expandItem = null; }
		if (collapseItem != null){ collapseItem.removeActionListener(this); collapseItem = null; }
		owner = null;
		callback = null;
		super.release();
		}
	
	public void actionPerformed(ActionEvent event)
		{
		if (event.getActionCommand() == "expand")
			{
			// The field is read once into a local, so a release that clears it between the null
			// check and the call cannot cause a null dereference.
			ExpandCollapseListener callback = this.callback;
			if (callback != null)
				{
				callback.expandAll();
				}
			}
		else if (event.getActionCommand() == "collapse")
			{
			ExpandCollapseListener callback = this.callback;
			if (callback != null)
				{
				callback.collapseAll();	
				}
			}
		}
	}
