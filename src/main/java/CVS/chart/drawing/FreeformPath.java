package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.charts.primitives.Coordinates;
import CVS.charts.primitives.DrawingPath;
import CVS.chart.gann.AbstractPrimitive;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Iterator;
import java.util.Vector;

/**
 * A freehand drawing made of one or more paths, scaled between a start
 * and an end location.
 *
 */
public class FreeformPath extends ChartElement {

	/**
	 * NaN until it is set through setStartX and setStartY.
	 */
	private PrimitivePoint startLocation;    //start location
	private PrimitivePoint endLocation;    //end location
	private ObjectList paths;
	private Stroke drawStroke;
	private Stroke highlightStroke;
	private Color drawColor;
	private int drawWeight;
	private double scaleX;
	private double scaleY;
	/**
	 * Stays -1 until addPath or fromXmlElement sets it. updateBounds divides by it.
	 */
	private double originalHeight = -1.;
	private double originalWidth = -1.;
	private boolean visible;

	/**
	 * @param parent parent primitive
	 */
	public FreeformPath(AbstractPrimitive parent, String name, String aXType, String aYType) {
		super(parent, name, aXType, aYType);
		this.scaleX = 1.;
		this.scaleY = 1.;
		// NaN marks the point as not yet placed.
		this.startLocation = new PrimitivePoint(Double.NaN, Double.NaN,
				getCoordinates());
		this.endLocation = new PrimitivePoint(Double.NaN, Double.NaN,
				getCoordinates());
		this.drawWeight = 1;
		this.drawColor = null;
		this.highlightStroke = null;
		this.drawStroke = null;
		this.visible = true;
		// paths is still null here, so this returns at once. Styles reach paths only on later
		// property changes.
		applyStyleProperties();
	}

	/**
	 * @see ChartElement#release()
	 */
	@Override
	public void release() {
		if (isReleased2()) { //skip if already released
			return;
		}
		// Removes the listeners added in createProperties. The names must match those exactly.
		getProperties().getProperty("Drawing Color").removeChangeListener(getListener());
		getProperties().getProperty("Drawing Weight").removeChangeListener(getListener());
		getProperties().getProperty("Drawing Style").removeChangeListener(getListener());
		super.release();
	}
	
	/**
	 * Loads resource properties.
	 */
	@Override
	protected void addProperties(final PropertyVisitor visitor) {
		//get the reference to the property factory instance
		PropertyFactory pFactory = PropertyFactory.getInstance();
		
		Property temp = pFactory.colorProperty("Drawing Color", Color.WHITE);
		temp.addChangeListener(getListener());
		visitor.visit(temp);

		temp = pFactory.intProperty("Drawing Weight", 1, 1, 5);
		temp.addChangeListener(getListener());
		visitor.visit(temp);

		//create the style options
		Vector styleOptions = new Vector(2);
		styleOptions.addElement(Messages.getMessage("Charts", "Continuous"));
		styleOptions.addElement(Messages.getMessage("Charts", "Interrupted"));
		temp = pFactory.stringProperty("Drawing Style", "Continuous",
									   styleOptions.elements());
		temp.addChangeListener(getListener());
		visitor.visit(temp);
	}

	/**
	 * Checks if the given point lies within the element's bounds
	 *
	 * @param aX x-coordinate
	 * @param aY y-coordinate
	 * @return true if the given point lies within the element's bounds
	 */
	@Override
	public boolean hitTest(final int aX, final int aY) {
		// A hidden drawing never contains a point. The pointer-inside flag is updated on every
		// test either way.
		boolean contained = false;
		//check visibility
		if (visible) {
			contained = getBounds().contains(aX, aY);
		}
		//set the pointer inside flag
		setHovered(contained);
		return contained;
	}

	/**
	 * @see ChartElement#draw(Graphics,InteractionMode,Color)
	 */
	@Override
	public void draw(final Graphics graphics, final InteractionMode mode,
							final Color chartBackground) {
		//check visible flag
		if (!visible) {
			return;
		}
		Graphics2D g2 = (Graphics2D) graphics;
		// Saved and restored together with the stroke, so the shared Graphics is handed back
		// unchanged.
		AffineTransform oldTransform = g2.getTransform();
		Stroke old = g2.getStroke();
		if (paths != null) {
			for (int i = 0; i < paths.size(); i++) {
				DrawingPath path = (DrawingPath) paths.get(i);
				// Empty slots and paths without a shape are skipped.
				if (path == null || path.getShape() == null) {
					continue;
				}
				//set stroke
				if (isHighlighted()) {
					g2.setStroke(path.getHighlightStroke());
				} else {
					g2.setStroke(path.getStroke());
				}
				//check the interaction mode
				if (mode == InteractionMode.SELECTION) {
					g2.setColor(ChartColors.FOREGROUND);
				}
				//set color
				Color pColor = path.getColor();
				// Contrast is applied to a local copy only, so the path keeps its own color.
				if (pColor.equals(chartBackground)) {
					pColor = ColorUtil.contrastingColor(pColor);
				}
				if (mode != InteractionMode.SELECTION) {
					g2.setColor(pColor);
				}
				//draw path
				g2.draw(path.getShape());
			}
		}
		g2.setTransform(oldTransform);
		g2.setStroke(old);
	}

	@Override
	public void onPropertyChanged(final Property eventProperty) {
		// Any property change reapplies all three style values.
		applyStyleProperties();
	}

	/**
	 * Applies property values to stroke, color and name properties.
	 */
	public void applyStyleProperties() {
		// With no paths yet, drawColor and drawWeight are left unchanged as well.
		if (paths == null) {
			return;
		}
		PropertyContainer properties = getProperties();
		//get line weight
		Integer lWeight = (Integer) properties.getProperty("Drawing Weight").getValue();
		//get line style
		String lStyle = (String) properties.getProperty("Drawing Style").getValue();
		//get line color
		this.drawColor = (Color) properties.getProperty("Drawing Color").getValue();
		//set new line weight
		this.drawWeight = lWeight.intValue();
		// Every path gets the same style, replacing the color, weight and style it was added or
		// loaded with.
		for (int i = 0; i < paths.size(); i++) {
			DrawingPath path = (DrawingPath) paths.get(i);
			if (path != null) {
				path.setLineStyle(lStyle);
				path.setColor(drawColor);
				path.setLineWeight(drawWeight);
			}
		}
	}

	/**
	 * Updates bounds to the current path point
	 *
	 * @param graphics graphics context
	 */
	@Override
	public void drawShape(final Graphics graphics) {
		//get coordinates reference
		Coordinates coordinates = getCoordinates();
		//get the axis parent reference
		AbstractPrimitive parent = getChart();
		//get the start x-coordinate
		int x1 = (int) parent.toAxisX(startLocation.getX(), startLocation.getXRatio());
		//get the start y-coordinate
		int y1 = (int) parent.toAxisY(startLocation.getY(), startLocation.getYRatio());
		//get the end x-coordinate
		int x2 = (int) parent.toAxisX(endLocation.getX(), endLocation.getXRatio());
		//get the end y-coordinate
		int y2 = (int) parent.toAxisY(endLocation.getY(), endLocation.getYRatio());
		//set the bounds
		setBounds(x1, y1, x2, y2);
		// Measured the same way as in addPath. An originalWidth of 200 and x1 - x2 = 400 give scaleX
		// 2. An original extent of 0 makes the scale infinite or NaN.
		double height = y1 - y2;
		double width = x1 - x2;
		this.scaleY = height / this.originalHeight;
		this.scaleX = width / this.originalWidth;
		if (paths != null) {
			for (Iterator iterator = this.paths.iterator(); iterator.hasNext();) {
				DrawingPath drawingPath = (DrawingPath) iterator.next();
				// Each path is scaled about the start corner (x1, y1).
				drawingPath.transform(x1, y1, this.scaleX, this.scaleY);
			}
		}
	}

	/**
	 * Translates element by the specified distance
	 *
	 * @param dx distance on x-axis
	 * @param dy distance on the y-axis
	 */
	@Override
	public void translate(final double dx, final double dy) {
		startLocation.setX(startLocation.getX() + dx);
		startLocation.setY(startLocation.getY() + dy);
		endLocation.setX(endLocation.getX() + dx);
		endLocation.setY(endLocation.getY() + dy);
		// Marks the element for recomputation after both corners move.
		refresh();
	}

	/**
	 * Converts drawing start and end point to absolute coordinates
	 */
	@Override
	public void toScreenCoords() {
		Coordinates coords = getCoordinates();
		double x1 = coords.pixelToValue(startLocation.getXRatio());
		double y1 = coords.ratioToValue(startLocation.getYRatio());
		double x2 = coords.pixelToValue(endLocation.getXRatio());
		double y2 = coords.ratioToValue(endLocation.getYRatio());
		// The converted values are assigned by comparing the current absolute coordinates, not by
		// which point they came from. The x values are exchanged when start.x >= end.x, and the y
		// values when start.y < end.y.
		if (startLocation.getX() < endLocation.getX()) {
			startLocation.setXWithoutRatio(x1);
			endLocation.setXWithoutRatio(x2);
		} else {
			startLocation.setXWithoutRatio(x2);
			endLocation.setXWithoutRatio(x1);
		}
		if (startLocation.getY() < endLocation.getY()) {
			startLocation.setYWithoutRatio(y2);
			endLocation.setYWithoutRatio(y1);
		} else {
			startLocation.setYWithoutRatio(y1);
			endLocation.setYWithoutRatio(y2);
		}
	}

	/**
	 * Adds a new path to the existing paths
	 *
	 * @param newPath new path to add
	 */
	public void addPath(final DrawingPath newPath) {
		// A null path is ignored.
		if (newPath == null) {
			return;
		}
		//check the paths list
		if (this.paths == null) {
			// Created on the first added path.
			this.paths = new ObjectList();
		}
		//get the coordinates reference
		Coordinates coordinates = getCoordinates();
		//get the path instance
		GeneralPath path = newPath.getPath();
		//create a new path
		GeneralPath shape = new GeneralPath();
		//move the path
		PathIterator iterator = path.getPathIterator(null);
		//iterate the path segments
		while (!iterator.isDone()) {
			//get current segment absolute coordinates
			double[] coords = new double[2];
			//get segment type
			int segType = iterator.currentSegment(coords);
			//get absolute x-coordinate
			double x = coords[0];
			//get absolute y-coordinate
			double y = coords[1];
			//get relative x-coordinate
			double rX = x - coordinates.toPixelX(getXMode(), startLocation.getX());
			//get relative y-coordinate
			double rY = y - coordinates.toPixelY(getYMode(), startLocation.getY());
			//check the type of the segment
			if (segType == PathIterator.SEG_MOVETO) {
				// Points are stored relative to the start location, so updateBounds can place and
				// scale them from that corner. Only move and line segments are copied, and a
				// closing segment is not carried over.
				shape.moveTo(rX, rY);
			} else if (segType == PathIterator.SEG_LINETO) {
				shape.lineTo(rX, rY);
			}
			//move to the next segment
			iterator.next();
		}
		//create a new drawing path
		DrawingPath drawing = new DrawingPath(shape,
				newPath.getColor(), newPath.getLineWeight(),
				newPath.getLineStyle());
		// Keeps the incoming path's own color, weight and style.
		this.paths.add(drawing);
		//get x1
		double x1 = coordinates.toPixelX(getXMode(),
										startLocation.getX());
		//get y1
		double y1 = coordinates.toPixelY(getYMode(),
										startLocation.getY());
		//get x2
		double x2 = coordinates.toPixelX(getXMode(),
										endLocation.getX());
		// Extent at the moment of adding, measured as start minus end. Each addPath overwrites it.
		// A start offset x of 300 and an end of 100 give originalWidth 200.
		this.originalHeight = y1 - coordinates.toPixelY(getYMode(), endLocation.getY());
		this.originalWidth = x1 - x2;
		refresh();
	}

	/**
	 * @param newX new x-coordinate of the start location
	 */
	public void setStartX(final double newX) {
		startLocation.setX(newX);
	}

	/**
	 * @param newY new y-coordinate of the start location
	 */
	public void setStartY(final double newY) {
		startLocation.setY(newY);
	}

	/**
	 * @param newX new x-coordinate of the end location
	 */
	public void setEndX(final double newX) {
		endLocation.setX(newX);
	}

	/**
	 * @param newY new y-coordinate of the end location
	 */
	public void setEndY(final double newY) {
		endLocation.setY(newY);
	}

	/**
	 * @return start x-coordinate
	 */
	public double getStartX() {
		return startLocation.getX();
	}

	/**
	 * @return start y-coordinate
	 */
	public double getStartY() {
		return startLocation.getY();
	}

	/**
	 * @return end x-coordinate
	 */
	public double getEndX() {
		return endLocation.getX();
	}

	/**
	 * @return end y-coordinate
	 */
	public double getEndY() {
		return endLocation.getY();
	}

	/**
	 * @return <code>false</code> if the drawing contains at least one segment
	 */
	public boolean isEmpty() {
		// True both before any path is added and after clearPaths.
		return (this.paths == null || paths.size() == 0);
	}

	/**
	 * Returns a copy of paths
	 *
	 * @return copied object list
	 */
	public ObjectList copyPaths() {
		if (this.paths == null) {
			// null only if no path was ever added. After clearPaths an empty list is returned.
			return null;
		}
		ObjectList pathsCopy = new ObjectList(1);
		// Walks backwards, so the copy holds the paths in reverse order. Copies are built from
		// getShape(), taking only move and line segments.
		for (int i = this.paths.size() - 1; i >= 0; i--) {
			DrawingPath path = (DrawingPath) paths.get(i);
			if (path == null) {
				continue;
			}
			PathIterator iterator = path.getShape().getPathIterator(null);
			GeneralPath shape = new GeneralPath();
			while (!iterator.isDone()) {
				//get current segment absolute coordinates
				double[] coords = new double[2];
				//get segment type
				int segType = iterator.currentSegment(coords);
				//get absolute x-coordinate
				double x = coords[0];
				//get absolute y-coordinate
				double y = coords[1];
				//check the type of the segment
				if (segType == PathIterator.SEG_MOVETO) {
					shape.moveTo(x, y);
				} else if (segType == PathIterator.SEG_LINETO) {
					shape.lineTo(x, y);
				}
				//move to the next segment
				iterator.next();
			}
			DrawingPath pathCopy = new DrawingPath(shape, path.getColor(),
					path.getLineWeight(), path.getLineStyle());
			pathsCopy.add(pathCopy);
		}
		return pathsCopy;
	}

	/**
	 * Clears all the paths
	 */
	public void clearPaths() {
		if (this.paths == null) {
			return;
		}
		// Keeps the list and leaves originalWidth and originalHeight as they were.
		this.paths.clear();
	}

	/**
	 * Converts drawing start and end point to relative coordinates
	 */
	@Override
	public void toModelCoords() {
		Coordinates coords = getCoordinates();
		double rX1 = coords.valueToWidthRatio(startLocation.getX());
		double rY1 = coords.valueToRatio(startLocation.getY());
		startLocation.setXRatio(rX1);
		startLocation.setYRatio(rY1);
		double rX2 = coords.valueToWidthRatio(endLocation.getX());
		double rY2 = coords.valueToRatio(endLocation.getY());
		endLocation.setXRatio(rX2);
		endLocation.setYRatio(rY2);
	}

	/**
	 * @return XML representation of this element
	 */
	public XmlNode toXmlElement() {
		//create the root element
		XmlNode root = new XmlNode("gen_path");
		//add original height attribute
		root.setAttribute("orig_height", String.valueOf(this.originalHeight));
		//add original width attribute
		root.setAttribute("orig_width", String.valueOf(this.originalWidth));
		// Null entries are not written.
		if (paths != null) {
			for (int i = 0; i < paths.size(); i++) {
				DrawingPath path = (DrawingPath) paths.get(i);
				if (path != null) {
					root.addChild(path.toXml());
				}
			}
		}
		return root;
	}

	/**
	 * Initializes this instance from XML node
	 *
	 * @param node XML node instance
	 */
	public void fromXmlElement(final XmlNode node) {
		// A null node is ignored.
		if (node == null) {
			return;
		}
		//ensure that the paths list has been created
		if (this.paths == null) {
			// Both size attributes must be present and numeric, or Double.parseDouble throws.
			// Loaded paths are appended to any already present.
			this.paths = new ObjectList(1);
		}
		//get original height value
		this.originalHeight = Double.parseDouble(node.getAttribute("orig_height"));
		//get original width value
		this.originalWidth = Double.parseDouble(node.getAttribute("orig_width"));
		//get children collection
		Vector children = node.getChildren();
		for (int i = 0; i < children.size(); i++) {
			XmlNode child = (XmlNode) children.get(i);
			if (child == null) {
				continue;
			}
			// The placeholder values are overwritten by fromXml. Property styles are not reapplied
			// to loaded paths.
			DrawingPath path = new DrawingPath(null, null,
					1, null);
			path.fromXml(child);
			paths.add(path);
		}
		refresh();
	}
}
