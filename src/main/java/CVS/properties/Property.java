/*
 * Base for a named setting with a value, a default, a lazily built Swing editor and change
 * listeners. Subclasses supply convertValue, createComponent, updateComponent, copy and
 * createAttributes. Every store goes through storeValue: convert, optionally skip an equal value,
 * assign, then notify listeners. setValue also pushes the result to a built component, while
 * editor listeners in subclasses call storeValue so an edit is not written back to its own editor.
 * The component is built once, on the first getOrCreateComponent, and kept until release.
 */
package CVS.properties;

import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import javax.swing.JComponent;

public abstract class Property {

  private String name;
  private Object value;
  private Object defaultValue;
  private JComponent component;
  private ObjectList listeners;
  private boolean disabled;

  private boolean ignoreUnchanged;
  private PropertyAttributes attributes;

  private boolean monitored;

  Property(String name, Object value, PropertyAttributes attributes) {
    // Properties are monitored unless the four-argument constructor says otherwise.
    this(name, value, attributes, true);
  }

  Property(String name, Object value, PropertyAttributes attributes, boolean monitored) {
    super();
    this.ignoreUnchanged = false;
    this.name = name;
    this.defaultValue = value;
    // The value is stored raw, without convertValue; subclasses call setValue when they need it
    // converted.
    this.value = value;
    this.component = null;
    this.listeners = null;
    // Given attributes are cloned, so later changes to the caller's object do not reach this
    // property.
    this.attributes = (attributes == null) ? createAttributes() : (PropertyAttributes)attributes.clone();
    this.monitored = monitored;
    this.disabled = false;
  }

  void release() {
    name = null;
    value = null;
    defaultValue = null;
    component = null;
    // Only the listener list is guarded by this lock; the other fields are cleared outside it.
    synchronized (this) {
      if (listeners != null) {
        listeners.release();
        listeners = null;
      }
    }
  }

  @Override
  protected void finalize() {
    try {
      release();
    }
    catch(Throwable err) {
      ErrorReporter.report(err, getClass(), "release on finalize");
    }
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    String s = Messages.getMessage(attributes.getName(), name);
    return s;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object newValue) {
    // The component receives the converted stored value, not the raw argument.
    storeValue(newValue);
    if (component != null)
      updateComponent(value);
  }

  /**
   * Stores the value the property was created with again; with updateComponent the shown
   * component follows, as with setValue.
   */
  public void resetToDefault(boolean updateComponent) {
    storeValue(defaultValue);
    if (updateComponent && component != null)
      updateComponent(value);
  }

  protected void storeValue(Object newValue) {
    newValue = convertValue(newValue);
    // With ignoreUnchanged set, an equal value neither assigns nor notifies: storing "A" over "A"
    // does nothing. A change between null and non-null always stores.
    if (ignoreUnchanged) {
      if (value == null && newValue == null) {
        return;
      }
      else if (value != null && newValue != null) {
        if (value.equals(newValue))
          return;
      }
    }
    value = newValue;
    fireChanged();
  }

  /*Returns the value to be stored, converted if necessary.
    As an example implementations intended to store integer or
    floating-point numbers can use this method to round the
    value being stored to an integer or float.
  */
  protected abstract Object convertValue(Object value);

  public boolean isBuilt() {
    return (component != null);
  }

  public JComponent getOrCreateComponent() {
    if (component == null) {
      // The new component immediately gets the current value and enabled state.
      component = createComponent();
      updateComponent(value);
      component.setEnabled(!disabled);
    }
    return component;
  }

  protected final JComponent peekComponent() {//null or the component - never creates it
    return component;
  }

  protected abstract JComponent createComponent();

  protected abstract void updateComponent(Object newValue);

  abstract Property copy();

  public void addChangeListener(PropertyListener l) {
    synchronized (this) {
      if (listeners == null) {
        listeners = new ObjectList(0);
      }
      listeners.add(l);
    }
  }

  public void removeChangeListener(PropertyListener l) {
    synchronized (this) {
      if (listeners != null) {
        listeners.removeIdentity(l);
      }
    }
  }

  private void fireChanged() {//fire property changed to all listeners
    PropertyListener l;
    ObjectList listeners_ = null;
    int i;
    synchronized (this) {
      // The list reference is taken under the lock and iterated outside it, so listeners can call
      // back into the property. The size is re-read on each pass, and one failing listener is
      // reported without stopping the rest.
      listeners_ = this.listeners;
      if (listeners_ == null)
        return;
      i = 0;
    }

    while (i < listeners_.size()) {
      l = (PropertyListener)listeners_.get(i);
      try {
        l.propertyChanged(this);
      }
      catch(Exception e) {
        ErrorReporter.report(e, getClass(), "Properties/ACVSProperty - propertyChanged");
      }
      i++;
    }
  }

  public void setDisabled(boolean flag) {
    disabled = flag;
    JComponent component = peekComponent();
    if (component != null) {
      // The component is only touched directly on the event thread; otherwise EnabledUpdater
      // applies the flag later.
      if (ThreadSupport.isOnEventThread())
        component.setEnabled(!isDisabled());
      else
        ThreadSupport.invokeLater(new EnabledUpdater(this));
    }
  }

  public boolean isDisabled() {
    return disabled;
  }

  public void setIgnoreUnchanged(boolean flag) {
    ignoreUnchanged = flag;//if the same value do not fire property changed...
  }

  public PropertyAttributes getAttributes() {
    return attributes;
  }

  public void setAttributes(PropertyAttributes attributes) {
    // Copies into the existing attributes object instead of replacing it; each subclass's copyFrom
    // decides which fields travel.
    this.attributes.copyFrom(attributes);
  }

  protected abstract PropertyAttributes createAttributes();

  @Override
  public String toString() {
    return name + " = " + value;
  }

  public boolean isMonitored() {
    return monitored;
  }

}
