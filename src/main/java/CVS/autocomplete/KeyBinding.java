/*
 * Pairs a name with a Swing KeyStroke. Both are set in the constructor, and only getters follow.
 */
package CVS.autocomplete;

import javax.swing.KeyStroke;

public class KeyBinding {
  private String name;

  private KeyStroke keyStroke;

  public KeyBinding(String name, KeyStroke keyStroke) {
    this.name = name;
    this.keyStroke = keyStroke;
  }

  public KeyStroke getKeyStroke() {
    return this.keyStroke;
  }

  public String getName() {
    return this.name;
  }
}
