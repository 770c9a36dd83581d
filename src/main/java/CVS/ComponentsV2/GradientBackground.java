/*
 * Fills the whole panel with a vertical gradient that runs from a brighter shade of the panel
 * background at the top to the plain background at half height. It rebuilds the paint only when
 * the panel size changes.
 */
package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Objects;

class GradientBackground {
	private GradientPaint gradient;
	private Dimension cachedSize;
	final ColumnLayoutPanel panel;

	public GradientBackground(ColumnLayoutPanel owner) {
		super();
		this.panel = Objects.requireNonNull(owner);
		this.cachedSize = null;
		this.gradient = null;
	}

	public void paintBackground(Graphics gr) {
		Graphics2D g2 = (Graphics2D) gr;
		Dimension size = panel.getSize();
		GradientPaint gradient = getGradient(size);
		g2.setPaint(gradient);
		g2.fillRect(0, 0, size.width, size.height);
	}

	/**
	 * The background colour is read only when the size differs, so a colour change at the same
	 * size keeps the old gradient.
	 */
	private GradientPaint getGradient(Dimension size) {
		if (cachedSize == null || !cachedSize.equals(size)) {
			cachedSize = size;
			Color color = panel.getBackground();
			Color start = color.brighter();
			Color end = color;
			// Non-cyclic, so everything below half height is painted in the solid end colour.
			gradient = new GradientPaint(0.0f, 0.0f, start, 0.0f, size.height/2, end, false);
		}
		return gradient;
	}
}
