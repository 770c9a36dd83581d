package CVS.ComponentsV2.editors;

import CVS.util.ErrorReporter;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JTextField;

/**
 * A text field that supports an optional icon displayed on the left side.
 * The left text inset is replaced by the icon width while an icon is set.
 *
 *
 */
public class IconTextField extends JTextField
{
	/**
	 * An optional icon painted to the left of the text.
	 */
	private Icon icon;

	/**
	 * Creates an icon text field using {@link JTextField#JTextField(String)}.
	 *
	 * @param txt The initial text.
	 * @param ic The icon to paint, may be null.
	 */
	public IconTextField(String txt, Icon ic)
	{
		super(txt);
		icon = ic;
	}

	/**
	 * Creates an icon text field using {@link JTextField#JTextField()}.
	 */
	public IconTextField()
	{

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		try
		{
			if (icon != null)
			{
				Insets in = getBorder().getBorderInsets(this);

				// Centers the icon vertically: height 24 and icon 16 give y 4.
				int y = (getSize().height - icon.getIconHeight()) / 2;

				icon.paintIcon(this, g, in.left, y);
			}
		}
		catch (Throwable t)
		{
			// Painting failures are reported instead of propagating out of paintComponent.
			ErrorReporter.report(t, getClass(), "IconTextField - paintComponent() - ");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Insets getInsets()
	{
		Insets in = super.getInsets();

		if (icon == null)
		{
			return in;
		}

		// Replaces the left inset rather than adding to it: a 16 pixel icon gives a left inset of
		// 20, so text starts past the icon.
		in.left = icon.getIconWidth() + 4;
		return in;
	}

	/**
	 * Sets the icon painted to the left of the text.
	 *
	 * @param i The icon to use.
	 */
	public void setIcon(Icon i)
	{
		icon = i;
	}
}
