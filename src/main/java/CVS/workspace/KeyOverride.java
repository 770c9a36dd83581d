/*
 * Holds one registered key override: the key stroke, the component it is bound to, and the
 * listener to fire.
 */
package CVS.workspace;

import java.awt.Component;
import java.util.Objects;

import javax.swing.KeyStroke;

class KeyOverride {

  public KeyStroke stroke;
  public Component component;
  public KeyOverrideListener listener;

  KeyOverride(KeyOverrideRegistry registry)
  {
    super();
    Objects.requireNonNull(registry);
  }

}
