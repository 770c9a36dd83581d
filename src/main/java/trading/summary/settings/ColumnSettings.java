/*
 * Stores one table column's layout (identifier, model index and width) as three named properties
 * in a property container, so the values can be read and written through typed accessors,
 * serialized to and from XML and copied. The getters and setters look values up by the names "id",
 * "index" and "width" created in createSettings, so those names must match.
 */
package trading.summary.settings;

import CVS.LifecycleObject;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;

public class ColumnSettings extends LifecycleObject {
  private PropertyContainer settings;

  public ColumnSettings() {
    // Placeholder values: an empty id and -1 for index and width, kept until a setter, loadFromXML
    // or copyFrom replaces them.
    this("", -1, -1);
  }

  public ColumnSettings(String id, int index, int width) {
    settings = createSettings(id, index, width);
  }

  @Override
  protected void release() {
    if (isReleased2())
      return;
    super.release();
    settings = null;
  }

  private PropertyContainer createSettings(String id, int index, int width) {
    PropertyGroup builder = new PropertyGroup();
    PropertyVisitor root = builder.getChangeListener();
    PropertyFactory f = PropertyFactory.getInstance();
    root.visit(f.stringProperty("id", id));
    root.visit(f.intProperty("index", index));
    root.visit(f.intProperty("width", width));
    return builder.getModel();
  }

  public String getId() {
    return (String)settings.getProperty("id").getValue();
  }

  public void setId(String id) {
    settings.getProperty("id").setValue(id);
  }

  public int getIndex() {
    return (Integer)settings.getProperty("index").getValue();
  }

  public void setIndex(int index) {
    settings.getProperty("index").setValue(index);
  }

  public int getWidth() {
    return (Integer)settings.getProperty("width").getValue();
  }

  public void setWidth(int width) {
    settings.getProperty("width").setValue(width);
  }

  public XmlNode toXml() {
    XmlNode column = new XmlNode("column");
    // The container's own XML form is nested inside a "column" element; loadFromXML expects that
    // same shape and reads its first child back.
    column.addChild(settings.getPropertyKind());
    return column;
  }

  public void loadFromXML(XmlNode columnNode) {
    XmlNode data = (XmlNode)columnNode.getChildren().firstElement();
    if (data != null)
      settings.setPropertyKind(data);
  }

  public void copyFrom(ColumnSettings c) {
    settings.copyFrom(c.settings);
  }

  protected ColumnSettings copy() {
    // Starting from a fresh default instance gives the copy its own container, which copyFrom then
    // fills from this one.
    ColumnSettings copy = new ColumnSettings();
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected Object clone() {
    return copy();
  }

}
