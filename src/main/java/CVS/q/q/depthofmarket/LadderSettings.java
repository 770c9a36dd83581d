/*
 * Holds a depth-of-market view's settings and adds two column lists to the base ViewSettings:
 * pausedColumns, which starts empty, and availableColumns, which starts with seven header texts.
 * applySettings finds a child node whose id is "pauseColumns" and moves each column named there
 * from the available list to the paused list. buildSettings writes the paused list back as a node
 * of that form, so the two methods round-trip. clone and copySettingsFrom give the copy its own
 * Vectors. The preferences object is a DomSettings, and the typed getters cast to that class.
 */
package CVS.q.q.depthofmarket;

import CVS.ladder.view.MarketDepthPreferences;
import CVS.ladder.view.ViewSettings;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

import java.util.Vector;

class LadderSettings extends ViewSettings {
    /**
     * Column names, as Strings, that were chosen for the pause list, kept in the order they were
     * loaded or set.
     */
    private Vector pausedColumns;
    /**
     * Columns still offered for choosing; it loses each name that applySettings moves to
     * pausedColumns.
     */
    private Vector availableColumns;

    public LadderSettings(ResourceDescriptor ownerPage) {
        super(ownerPage);
        // Both lists are built only after the base constructor has returned, so they are still
        // null in anything that the base constructor calls.
        this.initPausedColumns();
        this.initAvailableColumns();
    }

    @Override
    protected MarketDepthPreferences createPreferences() {
        // getSettings and getPanelSettings rely on this being a DomSettings for their cast.
        return new DomSettings();
    }

    public Vector getPausedColumns() {
        return this.pausedColumns;
    }

    /** The columns chosen for the pause list, as getPausedColumns. */
    public Vector getSelectedColumns() {
        return getPausedColumns();
    }

    /** The preferences object, a DomSettings (see createPreferences). */
    public MarketDepthPreferences getDomSettings() {
        return getPreferences();
    }

    /** The depth of market preferences. */
    public DomSettings getSettings() {
        return (DomSettings) getPreferences();
    }

    /**
     * Returns the same object as getSettings.
     */
    public DomSettings getPanelSettings() {
        return getSettings();
    }

    /** The account orders are placed for, in paper or live mode. */
    public MessageView getAccountRef(boolean paper) {
        return getPlaceAccount(paper);
    }

    /** The account whose orders are shown, in paper or live mode. */
    public MessageView getDisplayAccountRef(boolean paper) {
        return getViewAccount(paper);
    }

    /** The columns shown over the pause, the same list as getPausedColumns. */
    public Vector getDisplayedColumns() {
        return getPausedColumns();
    }

    /**
     * Keeps the caller's Vector itself, so later changes by the caller show here; availableColumns
     * is not adjusted to match.
     */
    public void setPausedColumns(Vector values) {
        this.pausedColumns = values;
    }

    private void initPausedColumns() {

        this.pausedColumns = new Vector();
    }

    public Vector getAvailableColumns() {
        return this.availableColumns;
    }

    /**
     * Keeps the caller's Vector itself; pausedColumns is not adjusted to match.
     */
    public void setAvailableColumns(Vector values) {
        this.availableColumns = values;
    }

    private void initAvailableColumns() {

        this.availableColumns = new Vector();
        // Entries are header texts, not internal keys, so removeElement in applySettings removes a
        // saved name only when it equals one of these texts.
        this.availableColumns.add(DepthOfMarketTableModel.getHeaderText("cumulativeBid"));
        this.availableColumns.add(DepthOfMarketTableModel.getHeaderText("bidSize"));
        this.availableColumns.add(DepthOfMarketTableModel.getHeaderText("bid"));
        this.availableColumns.add(DepthOfMarketTableModel.getHeaderText("ask"));
        this.availableColumns.add(DepthOfMarketTableModel.getHeaderText("askSize"));
        this.availableColumns.add(DepthOfMarketTableModel.getHeaderText("cumulativeAsk"));
        this.availableColumns.add(DepthOfMarketTableModel.getHeaderText("askPL"));
    }

    @Override
    public void applySettings(XmlNode node) {

        // The base settings are applied first, even for a null node, before the column lists are
        // touched.
        super.applySettings(node);

        try {
            if (node == null) {
                return;
            }

            // import column settings
            XmlNode child;
            // Only direct children are searched, and every child whose id is "pauseColumns" adds
            // its own children in order.
            Vector children = node.getChildren();
            for (int i = 0; i < children.size(); i++) {
                child = (XmlNode) children.elementAt(i);

                String id = child.getAttribute("id");
                if ((id != null) && id.equals("pauseColumns")) {
                    Vector pausedColumns = child.getChildren();
                    for (int j = 0; j < pausedColumns.size(); j++) {
                        XmlNode attributeNode = (XmlNode) pausedColumns.elementAt(j);
                        String columnName = attributeNode.getAttribute("name");
                        // Names are appended to the current list without a duplicate check; a name
                        // absent from availableColumns is still added, and removeElement then
                        // leaves that list unchanged.
                        this.pausedColumns.addElement(columnName);
                        this.availableColumns.removeElement(columnName);
                    }
                }
            }
        } catch (Throwable ee) {
            // A failure, such as a ClassCastException from a child that is not an XmlNode, is
            // reported, and the entries added before it remain.
            ErrorReporter.report(ee, this.getClass(), "load settings");
        }
    }

    @Override
    public XmlNode buildSettings() {

        try {
            // The base node is built first, and the columns node is appended as its last child.
            XmlNode result = super.buildSettings();

            // columns
            XmlNode columns = new XmlNode("columns");
            // applySettings finds this node by its id; the element name "columns" is not checked
            // when reading.
            columns.setAttribute("id", "pauseColumns");
            for (int i = 0; i < this.pausedColumns.size(); i++) {
                XmlNode attrNode = new XmlNode("column");
                // Each entry is cast to String, so a non-String entry throws, and the catch below
                // handles it.
                attrNode.setAttribute("name", (String) this.pausedColumns.elementAt(i));
                columns.addChild(attrNode);
            }
            result.addChild(columns);

            return result;
        } catch (Throwable ee) {
            ErrorReporter.report(ee, this.getClass(), "save settings");
        }
        // Reached only after a failure, so callers get null instead of a partial node.
        return null;
    }

    @Override
    public Object clone() {

        // The new object builds its own default lists in the constructor, and copySettingsFrom
        // then replaces them.
        LadderSettings result = new LadderSettings(this.getOwner());
        result.copySettingsFrom(this);

        return result;
    }

    @Override
    public void copySettingsFrom(ViewSettings settings) {

        super.copySettingsFrom(settings);

        // Both lists are copied from the source, so a change through either object does not
        // show in the other.
        this.pausedColumns = new Vector(((LadderSettings) settings).getPausedColumns());
        // The source must be a LadderSettings; any other ViewSettings throws ClassCastException
        // here, after the base copy has already run.
        this.availableColumns = new Vector(((LadderSettings) settings).getAvailableColumns());
    }

    @Override
    protected void initColumns() {

        // initialize columns
        this.setColumnWidth("ask", 50);
        this.setColumnWidth("bid", 50);

        this.setColumnWidth("askSize", 50);
        this.setColumnWidth("bidSize", 50);

        this.setColumnWidth("cumulativeAsk", 50);
        this.setColumnWidth("cumulativeBid", 50);

        // P/L columns
        this.setColumnWidth("askPL", 100);
        this.setColumnWidth("bidPL", 100);
    }

    /** The stored defaults, then the frame's own stored settings over them. */
    public void load() {
        loadDefaultSettings();
        loadSettings();
    }

    /** Stores the frame's settings. */
    public void persist() {
        saveSettings();
    }

    /** Stores the frame's settings, as persist. */
    public void flush() {
        saveSettings();
    }

    /** Stores these settings as the defaults of new frames. */
    public void save() {
        saveDefaultSettings();
    }

    /**
     * Same as save.
     */
    public void saveAsDefault() {
        saveDefaultSettings();
    }
}
