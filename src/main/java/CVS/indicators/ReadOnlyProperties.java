/*
 * HeikenAshi hands this wrapper out for every candle component except the first, so their property
 * views show the shared renderer's settings. getProperty, propertyNames, getPropertyKind and
 * getModel pass straight through to the wrapped container.
 */
package CVS.indicators;

import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.xml.XmlNode;

import java.util.Enumeration;

// Exposes another container's properties while ignoring every modification
class ReadOnlyProperties
  implements PropertyContainer
{
  private PropertyContainer wrapped;

  /**
   * owner must be non-null but is not kept; wrapped is stored as given.
   */
  public ReadOnlyProperties(HeikenAshi owner, PropertyContainer wrapped)
  {
    if (owner == null)
      throw new NullPointerException();
    this.wrapped = wrapped;
  }

  @Override
  public Enumeration propertyNames()
  {
    return this.wrapped.propertyNames();
  }

  @Override
  public Property getProperty(String key)
  {
    return this.wrapped.getProperty(key);
  }

  /**
   * Setting, loading, copying and listener registration all do nothing here.
   */
  @Override
  public void setProperty(String key, Property property)
  {
  }

  @Override
  public XmlNode getPropertyKind()
  {
    return this.wrapped.getPropertyKind();
  }

  @Override
  public void setPropertyKind(XmlNode kind)
  {
  }

  @Override
  public void copyFrom(PropertyContainer attrs)
  {
  }

  @Override
  public void addChangeListener(PropertyListener listener)
  {
  }

  @Override
  public void removeChangeListener(PropertyListener listener)
  {
  }

  @Override
  public ObjectListView getModel()
  {
    return this.wrapped.getModel();
  }
}
