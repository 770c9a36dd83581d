/*
 * Keeps a lazily built index of this tool's HandledPoint instances and uses it for id lookup, for
 * the collection view and for saving and restoring point status as XML. The index is filled from
 * pointIterator on first use and is not rebuilt afterwards, so it holds the points that existed
 * when it was first needed. toXml writes one "point" node per indexed point under a "snap" child,
 * and loadXml matches those nodes back to points by their "id" attribute. When the premium-feature
 * flag is off, loadXml deactivates every point's handles instead of restoring status.
 */
package CVS.chart.gann;

import CVS.chart.options.ChartOptions;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.SensitivePoint;
import CVS.charts.primitives.ChartContainer;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Vector;

public abstract class MultiPointTool extends PointerTool2 {
    /**
     * Holds only the HandledPoint entries from pointIterator; stays null until ensurePointIndex
     * first runs.
     */
    private ObjectList indexedPoints;

    public abstract void onPointAdded(HandledPoint handledPoint);

    public abstract void onPointRemoved(HandledPoint handledPoint);

    public MultiPointTool(String id, ChartContainer owner) {
        super(id, owner);
    }

    /**
     * Fills the index only when it is still null, skipping points that are not HandledPoint.
     */
    private void ensurePointIndex() {
        if (this.indexedPoints == null) {
            this.indexedPoints = new ObjectList(0);
            Iterator points = pointIterator();
            while (points.hasNext()) {
                SensitivePoint point = (SensitivePoint) points.next();
                if (point instanceof HandledPoint) {
                    this.indexedPoints.add((HandledPoint) point);
                }
            }
        }
    }

    /**
     * Does a linear search by getIdStr: the first match wins if ids repeat, and the result is null
     * when no point matches.
     */
    public HandledPoint findPointById(String id) {
        ensurePointIndex();
        for (int i = 0; i < this.indexedPoints.size(); i++) {
            HandledPoint pt = (HandledPoint) this.indexedPoints.get(i);
            if (pt.getIdStr().equals(id)) {
                return pt;
            }
        }
        return null;
    }

    public ObjectListView getPointCollection() {
        ensurePointIndex();
        return this.indexedPoints.getView();
    }

    public void registerSnapPoint(HandledPoint point) {
        getChartContainer().addHandledPoint(point);
    }

    public void unregisterSnapPoint(HandledPoint point) {
        getChartContainer().removeHandledPoint(point);
    }

    public boolean isSnapping() {
        return getChartContainer().isEditing();
    }

    @Override
    public void loadXml(XmlNode xml) {
        super.loadXml(xml);
        // With the flag off, saved snap status is never read back; the handles are switched off
        // and loading stops here.
        if (!ChartOptions.isPremiumFeatureEnabled()) {
            ObjectListView markers = getPointCollection();
            for (int i = 0; i < markers.size(); i++) {
                ((HandledPoint) markers.get(i)).deactivateHandles();
            }
            return;
        }
        ensurePointIndex();
        if (this.indexedPoints != null) {
            XmlNode container = xml.getChild("snap");
            if (container != null) {
                Vector childNodes = container.getChildren();
                if (childNodes != null) {
                    // Nodes with no "id" attribute, or with an id no indexed point has, are
                    // skipped silently.
                    for (int i2 = 0; i2 < childNodes.size(); i2++) {
                        XmlNode node = (XmlNode) childNodes.elementAt(i2);
                        String ids = node.getAttribute("id");
                        if (ids != null) {
                            HandledPoint pt = findPointById(ids);
                            if (pt != null) {
                                pt.loadStatus(node);
                            }
                        }
                    }
                }
            }
            // Bounds are invalidated after the statuses are applied, because restored status can
            // change what the tool covers.
            invalidateBounds();
        }
    }

    @Override
    public XmlNode toXml() {
        XmlNode element = super.toXml();
        ensurePointIndex();
        if (this.indexedPoints != null) {
            XmlNode container = new XmlNode("snap");
            for (int i = 0; i < this.indexedPoints.size(); i++) {
                HandledPoint pt = (HandledPoint) this.indexedPoints.get(i);
                XmlNode node = new XmlNode("point");
                pt.saveStatus(node);
                // loadXml finds the point again by this id.
                node.setAttribute("id", pt.getIdStr());
                container.addChild(node);
            }
            element.addChild(container);
        }
        return element;
    }

    @Override
    protected void movePoint(SensitivePoint point, double x, double y) {
        if (!(point instanceof HandledPoint) || !((HandledPoint) point).isHandlesActive()) {
            point.moveBy(x, y);
        }
    }
}
