/*
 * Check-box menu item mirroring a GradientButton in the overflow popup: it copies the button's
 * name, icon, tooltip, enabled and selected state, and routes presses through
 * ToolsBarButtonClickListener.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.toolbar.GradientButton;
import CVS.ComponentsV2.tooltip.TitledToolTip;
import CVS.ProductConfig;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToolTip;

class ToolsBarCheckBoxItem extends JCheckBoxMenuItem 
{
	public boolean selectable;
	public TitledToolTip tooltip;

	final ToolsBar owner;
	private GradientButton tool;

	public ToolsBarCheckBoxItem(ToolsBar owner, GradientButton tool)
	{
		super(tool.getName());
		this.owner = owner;

		this.selectable = true;
		this.tool = tool;

		setIcon(tool.getIcon());
		setToolTipText(tool.getToolTipText());
		setEnabled(tool.isEnabled());
		addMouseListener(new ToolsBarButtonClickListener(owner, tool));
		setSelected(tool.isSelected2());
		setFont((FontFactory.getLanguageFont(ProductConfig.getLanguage(),
				FontStyle.STYLE_PLAIN)));
		tooltip = new TitledToolTip();
		tooltip.setComponent(this);
	}

	@Override
	public void processMouseEvent(MouseEvent e)
	{
		// Right-button events never reach super, so neither Swing's check toggle nor the attached
		// click listener sees them; only a release while selectable opens the help topic.
		switch (e.getButton())
		{
		case MouseEvent.BUTTON3: // invoking help
			if (e.getID() == MouseEvent.MOUSE_RELEASED && this.selectable)
			{
				CVS.VideoHelp.showTopic("Main",
						tool.getName());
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
		// Returns the one tooltip built in the constructor on every call.
		return tooltip;
	}
}
