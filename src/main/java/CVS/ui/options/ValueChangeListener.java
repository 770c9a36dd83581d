/*
 * Callback told of a Greeks value change and its new value.
 */
package CVS.ui.options;

public interface ValueChangeListener {
  void valueChanged(GreeksValue valueChange, Object newValue);
}
