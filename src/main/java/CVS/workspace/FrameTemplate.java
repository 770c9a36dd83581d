/*
 * Holds a frame's type, position, size, optional id and the frame and spread type to load, and
 * converts it to and from a "frame_settings" XmlNode. Legacy type names are rewritten on
 * construction, on setType and on XML load. A separate mapping turns them into monitor type names
 * for the to-be-loaded label. Equality, point containment and the edge resizing used when a shared
 * border moves all compare through compareScaled, which treats values as equal after rounding to
 * four decimal places.
 */
package CVS.workspace;

import CVS.positions.monitor.MonitorType;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/*
 * describes frame appearance and type for future loading
 */
public class FrameTemplate {
	// --- attributes
	private String type; // type of frame to be created out of template
	private double x; // x position within parent
	private double y; // y position within parent
	private double width; // frame width
	private double height; // frame height
	private String id;
	private IconLabelPair toBeLoaded; // frame type and spread type to be loaded

	// --- constructors
	public FrameTemplate(String type, double x, double y, double width, double height) {
		this(type, x, y, width, height, null);
	}

	public FrameTemplate(String type, double x, double y, double width, double height, IconLabelPair toBeLoaded) {
		this.type = normalizeType(type);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.toBeLoaded = toBeLoaded;
	}

	public FrameTemplate(XmlNode frameNode) {
		XmlNode toBeLoadedNode;

		// Defaults of 0,0 and 50x50 remain for any coordinate not yet parsed when parsing stops;
		// values parsed earlier are kept.
		x = y = 0;
		width = height = 50;
		toBeLoaded = null;
		try {
			toBeLoaded = new IconLabelPair();
			// The label is read from the "to_be_loaded" attribute first, then from the legacy
			// "type" attribute, and only still-missing parts are filled from the child node.
			toBeLoaded.label = frameNode.getAttribute("to_be_loaded");
			// support for legacy template files
			if (toBeLoaded.label == null) {
				toBeLoaded.label = frameNode.getAttribute("type");
				toBeLoaded.label = normalizeType(toBeLoaded.label);
			}
			toBeLoadedNode = frameNode.getChild("to_be_loaded");
			if (toBeLoadedNode != null) {
				if (toBeLoaded.label == null)
					toBeLoaded.label = toBeLoadedNode.getAttribute("frame_type");
				if (toBeLoaded.value == null)
					toBeLoaded.value = toBeLoadedNode.getAttribute("spread_type");
			}
			// A label taken from the "type" attribute was already normalized, e.g. "Working Order
			// Monitor" became "Orders & Positions Monitor", so this mapping only changes labels
			// read from "to_be_loaded".
			toBeLoaded.label = mapLegacyType(toBeLoaded.label);
			type = frameNode.getAttribute("type");
			type = normalizeType(type);
			// Double.parseDouble throws NullPointerException for a missing attribute, which is
			// handled by the second catch.
			x = Double.parseDouble(frameNode.getAttribute("x"));
			y = Double.parseDouble(frameNode.getAttribute("y"));
			width = Double.parseDouble(frameNode.getAttribute("width"));
			height = Double.parseDouble(frameNode.getAttribute("height"));
		}
		catch (NumberFormatException ex1) {
			ErrorReporter.report(ex1, getClass());
		}
		catch (NullPointerException ex1) {
			ErrorReporter.report(ex1, getClass(), "fatal eror in templates file");
		}
		try {
			// The id is read in its own block, so it is still set after a parse failure above.
			id = frameNode.getAttribute("id");
		}
		catch (Throwable th) { // compatibility
		}
	}

	// --- overridden methods
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		try {
			FrameTemplate frameTemplate1;

			frameTemplate1 = (FrameTemplate) obj;
			// Type and toBeLoaded match if they are the same reference or equal; coordinates match
			// after rounding to four decimals.
			if (((frameTemplate1.type != type) && !frameTemplate1.type.equals(type))
					|| ((frameTemplate1.toBeLoaded != toBeLoaded) && !frameTemplate1.toBeLoaded.equals(toBeLoaded))
					|| (compareScaled(frameTemplate1.x, x) != 0) || (compareScaled(frameTemplate1.y, y) != 0)
					|| (compareScaled(frameTemplate1.width, width) != 0)
					|| (compareScaled(frameTemplate1.height, height) != 0))
				return false;
			// The ids must be both null or equal.
			if (frameTemplate1.id == null) {
				if (id != null)
					return false;
				return true;
			}
			if (!frameTemplate1.id.equals(id))
				return false;
			return true;
		}
		catch (Throwable ex1) {
			// Any exception, such as a non-template argument, a null argument or a null type on
			// the other side, makes the result false.
			return false;
		}
	}

	public int hashCode() {
		// This hashes only the type, which equal templates always share.
		return type.hashCode();
	}

	public String getType() {
		return type;
	}

	// returns frame type and spread type to be loaded
	public IconLabelPair getToBeLoaded() {
		return toBeLoaded;
	}

	// --- public methods
	public double getHeight() {
		return height;
	}

	public double getWidth() {
		return width;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setType(String type) {
		this.type = normalizeType(type);
	}

	public void setToBeLoaded(IconLabelPair toBeLoaded) {
		this.toBeLoaded = toBeLoaded;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	// creates a rectangle from template data
	public Rectangle2D.Double toRectangle() {
		return new Rectangle2D.Double(x, y, width, height);
	}

	public void setBounds(Rectangle2D.Double bounds) {
		this.x = bounds.x;
		this.y = bounds.y;
		this.width = bounds.width;
		this.height = bounds.height;
	}

	// stores frame template to XML
	public XmlNode toXml() {
		XmlNode frameTemplate;
		XmlNode toBeLoadedNode;

		frameTemplate = new XmlNode("frame_settings");
		frameTemplate.setAttribute("type", type);
		if (toBeLoaded != null) {
			// The label is written both as an attribute and in a child node, and the XML
			// constructor accepts either form.
			frameTemplate.setAttribute("to_be_loaded", toBeLoaded.label);
			toBeLoadedNode = new XmlNode("to_be_loaded");
			toBeLoadedNode.setAttribute("frame_type", toBeLoaded.label);
			toBeLoadedNode.setAttribute("spread_type", toBeLoaded.value);
			frameTemplate.addChild(toBeLoadedNode);
		}
		// id if exists
		if (id != null)
			frameTemplate.setAttribute("id", id);
		// String.valueOf keeps full double precision, so parseDouble reads back the same values.
		frameTemplate.setAttribute("x", String.valueOf(x));
		frameTemplate.setAttribute("y", String.valueOf(y));
		frameTemplate.setAttribute("width", String.valueOf(width));
		frameTemplate.setAttribute("height", String.valueOf(height));
		return frameTemplate;
	}

	// get frame unique Id
	public String getId() {
		return id;
	}

	// set frame unique Id
	public void setId(String id) {
		this.id = id;
	}

	protected Object clone() {
		// The copy shares the same toBeLoaded object and does not carry the id.
		return new FrameTemplate(type, x, y, width, height, toBeLoaded);
	}

	// returns true if (x, y) are inside this template
	public boolean contains(double x, double y) {
		// The bounds are strict, so edge points are outside: with x 10 and width 20, neither 10
		// nor 30 is contained, and 10.00001 rounds to 10.
		return (compareScaled(x, this.x) > 0) && (compareScaled(x, this.x + width) < 0)
				&& (compareScaled(y, this.y) > 0) && (compareScaled(y, this.y + height) < 0);
	}

	// resizes template's left border
	public boolean resizeLeft(Line2D border, double maxX) {
		// Applies only when the template lies within the border's vertical span. If its left edge
		// is on the border, the left edge moves to maxX and the right edge stays: x 10, width 20,
		// maxX 15 gives x 15, width 15. If its right edge is on the border, the right edge moves:
		// maxX 35 gives width 25.
		if ((compareScaled(y, border.getY1()) >= 0) && (compareScaled(y + height, border.getY2()) <= 0)) {
			if (compareScaled(x, border.getX1()) == 0) {
				width += x - maxX;
				x = maxX;
				return true;
			}
			else if (compareScaled(x + width, border.getX1()) == 0) {
				width = maxX - x;
				return true;
			}
		}
		return false;
	}

	// resizes template's top border
	public boolean resizeTop(Line2D border, double maxY) {
		// This is the vertical counterpart of resizeLeft: the template must lie within the
		// border's horizontal span, and its top or bottom edge on the border moves to maxY.
		if ((compareScaled(x, border.getX1()) >= 0) && (compareScaled(x + width, border.getX2()) <= 0)) {
			if (compareScaled(y, border.getY1()) == 0) {
				height += y - maxY;
				y = maxY;
				return true;
			}
			else if (compareScaled(y + height, border.getY1()) == 0) {
				height = maxY - y;
				return true;
			}
		}
		return false;
	}

	// compares input arguments rounded to 4 digits after comma
	private static int compareScaled(double d1, double d2) {
		double dd1;
		double dd2;
		long l1;
		long l2;

		// Values are scaled by 10000 and rounded, so 1.00004 and 1.00001 both become 10000 and
		// compare as equal.
		dd1 = d1 * 10000;
		dd2 = d2 * 10000;
		l1 = Math.round(dd1);
		l2 = Math.round(dd2);
		if (l1 < l2)
			return -1;
		else if (l1 > l2)
			return 1;
		return 0;
	}

	public String toString() {
		return type + " " + x + " " + y + " " + width + " " + height + super.toString();
	}

	// maps legacy frame type names to current ones
	private String normalizeType(String type) {
		if (type == null)
			return null;
		// Both old order and position monitor names collapse into one combined type.
		if (type.equals("Quotes Monitor"))
			type = "Quote Monitor";
		else if (type.equals("Working Order Monitor"))
			type = "Orders & Positions Monitor";
		else if (type.equals("Position Monitor"))
			type = "Orders & Positions Monitor";
		return type;
	}

	// maps legacy monitor names to monitor type names
	private String mapLegacyType(String type) {
		if (type == null)
			return null;
		// Unlike normalizeType, the two old monitor names map to distinct monitor types.
		if (type.equals("Working Order Monitor")) {
			type = MonitorType.ORDERS_MONITOR.toString();
		}
		else if (type.equals("Position Monitor")) {
			type = MonitorType.POSITIONS_MONITOR.toString();
		}
		return type;
	}
}
