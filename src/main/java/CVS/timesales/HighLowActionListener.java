/*
 * Turns the action command of the high/low choice into the "Session High Low Values" flag:
 * "session" sets it to true and "displayed" sets it to false.
 */
package CVS.timesales;

import CVS.properties.BoolProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class HighLowActionListener implements ActionListener {
  final TimeSalesPreferencesPanel owner;

  HighLowActionListener(TimeSalesPreferencesPanel panel) {
    Objects.requireNonNull(panel);
    this.owner = panel;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    String actionCommand = event.getActionCommand();
    // The setting is cast to BoolProperty before the command is checked. Any other command reads
    // the property but leaves it as it is.
    BoolProperty high_low_buffer = (BoolProperty)this.owner.settings.getSettings().getProperty("Session High Low Values");
    if (actionCommand.equals("session")) {
      high_low_buffer.setValue(Boolean.valueOf(true));
    }

    if (actionCommand.equals("displayed")) {
      high_low_buffer.setValue(Boolean.valueOf(false));
    }

  }
}
