package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

/**
 * The "loading" card: a centered label telling that data is on its way. Font and foreground go to
 * the label.
 */
public class InfoPanel extends ComponentPanel
{

	private final JLabel label;

	public InfoPanel()
	{
		this("Loading...");
	}

	public InfoPanel(String text)
	{
		super();
		setLayout(new GridBagLayout());
		label = new JLabel(text);
		add(label);
	}

	public void setText(String text)
	{
		label.setText(text);
	}

	@Override
	public void setFont(Font font)
	{
		super.setFont(font);
		// called from the JPanel constructor before the label exists
		if (label != null)
			label.setFont(font);
	}

	@Override
	public void setForeground(Color fg)
	{
		super.setForeground(fg);
		if (label != null)
			label.setForeground(fg);
	}
}
