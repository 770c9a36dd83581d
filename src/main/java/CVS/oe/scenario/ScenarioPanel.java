/*
 * Tab content for one Simulator: a list of its Scenario objects above a read-only HTML description
 * pane, with a top button that starts the simulator and logs in or out and a bottom button that
 * runs the selected scenario. The panel listens to its own list selection and is also the view
 * handed to scenarios. LoginAction and RunScenarioAction read simulator and simulatorList
 * directly, which is why those two fields are package-visible.
 */
package CVS.oe.scenario;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScenarioPanel extends JPanel implements ScenarioView, ListSelectionListener {

    public ScenarioPanel( Simulator simulator ) {
        setLayout(new BorderLayout() );
        this.simulator = simulator;
        simulatorList = new JList();
        DefaultListModel model = new DefaultListModel();
        // getSimulators returns an untyped Vector and each element is cast. A non-Scenario element
        // throws ClassCastException, the panel is not built, and ScenarioTesterDialog then skips
        // this simulator's tab.
        for (Object o : this.simulator.getSimulators()) {
            Scenario sim = (Scenario) o;
            model.addElement(sim);
        }
        simulatorList.setModel(model);
        simulatorList.addListSelectionListener(this);
        JScrollPane listScroll = new JScrollPane(simulatorList);
        descriptionPane = new JEditorPane();
        JScrollPane editorScrollPane = new JScrollPane(descriptionPane);
        descriptionPane.setEditable(false);
        // Because the pane holds HTML, a scenario's name is rendered as HTML when it is shown.
        descriptionPane.setContentType("text/html");
        JSplitPane mainSplit = new JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT, listScroll, editorScrollPane);
        mainSplit.setOneTouchExpandable(true);
        add(mainSplit, BorderLayout.CENTER);
        startEnvButton = new JButton("Start Testing Environment");
        startEnvButton.addActionListener(new LoginAction(this));
        add(startEnvButton, BorderLayout.NORTH);
        startScenarioButton = new JButton("Start Scenario");
        startScenarioButton.addActionListener(new RunScenarioAction(this));
        add(startScenarioButton, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(500, 500));
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        Object obj = simulatorList.getSelectedValue();
        // Clearing the selection gives null, which fails this test and empties the description.
        if (!(obj instanceof Scenario)) {
            descriptionPane.setText("");
        }
        else {
            Scenario scenario = (Scenario) obj;
            descriptionPane.setText(scenario.getName());
        }
    }

    /**
     * ScenarioTesterDialog uses this as the tab title.
     */
    public String getTitle() {
        return simulator.getName();
    }

    private JButton startEnvButton;
    private JButton startScenarioButton;
    JList simulatorList;
    private JEditorPane descriptionPane;
    Simulator simulator;
}
