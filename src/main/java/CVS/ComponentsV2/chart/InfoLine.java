/*
 * Draws a horizontal bar: a rounded grey track and, when active, a rounded fill in the foreground
 * colour whose length is value times the track width.
 */
package CVS.ComponentsV2.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

public class InfoLine extends ComponentPanel {
	private static final Color DISABLED_COLOR = new Color(238, 238, 238);
	private static final Color ACTIVE_COLOR = ColorUtil.muted(Color.LIGHT_GRAY);
	private double value;
	private boolean enabled;

	public InfoLine(double value) {
		this.value = value;
		this.enabled = true;
	}

	///////////////////////////////////////////////////////////////////////////

	public void setValue(double value) {
		this.value = value;
		// NaN becomes 0, giving an empty fill instead of a NaN width.
		if (Double.isNaN(value)) {
			this.value = 0;
		}
		repaint();
	}

	public void setActive(boolean active) {
		enabled = active;
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		try {
			Graphics2D g2d = (Graphics2D) g;
			Object renderHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// The track spans the width minus 5 pixels each side and is a third of the font height
			// tall, centred vertically; width 110 and font height 15 give a 100 by 5 track.
			int width = getWidth() - 2 * 5;
			int height = getHeight();
			int lineHeight = getFontMetrics(getFont()).getHeight() / 3;

			int x = 5;
			int y = (height - lineHeight) / 2;
			if (y < 0)
				y = 0;

			// An arc size equal to the line height makes both ends semicircular.
			RoundRectangle2D.Double back = new RoundRectangle2D.Double(x, y, width, lineHeight, lineHeight, lineHeight);
			if (enabled) {
				g2d.setColor(ACTIVE_COLOR);
			} else {
				g2d.setColor(DISABLED_COLOR);
			}
			g2d.fill(back);

			if (!enabled)
				return;

			// value scales the fill: 0.25 on a 100-pixel track fills 25 pixels from the left.
			RoundRectangle2D.Double front = new RoundRectangle2D.Double(x, y, width * value, lineHeight, lineHeight, lineHeight);
			g2d.setColor(getForeground());
			g2d.fill(front);

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderHint);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Info Line - Paint");
		}
	}

	///////////////////////////////////////////////////////////////////////////
}
