package CVS.tabs;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A separator of the given thickness in a button bar: an etched line, two pixels or more thick,
 * running the bar's height. A thickness of zero takes no room.
 */
class Spacer extends JComponent
{
	/** Width in pixels. */
	private final int thickness;

	Spacer(int thickness)
	{
		this.thickness = thickness;
		setPreferredSize(new Dimension(thickness, thickness));
		setMinimumSize(new Dimension(thickness, thickness));
		setMaximumSize(new Dimension(thickness, Integer.MAX_VALUE));
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if (thickness < 2)
			return;
		// Shadow on the left, highlight on the right: the look of an etched line.
		g.setColor(UIManager.getColor("Separator.foreground"));
		g.drawLine(0, 0, 0, getHeight() - 1);
		g.setColor(UIManager.getColor("Separator.background"));
		g.drawLine(1, 0, 1, getHeight() - 1);
	}
}
