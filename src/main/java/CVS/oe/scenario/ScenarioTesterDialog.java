/*
 * Always-on-top dialog with one tab per Simulator class found in a fixed package. Each tab is a
 * ScenarioPanel titled with the simulator's name, so the dialog's contents are fixed when it is
 * constructed.
 */
package CVS.oe.scenario;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

class ScenarioTesterDialog extends JDialog {

    public ScenarioTesterDialog() {
        setTitle("Order Entry Scenario Tester:");
        setLayout(new BorderLayout());
        tabs = new JTabbedPane();
        Vector panels = loadSimulators();
        for (Object panel1 : panels) {
            ScenarioPanel panel = (ScenarioPanel) panel1;
            tabs.addTab(panel.getTitle(), panel);
        }
        add(tabs, BorderLayout.CENTER);
        setAlwaysOnTop(true);
        setPreferredSize(new Dimension(500, 500));
        pack();
    }

    private Vector loadSimulators() {
        Vector panels = new Vector();
        try {
            // ClassFinder turns each resource URL into a plain File and scans only directories
            // that exist, so classes packed inside a jar are not found.
            Class[] simulators = ClassFinder.findClasses("CVS.Modules.OrderEntry.Tools.ScenarioTester.Simulators");
            for (Class c : simulators) {
                try {
                    // newInstance needs an accessible no-argument constructor. Classes that fail
                    // here, that are not Simulators, or whose panel throws are skipped silently.
                    Object o = c.newInstance();
                    if (o instanceof Simulator sim) {

                        panels.add(new ScenarioPanel(sim));
                    }
                }
                catch(Throwable exc) {
                    // ignore
                }
            }
        }
        catch (Exception e1) {
            // A failure in the class lookup happens before the loop, so the dialog opens with no
            // tabs.
            e1.printStackTrace();
        }
        return panels;
    }

    private JTabbedPane tabs;

}
