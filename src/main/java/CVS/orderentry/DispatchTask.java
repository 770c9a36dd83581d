/*
 * A scheduled task whose execute hands the combo's updater to the Swing event thread through
 * invokeLater.
 */
package CVS.orderentry;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

class DispatchTask extends ScheduledTask {
  DispatchTask(final AccountsComboBox combo) {
    super();
    this.combo = combo;
  }

  @Override
  public void execute() {
    SwingUtils.invokeLater(this.combo.updater);
  }

  final AccountsComboBox combo;
}
