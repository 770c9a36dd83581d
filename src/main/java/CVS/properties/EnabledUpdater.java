/*
 * Applies the owner Property's disabled flag to its component when run. Property.setDisabled
 * schedules it through ThreadSupport.invokeLater when called off the event thread.
 */
package CVS.properties;

import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.JComponent;

class EnabledUpdater
    extends RunnableTask {
  final Property owner;
  EnabledUpdater(Property owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void execute() {
    JComponent component = owner.peekComponent();
    if (component != null)
      component.setEnabled(!owner.isDisabled());
  }

}
