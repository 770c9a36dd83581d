/*
 * Opens the owner's overflow popup menu when the popup button toggles; the id is ignored.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

class ToolsBarCustomizeListener implements StringActionListener
{
	final ToolsBar owner;

	ToolsBarCustomizeListener(ToolsBar owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(String id)
	{
		owner.showPopupMenu();
	}
}
