/*
 * A chart label made of one callout shape and one anchor point. In mode 2, the press puts both at
 * the cursor, moving drags only the callout so the pointer stays on the anchor, and the release
 * finishes placement and opens the label editor. The inherited point-move and layout hooks are
 * left empty, so the callout and its anchor are positioned only by these handlers, by
 * beginPointDrag and by loaded XML. Saving writes geometry, properties and callout items to XML;
 * loading reverses this, converting X between absolute and relative form when the label moves with
 * the chart.
 */
package CVS.chart.gann;

import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyVisitor;
import CVS.charts.primitives.CharItem;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.ChartModule;
import CVS.charts.primitives.Coordinates;
import CVS.charts.primitives.TextLabel;
import CVS.q.c.j.annotation.AnnotationSink;
import CVS.q.c.j.annotation.AnnotationLayer;
import CVS.chart.settings.LabelEditor;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.CalloutShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.util.ColorUtil;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

public class LabelPrimitive extends AbstractPrimitive {
    public LabelPrimitive(String name, ChartContainer container) {
        super(name, container);
        ((CalloutShape) getPrimitive("Label")).setAnchor(getPoint("Anchor Point"));
    }

    @Override
    protected void createPrimitives() {
        CalloutShape label = new CalloutShape(this, "Label", getStickMode(), getValueMode());
        addPrimitive(label);
        // Also registered as a dependent, in addition to being a drawn primitive.
        addDependent(label);
    }

    @Override
    protected void createPoints() {
        addPoint(new SensitivePoint(this, "Anchor Point", getStickMode(), getValueMode()));
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean handleMouseDragStart(int x, int y) {
        if (getMode() != 2) return super.handleMouseDragStart(x, y);

        CalloutShape label = (CalloutShape) getPrimitive("Label");
        String stickMode = getStickMode();
        String valueMode = getValueMode();
        Coordinates scale = getScale();
        double xPos = scale.toScaledValue(stickMode, x);
        double yPos = scale.toPercent(valueMode, y);

        // Callout and anchor start on the same spot, and only the callout follows later moves.
        label.setX(xPos);
        label.setY(yPos);

        SensitivePoint anchor = getPoint("Anchor Point");
        anchor.setX(xPos);
        anchor.setY(yPos);

        setCursorType(Cursor.CROSSHAIR_CURSOR);
        return true;
    }

    @Override
    public boolean handleMouseDragMove(int x, int y) {
        if (getMode() != 2) return super.handleMouseDragMove(x, y);

        CalloutShape label = (CalloutShape) getPrimitive("Label");
        String stickMode = getStickMode();
        String valueMode = getValueMode();
        Coordinates scale = getScale();
        double xPos = scale.toScaledValue(stickMode, x);
        double yPos = scale.toPercent(valueMode, y);

        label.setX(xPos);
        label.setY(yPos);

        invalidateBounds();
        return true;
    }

    @Override
    public boolean handleMouseDragEnd(int x, int y) {
        if (getMode() != 2) return super.handleMouseDragEnd(x, y);

        CalloutShape label = (CalloutShape) getPrimitive("Label");
        String stickMode = getStickMode();
        String valueMode = getValueMode();
        Coordinates scale = getScale();
        double xPos = scale.toScaledValue(stickMode, x);
        double yPos = scale.toPercent(valueMode, y);

        label.setX(xPos);
        label.setY(yPos);

        invalidateBounds();

        setCursorType(Cursor.DEFAULT_CURSOR);
        setMode((byte) 1);

        // Placement ends by opening the editor; the label is attached only if the editor is
        // accepted.
        openEditor();
        return true;
    }

    @Override
    protected void beginPointDrag(SensitivePoint point, int x, int y) {
        String stickMode = getStickMode();
        String valueMode = getValueMode();
        Coordinates scale = getScale();
        double xPos = scale.toScaledValue(stickMode, x);
        double yPos = scale.toPercent(valueMode, y);

        // The grabbed point jumps straight to the cursor rather than moving by an offset.
        point.setX(xPos);
        point.setY(yPos);
    }

    @Override
    protected void movePoints(double dx, double dy) {
    }

    @Override
    public void updatePointLayout() {
    }

    @Override
    public void updatePrimitiveLayout() {
    }

    @Override
    public PrimitivePropertiesDialog createEditor() {
        // No generic dialog; openEditor is overridden to use the label editor instead.
        return null;
    }

    @Override
    public void openEditor() {
        LabelEditor editor = new LabelEditor(Messages.getMessage("General", "Label Properties"), (CalloutShape) getPrimitive("Label"), getComponent().getBackground());

        editor.showPopupOnTop(getComponent(), true);

        if (editor.isAccepted()) {
            attach();
        }

        // The editor is released whether or not it was accepted.
        editor.release();
    }

    @Override
    protected void visitProperties(PropertyVisitor visitor) {
        super.visitProperties(visitor);

        // Every property of the callout is exposed directly after the inherited ones.
        PropertyContainer text = getPrimitive("Label").getProperties();
        Enumeration en = text.propertyNames();
        while (en.hasMoreElements()) {
            visitor.visit(text.getProperty((String) en.nextElement()));
        }
    }

    @Override
    protected void applyColor(PropertyContainer props, Color baseColor) {
        // The border is always gray and the fill is the base colour; pointer and text are white on
        // a bright base and blue on a dark one.
        Color draw = Color.GRAY;
        Color fill = baseColor;
        Color pointer = Color.WHITE;
        Color text = Color.WHITE;

        if (!ColorUtil.isBright(baseColor)) {
            pointer = Color.BLUE;
            text = Color.BLUE;
        }

        props.getProperty("Draw Color").setValue(draw);
        props.getProperty("Fill Color").setValue(fill);
        props.getProperty("Pointer Color").setValue(pointer);
        props.getProperty("Text Color").setValue(text);
    }

    @Override
    protected XmlNode getPropertiesXml() {
        CalloutShape callout = (CalloutShape) getPrimitive("Label");
        XmlNode node = new XmlNode("label");
        // When the label moves with the chart, X is saved in absolute form so it can be converted
        // back to relative on load.
        double x = getPositioningSettings().isMoveWithChart() ? getScale().relativeToAbsolute(callout.getX()) : callout.getX();
        node.setAttribute("x", String.valueOf(x));
        node.setAttribute("y", String.valueOf(callout.getY()));
        // The xRatio and yRatio attributes carry the callout's width and height.
        node.setAttribute("xRatio", String.valueOf(callout.getWidth()));
        node.setAttribute("yRatio", String.valueOf(callout.getHeight()));
        node.setAttribute("XCoordsVersion", "XCoordV1");

        XmlNode properties = getProperties().getPropertyKind();
        properties.setAttribute("id", "label");

        XmlNode items = new XmlNode("items");
        Vector elements = callout.getElements();
        for (int i = 0; i < elements.size(); i++) {
            ChartModule item = (ChartModule) elements.elementAt(i);
            XmlNode child = item.toElement();
            // Items that are neither text nor special characters get an empty type, and
            // setPropertiesXml skips them on load.
            String type = "";
            if (item instanceof TextLabel) {
                type = "text";
            } else if (item instanceof CharItem) {
                type = "special";
            }
            child.setAttribute("type", type);
            items.addChild(child);
        }

        node.addChild(properties);
        node.addChild(items);

        return node;
    }

    @Override
    protected void setPropertiesXml(XmlNode root) {
        CalloutShape callout = (CalloutShape) getPrimitive("Label");

        // load new properties
        Vector children = root.getChildren();
        // Only the first child whose id is "label" is loaded as properties.
        for (int i = 0; i < children.size(); i++) {
            XmlNode child = (XmlNode) children.elementAt(i);

            String attr = child.getAttribute("id");
            if (attr != null && attr.equals("label")) {
                getProperties().setPropertyKind(child);
                break;
            }
        }
        try {
            double x = Double.parseDouble(root.getAttribute("x"));
            double y = Double.parseDouble(root.getAttribute("y"));
            double xRatio = Double.parseDouble(root.getAttribute("xRatio"));
            double yRatio = Double.parseDouble(root.getAttribute("yRatio"));
            if (getPositioningSettings().isMoveWithChart()) {
                x = getScale().absoluteToRelative(x);
                String coordVer = root.getAttribute("XCoordsVersion");
                // Bounds flagged invalid are recorded as an edit together with the saved X
                // coordinate version.
                if (AnnotationLayer.hasInvalidBounds(x, y, xRatio, yRatio)) {
                    recordEdit("Label", x, y, xRatio, yRatio, coordVer);
                }
            }
            // Any missing or unparsable attribute throws before this call, which leaves the
            // callout's bounds unchanged.
            callout.setBounds(x, xRatio, y, yRatio);
        } catch (Throwable t) {
        }

        Vector elements = new Vector();
        XmlNode root2 = root.getChild("items");
        if (root2 != null) {
            Vector children2 = root2.getChildren();
            for (int i = 0; i < children2.size(); i++) {
                XmlNode child = (XmlNode) children2.elementAt(i);
                String attr = child.getAttribute("type");
                try {
                    ChartModule item = null;
                    // A missing type attribute throws here and is caught, so only that item is
                    // skipped.
                    if (attr.equals("text")) {
                        item = new TextLabel();
                    } else if (attr.equals("special")) {
                        item = new CharItem();
                    }
                    if (item != null) {
                        item.fromElement(child);
                        elements.addElement(item);
                    }
                } catch (Throwable t) {
                }
            }
        }

        // The item list is always replaced, and becomes empty when there is no items node.
        callout.setElements(elements);
    }

    @Override
    protected AnnotationSink createEditListener() {
        return new LabelCoordinateAdapter(this);
    }
}
