/*
 * Holds settings for a table with Strategy, Status, Reason, Date and Time columns: column layout
 * and row colors, a leg count, a grid color and a row-insets property. The constructor sets
 * defaults, and loadFromXml overlays whatever parts a document contains. toXml writes the same
 * shape back stamped V2, and loadDefault and saveDefault move that document through the service's
 * cached entry named UDS_default.xml. After loading, a document older than V2 gets its grid color
 * recomputed from the row backgrounds.
 */
package CVS.rfq.table;

import CVS.LifecycleObject;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.model.TableSettings;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

class UdsSettings extends LifecycleObject {
    private TableSettings columnModel;
    private int legCount;
    private Color gridColor;
    private Property rowInsets;

    public UdsSettings() {
        this.columnModel = new TableSettings();
        this.columnModel.addColumnEntry("Strategy", 200);
        this.columnModel.addColumnEntry("Status", 50);
        this.columnModel.addColumnEntry("Reason", 100);
        this.columnModel.addColumnEntry("Date", 100);
        this.columnModel.addColumnEntry("Time", 100);
        this.columnModel.setOddBackground(new Color(159, 207, 255));
        // The grid color is derived only after the odd background is set, so it matches both
        // backgrounds.
        this.gridColor = ThemeColors.computeGridColorAgainst(this.columnModel.getOddBackground(), this.columnModel.getEvenBackground());
        this.rowInsets = PropertyFactory.getInstance().intProperty("Row Insets", 0, 0, 15);
        this.legCount = 2;
    }

    @Override
    public void release() {
        // Releases only once; afterwards rowInsets is null, so getRowInsetsPixels returns 0.
        if (!isReleased2()) {
            this.columnModel.release();
            this.rowInsets = null;
            super.release();
        }
    }

    @Override
    public Object clone() {
        // Starts from constructor defaults and copies values in, so the clone has its own
        // TableSettings and insets property objects.
        UdsSettings clone = new UdsSettings();
        clone.copyFrom(this);
        return clone;
    }

    public void setColumns(ObjectListView columns) {
        this.columnModel.setColumnOrder(columns);
    }

    public TableSettings getColumnModel() {
        return this.columnModel;
    }

    public void setColumnModel(TableSettings columnModel2) {
        // Copies into the existing column model instead of replacing it, so references obtained
        // from getColumnModel stay current.
        this.columnModel.copyFrom(columnModel2);
    }

    public int getLegCount() {
        return this.legCount;
    }

    public void setLegCount(int count) {
        this.legCount = count;
    }

    public void setGridColor(Color gridColor2) {
        this.gridColor = gridColor2;
    }

    public Color getGridColor() {
        return this.gridColor;
    }

    public Property getRowInsets() {
        return this.rowInsets;
    }

    /**
     * Returns twice the insets value, so 3 gives 6. It returns 0 after release or when reading the
     * value fails.
     */
    public int getRowInsetsPixels() {
        try {
            if (this.rowInsets == null) {
                return 0;
            }
            return 2 * ((Integer) this.rowInsets.getValue()).intValue();
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Get Insets Value");
            return 0;
        }
    }

    /**
     * Ignores null and self. The insets value is copied into this object's own property, not
     * shared.
     */
    public void copyFrom(UdsSettings settings) {
        if (settings != this && settings != null) {
            this.columnModel.copyFrom(settings.columnModel);
            this.legCount = settings.legCount;
            this.gridColor = settings.gridColor;
            this.rowInsets.setValue(settings.rowInsets.getValue());
        }
    }

    /**
     * Each part that is present overrides the current value, and missing parts keep it. All steps
     * run in order inside one try, so a failure such as a non-numeric legsCount is reported and
     * leaves the later parts, including the grid patch, unapplied.
     */
    public void loadFromXml(XmlNode root) {
        try {
            XmlNode tableeSettingsNode = root.getChild("table_settings");
            if (tableeSettingsNode != null) {
                this.columnModel.loadFromXml(tableeSettingsNode);
                XmlNode rowInsetsNode = tableeSettingsNode.getChild("row_insets");
                if (rowInsetsNode != null) {
                    this.rowInsets = PropertyFactory.getInstance().propertyFromElement((XmlNode) rowInsetsNode.getChildren().firstElement());
                }
            }
            String strLegsCount = root.getAttribute("legsCount");
            if (strLegsCount != null) {
                this.legCount = Integer.parseInt(strLegsCount);
            }
            XmlNode gridColorNode = root.getChild("grid_color");
            if (gridColorNode != null) {
                String strColor = gridColorNode.getAttribute("color");
                if (strColor != null) {
                    // The stored text is the signed getRGB value, and new Color(int) keeps its low
                    // 24 bits, so -1 reads back as opaque white.
                    this.gridColor = new Color(Integer.parseInt(strColor));
                }
            }
            String version = root.getAttribute("version");
            if (needsPatch(version)) {
                patchGridColor();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "load columns from xml");
        }
    }

    public XmlNode toXml() {
        XmlNode settingsRoot = new XmlNode("settings");
        // The V2 tag means a document written here skips the grid patch when reloaded. Row insets
        // are nested in the table node, where loadFromXml looks for them.
        settingsRoot.setAttribute("version", "V2");
        settingsRoot.setAttribute("legsCount", String.valueOf(this.legCount));
        XmlNode rowInsetsNode = new XmlNode("row_insets");
        rowInsetsNode.addChild(PropertyFactory.getInstance().propertyToElement(this.rowInsets));
        XmlNode tableNode = this.columnModel.toXml();
        tableNode.addChild(rowInsetsNode);
        settingsRoot.addChild(tableNode);
        XmlNode gridColorNode = new XmlNode("grid_color");
        gridColorNode.setAttribute("color", String.valueOf(getGridColor().getRGB()));
        settingsRoot.addChild(gridColorNode);
        return settingsRoot;
    }

    static UdsSettings loadDefault() {
        ServiceLocator service = ServiceLocator.getInstance();
        XmlNode xmlNode = service.getCachedResponse("UDS_default.xml");
        UdsSettings settings = new UdsSettings();
        if (xmlNode != null) {
            settings.loadFromXml(xmlNode);
        }
        return settings;
    }

    static void saveDefault(UdsSettings settings) {
        XmlNode defaultNode = settings.toXml();
        ServiceLocator service = ServiceLocator.getInstance();
        service.sendCachedRequest("UDS_default.xml", defaultNode);
    }

    /**
     * True for a missing version, one not starting with V, or a number below 2: V1 is patched, V2
     * and V3 are not. An unparsable number such as Vx is reported and not patched.
     */
    private boolean needsPatch(String version) {
        if (version == null) {
            return true;
        }
        try {
            if (!version.startsWith("V")) {
                return true;
            }
            return Integer.parseInt(version.substring(1)) < Integer.parseInt("V2".substring(1));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Charts - verify if the settings can be patched");
            return false;
        }
    }

    private void patchGridColor() {
        try {
            this.gridColor = ThemeColors.computeGridColorAgainst(this.columnModel.getOddBackground(), this.columnModel.getEvenBackground());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Charts - patch the settings");
        }
    }
}
