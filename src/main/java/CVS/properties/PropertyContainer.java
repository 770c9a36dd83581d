package CVS.properties;

import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;

import java.util.Enumeration;

/**
 * Holds named Property objects, with change listeners and an XmlNode describing the kind of
 * properties held.
 */
public interface PropertyContainer {

  /*Returns the names of the properties in this container.
  */
  public Enumeration propertyNames();

  /*Gets a named property of this container.
  */
  public Property getProperty(String name);

  public void setProperty(String name, Property property);

  public XmlNode getPropertyKind();

  public void setPropertyKind(XmlNode kind);

  public void copyFrom(PropertyContainer src);

  /*Copies a colour scheme's values from another container, as copyFrom.
  */
  public default void copyColorsFrom(PropertyContainer src) {
    copyFrom(src);
  }

  /*Copies a settings group's values from another container, as copyFrom.
  */
  public default void copySettingsFrom(PropertyContainer src) {
    copyFrom(src);
  }

  public void addChangeListener(PropertyListener l);

  public void removeChangeListener(PropertyListener l);

  public ObjectListView getModel();

}
