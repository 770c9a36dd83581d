package CVS.properties;

import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Objects;

/**
 * The PropertyContainer view of a PropertyGroup: the group's properties, their XML form and their
 * change listeners.
 */
class GroupContainer implements PropertyContainer
{

final PropertyGroup owner;

GroupContainer(PropertyGroup owner)
{
  Objects.requireNonNull(owner);
  this.owner = owner;
}

@Override
public Enumeration propertyNames()
{
  return owner.propertyNames();
}

@Override
public Property getProperty(String name)
{
  return owner.getProperty(name);
}

/**
 * Copies the value only; the group keeps its own Property instances.
 */
@Override
public void setProperty(String name, Property property)
{
  owner.updateProperty(name, property);
}

@Override
public XmlNode getPropertyKind()
{
  return owner.toElement();
}

@Override
public void setPropertyKind(XmlNode kind)
{
  owner.fromElement(kind);
}

@Override
public void copyFrom(PropertyContainer src)
{
  owner.applyModel(src);
}

@Override
public void addChangeListener(PropertyListener l)
{
  owner.addObserver(l);
}

@Override
public void removeChangeListener(PropertyListener l)
{
  owner.removeObserver(l);
}

@Override
public ObjectListView getModel()
{
  return owner.getPropertyView();
}

}
