/*
 * Named set of properties, kept in a hash table for lookup and in an ordered list for iteration
 * and XML output. toElement writes each property in list order without constraints. fromElement
 * parses entries and copies their values into existing properties of the same name, so loading
 * never adds or removes properties. Observers are attached through the container model. release
 * frees every property and nulls the model, so later observer and applyModel calls do nothing.
 */
package CVS.properties;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PropertyGroup extends LifecycleObject
{

/**
* Hashtable of (Property name, Property).
*/
private Hashtable    properties;

private ObjectList propertyList;

private PropertyVisitor changeListener = new ChangeVisitor(this);

private PropertyContainer model = new GroupContainer(this);

public PropertyGroup()
{
  properties = new Hashtable(1);
  propertyList = new ObjectList(1);
}

/**
 * Builds an independent group from copies of each model property, disabled state included.
 */
public PropertyGroup(PropertyContainer model)
{
  this();
  PropertyFactory factory = PropertyFactory.getInstance();
  for (Property p : (Iterable<Property>)model.getModel())
    addProperty(factory.copyProperty(p));
}

@Override
public void release()
{
  if (isReleased2()) return;
  // Properties are released under the table lock, which addProperty and toElement also take.
  synchronized (properties) {
    for (Property p : ((Hashtable<String,Property>)properties).values())
      p.release();
    properties.clear();
    propertyList.release();
  }
  model            = null;
  changeListener = null;
  super.release();
}

public PropertyContainer getModel() { return model; }

public PropertyVisitor getChangeListener() { return changeListener; }

void addProperty(Property p)
{
  try {
    synchronized (properties) {
      // An existing property with the same name is released before the table entry is replaced.
      Property old = (Property)properties.get(p.getName());
      if (old != null)
        old.release();
      properties.put(p.getName(), p);
      propertyList.add(p);
    }
  } catch (Throwable ex) { ErrorReporter.report(ex, getClass(), "add property"); }
}

Property getProperty(String propertyName)
{
  return (Property)properties.get(propertyName);
}

final void updateProperty(String propertyName, Property mirror)
{
  // Only the value crosses over. The mirror's attributes and disabled state are not applied, and
  // unknown names are ignored.
  Property p = getProperty(propertyName);
  if (p != null)
    p.setValue(mirror.getValue());
}

final Enumeration propertyNames()
{
  return properties.keys();
}

final ObjectListView getPropertyView()
{
  return propertyList.getView();
}

final XmlNode toElement()
{
  XmlNode el = new XmlNode("container");
  Property p;
  PropertyFactory f = PropertyFactory.getInstance();
  synchronized (properties) {
    for (int i = 0;  i < propertyList.size();  i++) {
      p = (Property)propertyList.get(i);
      // Constraints are not written, so only type, name, value and the default-size flag survive a
      // round trip.
      el.addChild(f.propertyToElement(p));
    }
  }
  return el;
}

@SuppressWarnings("unchecked")
void fromElement(XmlNode el)
{
  // Anything other than a container element is ignored.
  if (el == null || !el.getCode().equals("container"))
    return;
  PropertyFactory f = PropertyFactory.getInstance();
  Vector ch = el.getChildren();
  Property p;
  for (int i = 0;  i < ch.size();  i++) {
    // Each parsed property is temporary: it updates the existing property of the same name and is
    // then released. Entries that fail to parse are skipped.
    p = f.propertyFromElement((XmlNode)ch.elementAt(i));
    if (p != null) {
      updateProperty(p.getName(), p);
      p.release();
    }
  }
}

void applyModel(PropertyContainer newModel)
{
  // Copies values by name from newModel into the group's own model. Names absent from newModel
  // keep their values, and nothing happens once the group is released.
  PropertyContainer oldModel = model;
  if (oldModel == null || newModel == null)
    return;
  Enumeration e = oldModel.propertyNames();
  String pname;
  Property oldProp, newProp;
  while (e.hasMoreElements()) {
    pname   = (String)e.nextElement();
    oldProp = oldModel.getProperty(pname);
    newProp = newModel.getProperty(pname);
    if (newProp != null)
      oldProp.setValue(newProp.getValue());
  }
}

/**
 * Registers the listener on every property the model lists. removeObserver with the same listener
 * undoes it.
 */
@SuppressWarnings("unchecked")
void addObserver(PropertyListener listener)
{
  // The field is read once into a local, so the loop uses one model even if release nulls the
  // field meanwhile.
  PropertyContainer model = this.model;
  if (model == null)
    return;
  Enumeration e = model.propertyNames();
  String pname;
  while (e.hasMoreElements()) {
    pname = (String)e.nextElement();
    model.getProperty(pname).addChangeListener(listener);
  }
}

final void removeObserver(PropertyListener listener)
{
  PropertyContainer model = this.model;
  if (model == null)
    return;
  Enumeration e = model.propertyNames();
  String pname;
  while (e.hasMoreElements()) {
    pname = (String)e.nextElement();
    model.getProperty(pname).removeChangeListener(listener);
  }
}

}
