package CVS.ComponentsV2;

import javax.swing.JLabel;

/**
 * A plain text label of the component set.
 */
public class ClockLabel extends JLabel
{
	public ClockLabel()
	{
		super();
	}

	public ClockLabel(String text)
	{
		super(text);
	}
}
