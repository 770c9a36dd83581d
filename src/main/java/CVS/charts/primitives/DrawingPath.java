/*
 * Holds one drawn path with its color, line weight and line style, and keeps a normal stroke and a
 * highlight stroke two pixels wider in step with the weight and style. transform caches a scaled,
 * then translated copy of the path for getShape, leaving the stored path untouched. toXml and
 * fromXml write and rebuild the style, weight, color and path segments. The no-argument
 * constructor leaves every field unset until fromXml fills them.
 */
package CVS.charts.primitives;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import CVS.i18n.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Vector;

public class DrawingPath {
	private GeneralPath path;

	/**
	 * Null until transform is first called.
	 */
	private Shape transformedShape;
	private Color color;
	private int lineWeight;
	private String lineStyle;
	private Stroke solidStroke;
	private Stroke highlightStroke;

	public DrawingPath(final GeneralPath path,
	                   final Color color,
	                   final int lineWeight,
	                   final String lineStyle) {
		this.path = path;
		this.color = color;
		this.lineWeight = lineWeight;
		this.lineStyle = lineStyle;

		updateStrokes();
	}

	public DrawingPath() {
	}

	public void transform(final int dx,
	                      final int dy,
	                      final double sx,
	                      final double sy) {
		final AffineTransform s = AffineTransform.getScaleInstance(sx, sy);
		// Scaling is applied before translation, so offsets are not scaled; e.g. point (10, 20)
		// with sx 2, sy 0.5, dx 5, dy 5 becomes (25, 15).
		transformedShape = s.createTransformedShape(path);

		final AffineTransform m = AffineTransform.getTranslateInstance(dx, dy);
		transformedShape = m.createTransformedShape(transformedShape);
	}

	public GeneralPath getPath() {
		return path;
	}

	public Shape getShape() {
		return transformedShape;
	}

	public Color getColor() {
		return color;
	}

	public Stroke getStroke() {
		return solidStroke;
	}

	public Stroke getHighlightStroke() {
		return highlightStroke;
	}

	public int getLineWeight() {
		return lineWeight;
	}

	private void updateStrokes() {
		// With a null style the strokes are left as they were, which is null for a fresh instance.
		if (lineStyle != null)
			if (lineStyle.equals(Messages.getMessage("Charts", "Interrupted"))) {
				// The Interrupted style dashes three weights on and one off, e.g. weight 2 gives 6
				// on and 2 off; the highlight stroke reuses the same pattern.
				final float[] dash = {lineWeight * 3, lineWeight};
				solidStroke = new BasicStroke(lineWeight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, lineWeight, dash, 0);
				highlightStroke = new BasicStroke(lineWeight + 2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, lineWeight, dash, 0);
			} else {
				solidStroke = new BasicStroke(lineWeight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
				highlightStroke = new BasicStroke(lineWeight + 2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
			}
	}

	public void setLineWeight(final int value) {
		// Weights outside 1 to 5 are ignored without notice.
		if (value < 1 || value > 5)
			return;

		lineWeight = value;
		updateStrokes();
	}

	public void setColor(final Color value) {
		if (value == null)
			return;

		color = value;
		updateStrokes();
	}

	public void setLineStyle(final String value) {
		if (value == null)
			return;

		lineStyle = value;

		updateStrokes();
	}

	public String getLineStyle() {
		return lineStyle;
	}

	public XmlNode toXml() {
		final XmlNode node = new XmlNode("drawing");
		node.setAttribute("drawingLineStyle", lineStyle);
		node.setAttribute("drawingLineWeight", String.valueOf(lineWeight));

		if (color != null) {
			final XmlNode colorNode = new XmlNode("drawingColor");
			colorNode.setAttribute("drawingColorRComponent", String.valueOf(color.getRed()));
			colorNode.setAttribute("drawingColorGComponent", String.valueOf(color.getGreen()));
			colorNode.setAttribute("drawingColorBComponent", String.valueOf(color.getBlue()));
			node.addChild(colorNode);
		}

		if (path != null) {
			// Only the first coordinate pair of each segment is written, so curve control points
			// are not kept.
			final PathIterator pit = path.getPathIterator(null);
			while (!pit.isDone()) {
				final double t[] = new double[2];
				final int drawMethod = pit.currentSegment(t);
				final XmlNode coords = new XmlNode("origGenPath");
				coords.setAttribute("origGenPathDrawMethod",
				                    String.valueOf(drawMethod));
				coords.setAttribute("origGenPathXCoord",
				                    String.valueOf(t[0]));
				coords.setAttribute("origGenPathYCoord",
				                    String.valueOf(t[1]));
				node.addChild(coords);
				pit.next();
			}
		}

		return node;
	}

	@SuppressWarnings("unchecked")
	public void fromXml(final XmlNode node) {
		if (node == null)
			return;

		lineStyle = node.getAttribute("drawingLineStyle");

		final String lw = node.getAttribute("drawingLineWeight");
		// A missing or empty weight defaults to 1; a non-numeric one throws out of this method.
		if (lw == null || lw.length() == 0)
			lineWeight = 1;
		else
			lineWeight = Integer.parseInt(lw);

		final XmlNode colorNode = node.getChild("drawingColor");
		if (colorNode != null) {
			final int r = readColorComponent(colorNode, "drawingColorRComponent");
			final int g = readColorComponent(colorNode, "drawingColorGComponent");
			final int b = readColorComponent(colorNode, "drawingColorBComponent");
			color = new Color(r, g, b);
		}

		// The path is replaced even when the node holds no segments, leaving it empty.
		this.path = new GeneralPath();

		final Vector children = node.getChildren();
		for (int i = 0; i < children.size(); i++) {
			final XmlNode coordsNode = (XmlNode) children.elementAt(i);
			if (coordsNode == null || !coordsNode.getCode().equals("origGenPath"))
				continue;

			final int drawMethod = Integer.parseInt(coordsNode.getAttribute("origGenPathDrawMethod"));
			final double xCoord = Double.parseDouble(coordsNode.getAttribute("origGenPathXCoord"));
			final double yCoord = Double.parseDouble(coordsNode.getAttribute("origGenPathYCoord"));

			// Only move-to and line-to segments are rebuilt; other kinds are skipped.
			if (drawMethod == PathIterator.SEG_MOVETO)
				path.moveTo(xCoord, yCoord);
			else if (drawMethod == PathIterator.SEG_LINETO)
				path.lineTo(xCoord, yCoord);
		}

		// Strokes are rebuilt from the loaded style and weight.
		updateStrokes();
	}

	/**
	 * Returns 255 for an absent node, an absent attribute or an unparsable value, and reports
	 * parse failures.
	 */
	private int readColorComponent(final XmlNode colorNode, final String name) {
		if (colorNode == null)
			return 255;

		int cpnValue = 255;
		final String cpn = colorNode.getAttribute(name);
		if (cpn != null)
			try {
				cpnValue = Integer.parseInt(cpn);
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "Drawing path - Load color component from XML node");
			}

		return cpnValue;
	}
}
