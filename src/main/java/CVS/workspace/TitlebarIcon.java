/*
 * Paints the 17x17 glyph of the title-bar toggle and supplies the matching tooltip. It shows the
 * lower arc alone while the bar is visible, and adds an upper arc and a small cross centred at (9,
 * 8) when the bar is hidden. setLarge switches to an anti-aliased, doubled drawing.
 */
package CVS.workspace;

class TitlebarIcon implements FrameButtonModel {

	private boolean	titlebarVisible = true;
	private boolean	highlighted = false;

	public TitlebarIcon() {
	}

	@Override
	public String getName() {
		return "int_frame_visible"; //$NON-NLS-1$
	}

	@Override
	public String getTooltip() {
		// A shown bar offers to hide it, a hidden bar offers to show it.
		return titlebarVisible
				? CVS.i18n.Messages.getMessage("General", "Hide the titlebar") : CVS.i18n.Messages.getMessage("General", "Show the titlebar");
	}

	@Override
	public int getWidth() {
		return 17;
	}

	@Override
	public int getHeight() {
		return 17;
	}

	@Override
	public void setLarge(boolean flag) {
		highlighted = flag;
	}

	@Override
	public void paintIcon(java.awt.Graphics g, java.awt.Color color) {

		// Read once so the same value decides both the setup and the restore.
		final boolean lastBig = highlighted;

		java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
		final Object oldHints = g2.getRenderingHint(
				java.awt.RenderingHints.KEY_ANTIALIASING);
		final java.awt.geom.AffineTransform oldTransform = g2.getTransform();
		g2.setColor(color);

		if (lastBig) {
			g2.setRenderingHint(
					java.awt.RenderingHints.KEY_ANTIALIASING,
					java.awt.RenderingHints.VALUE_ANTIALIAS_ON);

			// Translate then scale maps a point (x, y) to (2x - 3, 2y - 2); the arc end (14, 8)
			// lands at (25, 14).
			java.awt.geom.AffineTransform translate = java.awt.geom.AffineTransform
					.getTranslateInstance(-3, -2);
			g2.transform(translate);
			java.awt.geom.AffineTransform scale = java.awt.geom.AffineTransform
					.getScaleInstance(2, 2);
			g2.transform(scale);
		}
		if (titlebarVisible) {
			/* only the lower arc while the title bar is shown */
        	g2.drawLine(4, 8, 4, 8);
        	g2.drawLine(5, 9, 5, 9);
        	g2.drawLine(6, 10, 7, 10);
        	g2.drawLine(8, 11, 10, 11);
        	g2.drawLine(11, 10, 12, 10);
        	g2.drawLine(13, 9, 13, 9);
        	g2.drawLine(14, 8, 14, 8);
		}
		else {
			g2.drawLine(4, 8, 4, 8);
			g2.drawLine(5, 9, 5, 9);
			g2.drawLine(6, 10, 7, 10);
			g2.drawLine(8, 11, 10, 11);
			g2.drawLine(11, 10, 12, 10);
			g2.drawLine(13, 9, 13, 9);
			g2.drawLine(14, 8, 14, 8);
		
			g2.drawLine(5, 7, 5, 7);
			g2.drawLine(6, 6, 7, 6);
			g2.drawLine(8, 5, 10, 5);
			g2.drawLine(11, 6, 12, 6);
			g2.drawLine(13, 7, 13, 7);
			g2.drawLine(9, 7, 9, 9);
			g2.drawLine(8, 8, 10, 8);
		}
		// Transform and hint are put back only when they were changed above; the colour is left as
		// set.
		if (lastBig) {
			g2.setTransform(oldTransform);
			g2.setRenderingHint(
					java.awt.RenderingHints.KEY_ANTIALIASING, oldHints);
		}
	}

	public void setTitlebarVisible(boolean visible) {
		titlebarVisible = visible;
	}
}
