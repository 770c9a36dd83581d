/*
 * Pairs a container with the checkbox that presses on it should click. The panel argument is
 * null-checked but not stored.
 */
package CVS.ui.options;

import CVS.ComponentsV2.CVSCheckBox;

import java.awt.Container;
import java.util.Objects;

class ClickTarget {

  private Container component;
  private CVSCheckBox button;

  public ClickTarget(AdvancedOptionsPanel panel, Container component, CVSCheckBox button) {
    Objects.requireNonNull(panel);
    this.component = component;
    this.button = button;
  }

  public Container getComponent() {
    return component;
  }

  public CVSCheckBox getButton() {
    return button;
  }

}
