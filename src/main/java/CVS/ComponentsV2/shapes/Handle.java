package CVS.ComponentsV2.shapes;

import CVS.ComponentsV2.ThemeColors;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.border.AbstractBorder;

/**
 * A border that strokes an open outline path along some edges of its component, with rounded
 * corners of the given arc sizes; subclasses build the path for their placement.
 */
public abstract class Handle extends AbstractBorder {

    protected final double arcWidth;
    protected final double arcHeight;

    /**
     * One path is reused: each buildPath call overwrites it.
     */
    protected final Path2D.Double path;

    public Handle(double arcWidth, double arcHeight) {
	this.arcWidth = arcWidth;
	this.arcHeight = arcHeight;
	path = new Path2D.Double();
    }

    public Path2D.Double getPath() {
	return path;
    }

    public abstract void buildPath(int x, int y, int width, int height);

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
	buildPath(x, y, width - 1, height - 1);
	Graphics2D g2 = (Graphics2D) g.create();
	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	g2.setColor(ThemeColors.BORDER_GRAY);
	g2.draw(path);
	g2.dispose();
    }
}
