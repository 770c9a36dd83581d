/*
 * Runs the scenario selected in the panel's list. With no Scenario selected it shows an
 * information dialog; otherwise it binds the panel as the scenario's view and calls start and then
 * stop back to back on the event thread.
 */
package CVS.oe.scenario;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class RunScenarioAction implements ActionListener {

    RunScenarioAction(ScenarioPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object simulatorObj = panel.simulatorList.getSelectedValue();
        // The instanceof test is also false for null, so an empty selection takes this branch.
        if (!(simulatorObj instanceof Scenario)) {
            javax.swing.JOptionPane.showConfirmDialog(panel, "No scenario selected", "Error", JOptionPane.DEFAULT_OPTION, javax.swing.JOptionPane.INFORMATION_MESSAGE);
        }
        else {
            Scenario scenario = (Scenario) simulatorObj;
            scenario.setView(panel);
            scenario.start();
            scenario.stop();

        }
    }

    final ScenarioPanel panel;
}
