/*
 * Holds the garbage-collection settings, a used-memory threshold and an interval, as two integer
 * properties in a PropertyGroup. The constructor registers both properties in the group's model.
 * Copying, cloning, editor lookup, printing and XML save/load all read or write that same model.
 * Each failure is passed to ErrorReporter instead of being thrown.
 */
package CVS.G.gc;

import CVS.util.ErrorReporter;
import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;

import javax.swing.JComponent;

public class GCProperties extends LifecycleObject
{
  private final PropertyGroup propsContainer = new PropertyGroup();

  public GCProperties()
  {
    // Registering through the group's change listener is what puts both properties into the model
    // that every other method reads by name.
    buildProperties(propsContainer.getChangeListener());
  }

  @Override
  protected void release()
  {
    // This guard makes a second release a no-op, so the group is released only once.
    if(isReleased2())
      return;
    propsContainer.release();
    super.release();
  }

  public void copyFrom(GCProperties other)
  {
    // A null source or a copy onto itself leaves the current values unchanged.
    if(other == null || other == this)
      return;
    try
    {
      propsContainer.getModel().copyFrom(other.propsContainer.getModel());
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, this.getClass(), "GCProperties.update() - ");
    }
  }

  @Override
  public Object clone()
  {
    // A fresh instance already holds both default properties, so copyFrom only has to overwrite
    // their values.
    GCProperties clone = new GCProperties();
    clone.copyFrom(this);
    return clone;
  }

  private void buildProperties(PropertyVisitor container)
  {
    if(container == null)
      return;
    try
    {
      final PropertyFactory factory = PropertyFactory.getInstance();

      // used memory threshold
      container.visit(factory.intProperty("GC Threshold Memory", 80, 50, 100));

      // Interval Time (sec)
      // 60 seconds default
      // min 10 sec
      // max 10 min (600 sec)
      container.visit(factory.intProperty("GC Interval Time", 60, 10, 600));
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, this.getClass(), "GCProperties.buildProperties() - ");
    }
  }

  @Override
  public String toString()
  {
    final StringBuilder buf = new StringBuilder();
    try
    {
      buf.append("GCProperties [propsContainer=");
      // Each property is looked up by the name buildProperties registered. If a lookup fails, the
      // error is reported and the partly built text is returned.
      final PropertyContainer pcMetaData = propsContainer.getModel();
      buf.append(pcMetaData.getProperty("GC Threshold Memory").getName());
      buf.append(" - ");
      buf.append(pcMetaData.getProperty("GC Threshold Memory").getValue());
      buf.append(", ");
      buf.append(pcMetaData.getProperty("GC Interval Time").getName());
      buf.append(" - ");
      buf.append(pcMetaData.getProperty("GC Interval Time").getValue());
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, this.getClass(), "GCProperties.toString() - ");
    }
    return buf.toString();
  }

  public JComponent getEditor(String pName)
  {
    try
    {
      final Property property = propsContainer.getModel().getProperty(pName);
      if(property == null)
        return null;
      return property.getOrCreateComponent();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, this.getClass(), "GCProperties.getEditor() - ");
    }
    return null;
  }

  public Property getProperty(String id)
  {
    return propsContainer.getModel().getProperty(id);
  }

  /**
   * Should be kept in sync wit the loading syntax.
   */
  public void saveToXML(XmlNode parent)
  {
    try
    {
      // Writes the model's node as a child of parent, which loadFromXML reads back as the parent's
      // first child.
      parent.addChild(propsContainer.getModel().getPropertyKind());
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, this.getClass(), "GCProperties.saveToXML() - ");
    }
  }

  public void loadFromXML(XmlNode parent)
  {
    try
    {
      // The parent's first child must be the node written by saveToXML. Any exception here,
      // including a failed cast, is reported, not thrown.
      final XmlNode propertiesNode = (XmlNode) parent.getChildren().firstElement();
      propsContainer.getModel().setPropertyKind(propertiesNode);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, this.getClass(), "GCProperties.loadFromXML() - ");
    }
  }

}
