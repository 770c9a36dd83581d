/*
 * Menu item for the overflow popup, using the language font and a TitledToolTip; a right-button
 * release shows the help topic for the item's name instead of selecting it.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.tooltip.TitledToolTip;
import CVS.ProductConfig;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JToolTip;

class ToolsBarMenuItem extends JMenuItem
{
	public boolean selectable;
	public TitledToolTip tooltip;

	final ToolsBar owner;

	public ToolsBarMenuItem(ToolsBar owner, String caption)
	{
		super(caption);
		this.owner = owner;

		this.selectable = true;
		setFont((FontFactory.getLanguageFont(ProductConfig.getLanguage(),
				FontStyle.STYLE_PLAIN)));
		tooltip = new TitledToolTip();
		tooltip.setComponent(this);
	}

	@Override
	protected void processMouseEvent(MouseEvent e)
	{
		switch (e.getButton())
		{
		case MouseEvent.BUTTON3: // invoking help
			if (e.getID() == MouseEvent.MOUSE_RELEASED && this.selectable)
			{
				// The topic key is the name set through setName, which showPopupMenu gives tool
				// items from their button's name.
				CVS.VideoHelp.showTopic("Main",
						((ToolsBarMenuItem) e.getSource()).getName());
			}
			break;

		default:
			super.processMouseEvent(e);
			break;
		}
	}

	@Override
	public JToolTip createToolTip()
	{
		return tooltip;
	}
}
