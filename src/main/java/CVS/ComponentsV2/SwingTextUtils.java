package CVS.ComponentsV2;

import java.awt.FontMetrics;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Text measuring and drawing as Swing's own label UI does it, with the component's text
 * rendering settings.
 */
public class SwingTextUtils
{
	private SwingTextUtils()
	{
	}

	public static FontMetrics fontMetricsFor(JComponent c, Font font)
	{
		return c.getFontMetrics(font);
	}

	public static int stringWidth(FontMetrics fm, String text)
	{
		if (text == null)
			return 0;
		return fm.stringWidth(text);
	}

	public static void drawText(JComponent c, Graphics g, String text, int x, int y)
	{
		if (text == null)
			return;
		if (g instanceof Graphics2D)
			BasicGraphicsUtils.drawString(c, (Graphics2D) g, text, x, y);
		else
			g.drawString(text, x, y);
	}
}
