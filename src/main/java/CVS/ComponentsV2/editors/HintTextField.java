package CVS.ComponentsV2.editors;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JTextField;

/**
 * A text field that draws a hint string at its left edge and shifts
 * the text to the right of it.
 *
 *
 */
public class HintTextField extends JTextField
{
	private static final Color hintColor = Color.GRAY;

	/**
	 * Defines the color used to draw the hint.
	 * It defaults to Color.GRAY.
	 */
	private Color paintColor = hintColor;

	/**
	 * The hint string used with this Textfield.
	 */
	private String hint;

	/**
	 * Width in pixels of the hint string used with this Textfield.
	 */
	private int hintWidth;

	/**
	 * Font ascent in pixels used to place the hint string.
	 */
	private int hintAscent = 0;

	/**
	 * Creates a text field without a hint.
	 */
	public HintTextField()
	{
		hintWidth = 0;
	}

	/**
	 * Sets hint string.
	 *
	 * @param hint the new hint string
	 */
	public void setHint(String hint)
	{
		this.hint = hint;
		hintAscent = 0;
		hintWidth = 0;
		// A new hint always goes back to the default gray.
		paintColor = hintColor;
		updateHintMetrics();
	}

	private void updateHintMetrics()
	{
		// hint is still null while the superclass constructor sets the font, so metrics are
		// measured only once a hint exists.
		if (hint == null) return;
		// Measure hint string dimensions.
		FontMetrics metrics = getFontMetrics(getFont());
		hintAscent = metrics.getAscent();
		hintWidth = metrics.stringWidth(hint);
	}

	@Override
	public Insets getInsets()
	{
		Insets insets = super.getInsets();
		if (hint == null) return insets;
		// Shifts the text right by the hint width plus a 4 pixel gap, matching the hint drawn at x
		// 4.
		insets.left += hintWidth + 4;
		return insets;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		if (hint == null) return;

		// Height of this component.
		int height = getHeight();
		Graphics2D g2 = (Graphics2D) g;

		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		g.setColor(paintColor);
		g.setFont(getFont());

		// Baseline near the vertical middle: height 24 and ascent 12 give 12 + 6 - 2 = 16.
		g.drawString(hint, 4, height / 2 + hintAscent / 2 - 2);

		// Turn text antialiasing off again.
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	@Override
	public void setFont(Font f)
	{
		super.setFont(f);
		// Remeasures so the insets and hint placement follow the new font.
		updateHintMetrics();
	}
}
