/*
 * Holds the user's Infoline column choices as one property container built when the object is
 * created. It has five boolean column toggles that start on, a global-filter toggle that starts
 * off, and a real-time charge choice. Listeners passed to addPropertyListener are attached to each
 * property separately. clone builds fresh defaults first and then copies the source's values over
 * them.
 */
package CVS.infoline;

import CVS.infoline.login.InfolineConnection;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;

import java.util.Enumeration;
import java.util.Vector;

public class ColumnProperties {
  /**
   * Built during field initialisation, so the stored-credentials check below runs once per
   * instance, including each clone.
   */
  private PropertyContainer columns = buildColumns();

  public void reset() {

  }

  public PropertyContainer getColumns() {
    return columns;
  }

  private PropertyContainer buildColumns() {

    PropertyGroup group = new PropertyGroup();
    PropertyVisitor iter = group.getChangeListener();
    PropertyFactory factory = PropertyFactory.getInstance();

    iter.visit(factory.boolProperty("Open", true));
    iter.visit(factory.boolProperty("High", true));
    iter.visit(factory.boolProperty("Low", true));
    iter.visit(factory.boolProperty("Last", true));
    iter.visit(factory.boolProperty("Net Change", true));
    iter.visit(factory.boolProperty("Apply Global Filter", false));

    Vector value = new Vector();
    String def = "Not needed";
    // With stored credentials the choice offers three options and defaults to asking before a
    // charge; without them the only option, and the default, is "Not needed".
    if (InfolineConnection.getInstance().hasStoredCredentials()) {
      value.addElement("Charge for Real Time");
      value.addElement("Ask Before Charge");
      value.addElement("Accept Delayed Quotes");
      def = "Ask Before Charge";
    } else {
      value.addElement(def);
    }

    iter.visit(factory.stringProperty("Charged for Real-Time Property",
        def,
        value.elements()));
    return group.getModel();
  }

  /**
   * Registers the listener on every property named in the container, so one listener hears a
   * change to any column.
   */
  public void addPropertyListener(PropertyListener listener) {
    Enumeration names = columns.propertyNames();
    String name;
    while (names.hasMoreElements()) {
      name = (String) names.nextElement();
      columns.getProperty(name).addChangeListener(listener);
    }
  }

  public void removePropertyListener(PropertyListener listener) {
    Enumeration names = columns.propertyNames();
    String name;
    while (names.hasMoreElements()) {
      name = (String) names.nextElement();
      columns.getProperty(name).removeChangeListener(listener);
    }
  }

  @Override
  public Object clone() {
    ColumnProperties newInstance = new ColumnProperties();
    newInstance.copyFrom(this);
    return newInstance;
  }

  public void copyFrom(ColumnProperties source) {
    PropertyContainer newcolumns = source.getColumns();
    this.getColumns().copyFrom(newcolumns);
  }

  /**
   * A null stored value makes booleanValue throw, which is caught, so a property with no value
   * counts as on.
   */
  public boolean isPropertyOn(String propertyName) {
    Boolean showProperty = (Boolean) columns.getProperty(propertyName).getValue();
    try {
      return showProperty.booleanValue();
    } catch (Throwable e) {
      return true;
    }
  }

}
