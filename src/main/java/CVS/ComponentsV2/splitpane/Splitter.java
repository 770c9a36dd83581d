package CVS.ComponentsV2.splitpane;

import CVS.collections.ObjectList;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

/**
 * The splitter pane as its callers build it: a SingleSplitterPane taking the Orientation,
 * ResizePushMode, ResizeScope and ExpandTarget choices, whose panel lengths are saved to and read
 * back from XML.
 */
public class Splitter extends SingleSplitterPane {

    /**
     * The default divider colour, under the names callers use.
     */
    public static final Color DEFAULT_STYLE = DEFAULT_COLOR;
    public static final Color DEFAULT_OPTIONS = DEFAULT_COLOR;
    public static final Color DEFAULT = DEFAULT_COLOR;

    public Splitter(ObjectList components, Orientation orientation, ResizePushMode pushMode,
            ResizeScope scope, ExpandTarget target, int grabberSize, int padding, Color color) {
        super(components,
              OrientationMode.valueOf(orientation.name()),
              ResizePushBehavior.valueOf(pushMode.name()),
              ResizeFocus.valueOf(scope.name()),
              ExpandTargetMode.valueOf(target.name()),
              null, grabberSize, padding, color);
        setComponents(components);
    }

    /**
     * EXPAND_NONE keeps the dividers from expanding a panel.
     */
    public Splitter(ObjectList components, Orientation orientation, ResizePushMode pushMode,
            ResizeScope scope, ExpandTarget target, ExpandDirection direction, int grabberSize,
            int padding, Color color) {
        this(components, orientation, pushMode, scope, target, grabberSize, padding, color);
        expandable = direction != ExpandDirection.EXPAND_NONE;
    }

    public void setItems(ObjectList components) {
        setComponents(components);
    }

    public void install(ObjectList components) {
        setComponents(components);
    }

    /**
     * The first panel's share of the pane, in percent.
     */
    public void setPosition(int percent) {
        moveSplitter(percent, true);
    }

    public void setDividerPosition(int percent) {
        setPosition(percent);
    }

    public void setDividerSize(int percent) {
        setPosition(percent);
    }

    public int getPaneSize(int index) {
        return getPosition(index);
    }

    public int getDividerLocation(int index) {
        return getPosition(index);
    }

    /**
     * Moves divider index by diff pixels: the panel before it grows and the one after shrinks.
     */
    public void moveDivider(int diff, int from, int index) {
        moveSplit(from, from + diff, diff, index);
    }

    public void reset() {
        resetLayout();
    }

    public void refresh() {
        updateLayout();
        revalidate();
        repaint();
    }

    /**
     * One "pane" child per panel, holding its length.
     */
    public XmlNode getXml() {
        XmlNode node = new XmlNode("splitter");
        for (int i = 0; i < sizes.size(); i++) {
            XmlNode pane = new XmlNode("pane");
            pane.setAttribute("size", String.valueOf(getPosition(i)));
            node.addChild(pane);
        }
        return node;
    }

    /**
     * Applies lengths saved by getXml, or the "views" percentages of a "Multisplitter" node
     * (NewsModule), taken of the pane's length after the dividers; a node for another number of
     * panels is ignored.
     */
    public void applyLayout(XmlNode node) {
        if (node == null) return;
        XmlNode percents = node.getChild("views");
        Vector children = percents != null ? percents.getChildren() : node.getChildren();
        if (children.size() != sizes.size()) return;
        int length = orientation == OrientationMode.ALIGNEMENT_HORIZONTAL ? getWidth() : getHeight();
        for (SplitterView view : (Iterable<SplitterView>) views) length -= view.getLength();
        for (int i = 0; i < children.size(); i++) {
            String size = ((XmlNode) children.get(i)).getAttribute(percents != null ? "value" : "size");
            if (size == null) return;
            int value = percents != null ? Integer.parseInt(size) * length / 100 : Integer.parseInt(size);
            sizes.set(value, i);
            positions.set(value, i);
        }
        measured = true;
        refresh();
    }
}
