/*
 * Holds which monitor columns are shown and which are hidden, starting from fixed default sets,
 * and moves both lists to and from XML. Each column is a ComponentsContingency built from an id
 * and its translated header. The instrument column is pinned: it is kept outside both lists, and
 * getColumns puts it first. FilterSettings owns one instance, ColumnChooserPanel edits it through
 * the setters, and copyFrom duplicates it for dialog copies.
 */
package CVS.equities.monitor.settings;

import CVS.LifecycleObject;
import CVS.instruments.InstrumentLabels;
import CVS.xml.XmlNode;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;

public class ColumnSettings extends LifecycleObject {
    static final ComponentsContingency instrumentColumn = new ComponentsContingency("instrument", InstrumentLabels.translateHeader("instrument"));

    private static final Vector detailColumns;
    private static final Vector marketColumns;
    /**
     * Static fields initialize in textual order, so this runs after instrumentColumn is set and
     * before the static block builds the two default sets.
     */
    static final Vector pinnedColumns = buildPinnedColumns();

    private static Vector buildMarketColumns() {
        return Arrays.asList(
                "buy orders", "sell orders", "mini chart",
                "one_month", "three_months", "six_months", "one_year",
                "net change percent", "bid size", "ask size"
        ).stream().map(s -> new ComponentsContingency(s, InstrumentLabels.translateHeader(s))).collect(Collectors.toCollection(Vector::new));
    }

    static {
        detailColumns = buildDetailColumns();
        marketColumns = buildMarketColumns();
    }

    private static Vector buildDetailColumns() {
        return Arrays.asList(
                "instrument description", "bid", "ask", "last", "net change",
                "this_month", "this_year", "order entry"
        ).stream().map(s -> new ComponentsContingency(s, InstrumentLabels.translateHeader(s))).collect(Collectors.toCollection(Vector::new));
    }

    /**
     * Each new instance starts with the detail set shown and the market set hidden, in Vectors of
     * its own, so later edits leave the static defaults untouched.
     */
    private final Vector visibleColumns = new Vector(detailColumns);
    private final Vector invisibleColumns = new Vector(marketColumns);

    private static Vector buildPinnedColumns() {
        Vector vector = new Vector();
        vector.add(instrumentColumn);
        return vector;
    }

    @Override
    protected void release() {
        if (isReleased2()) return;
        this.visibleColumns.clear();
        this.invisibleColumns.clear();
        super.release();
    }

    public void copyFrom(ColumnSettings other) {
        if (isReleased2()) return;
        
        // The source is copied before this list is cleared, so copyFrom(this) keeps its contents;
        // clearing first would also empty the source.
        Vector copyVisible = new Vector(other.visibleColumns);
        this.visibleColumns.clear();
        this.visibleColumns.addAll(copyVisible);
        
        Vector copyInvisible = new Vector(other.invisibleColumns);
        this.invisibleColumns.clear();
        this.invisibleColumns.addAll(copyInvisible);
    }

    public void saveToXML(XmlNode parent) {
        parent.addChild(createColumnsNode("visible_columns", this.visibleColumns));
        parent.addChild(createColumnsNode("invisible_columns", this.invisibleColumns));
    }

    /**
     * Only ids are written, one Column child per entry, and headers are rebuilt from the id on
     * load; for example, a list of bid and ask gives two Column nodes with ids "bid" and "ask".
     */
    public static XmlNode createColumnsNode(String code, List columns) {
        XmlNode node = new XmlNode(code);
        for (int i = 0; i < columns.size(); i++) {
            XmlNode item = new XmlNode("Column");
            ComponentsContingency col = (ComponentsContingency) columns.get(i);
            item.setAttribute("id", col.getId());
            node.addChild(item);
        }
        return node;
    }

    /**
     * Unknown child codes are ignored, and a list node that is present replaces the matching list
     * even when it has no Column children.
     */
    void loadFromXML(XmlNode parent) {
        Vector children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            XmlNode child = (XmlNode) children.get(i);
            String code = child.getCode();
            
            if (Objects.equals(code, "visible_columns")) {
                Vector vector = parseColumns(child);
                if (vector == null) continue;
                setVisibleColumns(vector);
            } else if (Objects.equals(code, "invisible_columns")) {
                Vector vector = parseColumns(child);
                if (vector == null) continue;
                setInvisibleColumns(vector);
            }
        }
    }

    private static Vector parseColumns(XmlNode node) {
        // Children without an id attribute are dropped; each remaining id gets its header from
        // InstrumentLabels.translateHeader.
        return ((Vector<XmlNode>) node.getChildren()).stream()
                .filter(child -> child != null && child.getAttribute("id") != null)
                .map(child -> new ComponentsContingency(child.getAttribute("id"), InstrumentLabels.translateHeader(child.getAttribute("id"))))
                .collect(Collectors.toCollection(Vector::new));
    }

    public Vector getColumns() {
        // Returns a new Vector with the pinned columns first, so callers can change it without
        // touching the stored lists.
        Vector columns = new Vector(pinnedColumns);
        columns.addAll(this.visibleColumns);
        return columns;
    }

    public Vector getInvisibleColumns() {
        // This is the live list itself, not a copy.
        return this.invisibleColumns;
    }

    public void setVisibleColumns(Vector columns) {
        this.visibleColumns.clear();
        this.visibleColumns.addAll(columns);
    }

    public void setInvisibleColumns(Vector columns) {
        this.invisibleColumns.clear();
        this.invisibleColumns.addAll(columns);
    }
}
