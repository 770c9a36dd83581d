/*
 * Remembers the last seen value of each property, by name, so callers can ask whether a property
 * changed since it was last recorded. update records the current value, and hasChanged compares
 * the current value with the record. Properties sharing a name share one slot.
 */
package CVS.properties;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.util.Hashtable;

public class PropertiesMonitor
    extends LifecycleObject {
  private static final Object UNCHANGED_MARKER = new Object();
  private Hashtable lastValues;

  public PropertiesMonitor() {
    super();
    lastValues = new Hashtable();
  }

  @Override
  public void release() {
    // A second release returns early.
    if (isReleased2())
      return;
    lastValues.clear();
    super.release();
  }

  public void update(Property property) {
    try {
      if (property == null)
        return;
      Object val = property.getValue();
      if (val == null)
        val = UNCHANGED_MARKER;
      lastValues.put(property.getName(), val);
    }
    catch(Throwable thr) {
      ErrorReporter.report(thr, getClass(), "Properties Monitor - udpate");
    }
  }

  public boolean hasChanged(Property property) {
    boolean changed = false;
    try {
      if (property == null)
        return changed;
      String name = property.getName();
      Object val = property.getValue();
      Object old = lastValues.get(name);
      if (val == null) {
        // A null value counts as changed only if a non-null value was recorded before.
        if (old == null || old == UNCHANGED_MARKER)
          changed = false;
        else
          changed = true;
      }
      else {
        // A non-null value counts as changed if nothing was recorded, if null was recorded, or if
        // it is not equal to the recorded value.
        if (old == null || old == UNCHANGED_MARKER || !val.equals(old)) {
          changed = true;
        }
      }
    }
    catch(Throwable thr) {
      ErrorReporter.report(thr, getClass(), "Properties - has property changed?");
    }
    return changed;
  }

}
