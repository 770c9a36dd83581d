/*
 * Holds the visual options of the trading summary (font size, background, foreground, even and odd
 * row backgrounds and grid colour) in a property container, together with a list of per-column
 * layouts. Columns are captured from a live SummaryColumnModel by updateColumns and read back
 * through getColumnList. toXml writes a "look" element holding the container and a "Table_Columns"
 * list, which loadFromXML reads back; update and clone copy both the properties and the columns.
 * Most operations catch any Throwable and report it, keeping whatever state was reached.
 */
package trading.summary.settings;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ThemeColors;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.opm.tradesummary.SummaryColumnModel;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.table.TableColumn;

public class LookSettings extends LifecycleObject implements Cloneable {
  private final PropertyGroup builder = new PropertyGroup();
  /**
   * Holds ColumnSettings entries; the casts to Iterable<ColumnSettings> below rely on only
   * ColumnSettings being added.
   */
  private ObjectList columns = new ObjectList(1);

  public LookSettings() {
    initDefaults(builder.getChangeListener());
  }

  @Override
  public void release() {
    if (isReleased2())
      return;
    builder.release();
    super.release();
  }

  private void initDefaults(PropertyVisitor root) {
    PropertyFactory f = PropertyFactory.getInstance();
    // Font size is bounded 9 to 36 and starts at the font factory's default size.
    root.visit(f.intProperty("fontSize", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
    root.visit(f.colorProperty("background", Color.WHITE));
    root.visit(f.colorProperty("foreground", Color.BLACK));
    root.visit(f.colorProperty("even row background", Color.WHITE));
    root.visit(f.colorProperty("odd row background", Color.WHITE));
    // The grid colour starts derived from the white background, the same derivation
    // LookEditorPanel repeats when the background changes.
    root.visit(f.colorProperty("grid", ThemeColors.computeGridColor(Color.WHITE)));
  }

  public void update(LookSettings instance) {
    if (instance == null || instance == this)
      return;
    try {
      builder.getModel().copyFrom(instance.builder.getModel());
      columns.clear();
      // Each column is copied, so after update the two instances do not share ColumnSettings
      // objects.
      for (ColumnSettings column : (Iterable<ColumnSettings>)instance.columns)
        columns.add(column.copy());
    }
    catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "LookSettings.update() - ");
    }
  }

  @Override
  public Object clone() {
    LookSettings clone = new LookSettings();
    clone.update(this);
    return clone;
  }

  public void loadFromXML(XmlNode main) {
    try {
      XmlNode look = main.getChild("look");
      if (look == null)
        return;

      String version = look.getAttribute("version");
      // A missing version attribute counts as 1.0, which is what toXml produces because it sets
      // none; any other version is skipped entirely.
      if (version == null || version.equals("1.0")) {
        XmlNode props = look.getChild("properties");
        // LoadColumns //
        loadColumns(look);

        //Load look properties
        if (props == null) {
          XmlNode propsNode = look.getChild("container");
          if (propsNode != null) {
            PropertyContainer pc = builder.getModel();
            if (pc != null)
              pc.setPropertyKind(propsNode);
          }
        }
      }
    }
    catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "LookSettings.loadFromXML() - ");
    }
  }
  
  private void loadColumns(XmlNode main) {
    if (main == null)
      return;
    XmlNode tableColumns = main.getChild("Table_Columns");
    if (tableColumns == null)
      return;
    try {
      Vector<XmlNode> children = tableColumns.getChildren();
      // Existing columns are dropped only once a Table_Columns node is found; a node with no
      // children yields an empty list.
      columns.clear();
      for (XmlNode colNode : children) {
        ColumnSettings col = new ColumnSettings();
        col.loadFromXML(colNode);
        columns.add(col);
      }
    }
    catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "Look Settings - Load columns settings from XML");
    }
  }

  public int getFontSize() {
    // Returns 0 when the property is missing or its value cannot be read.
    int fontSize = 0;
    try {
      Property prop = builder.getModel().getProperty("fontSize");
      if (prop != null)
        fontSize = (Integer)prop.getValue();
    }
    catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "LookSettings.getFontSize() - ");
    }
    return fontSize;
  }

  public void setFontSize(int size) {
    try {
      // Replaces the property with a new one bounded 9 to 36, rather than setting the existing
      // property's value.
      Property property = PropertyFactory.getInstance().intProperty("fontSize", size, 9, 36);
      if (property != null) {
        builder.getModel().setProperty("fontSize", property);
      }
    }
    catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "LookSettings.setFontSize() - ");
    }
  }

  public PropertyContainer getSettings() {
    return builder.getModel();
  }

  public Color getColor(String name) {
    Color result = null;
    Property prop = builder.getModel().getProperty(name);
    if (prop != null)
      result = (Color)prop.getValue();
    return result;
  }

  public void setColor(String name, Color color) {
    try {
      Property prop = builder.getModel().getProperty(name);
      if (prop != null)
        prop.setValue(color);
    }
    catch (Throwable er) {
      ErrorReporter.report(er, getClass(), "Account Summery - Look Settings - Set color");
    }
  }

  public JComponent getComponent(String id) {
    Property p = builder.getModel().getProperty(id);
    if (p != null)
      return p.getOrCreateComponent();
    return null;
  }
  
  private XmlNode columnsToXml() {
    XmlNode tableColumns = new XmlNode("Table_Columns");
    for (ColumnSettings col : (Iterable<ColumnSettings>)columns)
      tableColumns.addChild(col.toXml());
    return tableColumns;
  }

  public XmlNode toXml() {
    XmlNode lookNode = new XmlNode("look");
    lookNode.addChild(builder.getModel().getPropertyKind());
    lookNode.addChild(columnsToXml());
    return lookNode;
  }

  public void updateColumns(SummaryColumnModel cm) {
    // The list is cleared before the loop, so an error part-way leaves only the columns captured
    // so far.
    columns.clear();
    try {
      for (TableColumn c : Collections.list(cm.getColumns())) {
        ColumnSettings col = new ColumnSettings();
        // Stores the column's model index, not its on-screen position, along with its preferred
        // width.
        col.setId((String)c.getIdentifier());
        col.setIndex(c.getModelIndex());
        col.setWidth(c.getPreferredWidth());
        columns.add(col);
      }
    }
    catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "Look Settings - Update column settings");
    }
  }

  public ObjectListView getColumnList() {
    return columns.getView();
  }
}
