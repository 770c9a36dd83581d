/*
 * Paints an ApproximatedLabel with its approximation symbol drawn just after the text in its own
 * colour. paint first calls layoutText, which clears the three bounds fields and runs layoutCL.
 * layoutCL lays out the text with the symbol appended and, if the symbol survives clipping, splits
 * its area off into valueBounds. paint then draws the icon, the text and the symbol at those
 * bounds. Because the bounds are instance fields rewritten on each paint, each label needs its own
 * UI instance, which the label's constructor creates.
 */
package CVS.ComponentsV2.approximation;

import CVS.ComponentsV2.SwingTextUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.text.View;

class ApproximatedLabelUI extends BasicLabelUI
{
	private static final Color	DISABLED_COLOR			= new Color(183, 183, 183, 255);
	/**
	 * Colour of the symbol on an enabled label; disabled labels use DISABLED_COLOR for it.
	 */
	private static final Color	APPROXIMATION_COLOR		= new Color(255, 59, 59, 255);

	/**
	 * Filled by layoutText/layoutCL and read by paint straight afterwards; no meaning outside one
	 * paint call.
	 */
	private final Rectangle		iconBounds				= new Rectangle();
	private final Rectangle		textBounds				= new Rectangle();
	private final Rectangle		valueBounds				= new Rectangle();

	public ApproximatedLabelUI()
	{
		super();
	}

	@Override
	public void paint(Graphics g, JComponent c)
	{
		// The cast assumes this UI is only ever installed on an ApproximatedLabel.
		ApproximatedLabel label = (ApproximatedLabel) c;
		String text = label.getText();
		Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();

		if ((icon == null) && (text == null))
		{
			return;
		}

		FontMetrics fm = SwingTextUtils.fontMetricsFor(label, label.getFont());
		// Must run before the bounds fields are read below, since it recomputes them for the
		// current size.
		String clippedText = layoutText(label, fm, c.getWidth(), c.getHeight());
		if (icon != null)
		{
			icon.paintIcon(c, g, iconBounds.x, iconBounds.y);
		}

		if (text != null)
		{
			View v = (View) c.getClientProperty(BasicHTML.propertyKey);
			// An HTML label is painted as a whole into textBounds, so no separate symbol is drawn.
			if (v != null)
			{
				v.paint(g, textBounds);
			}
			else
			{
				int textX = textBounds.x;
				int textY = textBounds.y + fm.getAscent();
				int symbolX = valueBounds.x;
				int symbolY = valueBounds.y + fm.getAscent();

				if (label.isEnabled())
				{
					paintEnabledText(label, g, clippedText, textX, textY);
					// A zero width means layoutCL found the symbol clipped away, so only the text
					// is drawn.
					if (valueBounds.width > 0)
					{
						paintEnabledApproximation(label, g, label.getValue().getSymbol(), symbolX, symbolY);
					}
				}
				else
				{
					paintDisabledText(label, g, clippedText, textX, textY);
					if (valueBounds.width > 0)
					{
						paintDisabledApproximation(label, g, label.getValue().getSymbol(), symbolX, symbolY);
					}
				}
			}
		}
	}

	private void paintDisabledApproximation(ApproximatedLabel label, Graphics g, char symbol, int x, int y)
	{
		g.setColor(DISABLED_COLOR);
		SwingTextUtils.drawText(label, g, String.valueOf(symbol), x, y);
	}

	private void paintEnabledApproximation(ApproximatedLabel label, Graphics g, char symbol, int x, int y)
	{
		g.setColor(APPROXIMATION_COLOR);
		SwingTextUtils.drawText(label, g, String.valueOf(symbol), x, y);
	}

	private String layoutText(JLabel label, FontMetrics fm, int availableWidth, int availableHeight)
	{
		Insets insets = label.getInsets(null);
		String text = label.getText();
		Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();
		Rectangle temp = new Rectangle();

		temp.x = insets.left;
		temp.y = insets.top;
		// The view rectangle is the component area minus its insets. For example, a width of 100
		// with insets of 2 on each side gives 96.
		temp.width = availableWidth - (insets.left + insets.right);
		temp.height = availableHeight - (insets.top + insets.bottom);

		// Cleared first so bounds from a previous paint never leak into this one, notably a stale
		// valueBounds when the symbol is now clipped.
		iconBounds.x = iconBounds.y = iconBounds.width = iconBounds.height = 0;
		textBounds.x = textBounds.y = textBounds.width = textBounds.height = 0;
		valueBounds.x = valueBounds.y = valueBounds.width = valueBounds.height = 0;

		return layoutCL(label, fm, text, icon, temp, iconBounds, textBounds);
	}

	@Override
	protected String layoutCL(JLabel label, FontMetrics fontMetrics, String text, Icon icon, Rectangle viewR, Rectangle iconR, Rectangle textR)
	{
		String substring;
		if (label instanceof ApproximatedLabel)
		{
			ApproximatedLabel approximationLabel = (ApproximatedLabel) label;
			// Lay out the text with the symbol appended, then split the symbol's bounds off the text bounds
			String clippedWithSymbol = super.layoutCL(label, fontMetrics, text + approximationLabel.getValue().getSymbol(), icon, viewR, iconR, textR);
			String symbolString = String.valueOf(approximationLabel.getValue().symbol);
			// If clipping replaced the end of the string, the symbol is gone and the clipped text
			// is drawn alone.
			if (clippedWithSymbol.endsWith(symbolString))
			{
				int symbolWidth = SwingTextUtils.stringWidth(fontMetrics, symbolString);
				// Example: textBounds x=2 and width=40 with a 5-pixel symbol give valueBounds x=38
				// and width 5. The text then keeps width 35, and x becomes 1.
				valueBounds.x = textBounds.x + textBounds.width - symbolWidth + 1;
				valueBounds.width = symbolWidth;
				valueBounds.y = textBounds.y;
				valueBounds.height = textBounds.height;

				textBounds.width = textBounds.width - symbolWidth;
				textBounds.x--;

				// The symbol is one char, so dropping the last char leaves only the label text.
				substring = clippedWithSymbol.substring(0, clippedWithSymbol.length() - 1);
			}
			else
			{
				substring = clippedWithSymbol;
			}

		}
		else
		{
			// Any other JLabel lays out to an empty string.
			substring = "";
		}

		return substring;
	}
}
