/*
 * Turns a radio button action into a stored RadioProperty value. The action command is stored only
 * if it equals one of the owner's option keys. Any failure, including missing options, is reported
 * instead of thrown.
 */
package CVS.properties;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class RadioActionListener
    implements ActionListener {
  final RadioProperty owner;
  RadioActionListener(RadioProperty owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }


  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      String command = event.getActionCommand();
      StringConstraints constraints = (StringConstraints)owner.getAttributes();
      for (int i = 0; i < constraints.options.size(); i++) {
        String key = (String)constraints.options.get(i);
        // Null keys are skipped, and the first matching key stops the search.
        if (key == null)
          continue;
        if (command.equals(key)) {
          owner.storeValue(command);
          break;
        }
      }
    }
    catch(Throwable thr) {
      ErrorReporter.report(thr, getClass(), "Radio button action performed");
    }
  }

}
