package CVS.contingencies;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.LifecycleObject;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The outcome controls of the tester's control bar: a label counting the tests that passed, and a
 * button counting the failed ones that opens the list of failed tests. Picking a test in that list
 * goes to the tracker, which scrolls the log to the test's output.
 */
class RunControls extends LifecycleObject implements Observer, StringActionListener
{
    private JLabel successLabel;
    private ComponentButton errorButton;
    private ScenarioPanel errorPanel;
    private TestOutcomeTracker tracker;

    RunControls()
    {
        successLabel = new JLabel();
        errorButton = new ComponentButton("errors");
        errorButton.addFireListener(this);
        errorPanel = new ScenarioPanel(this);
        showCounts(0, 0);
    }

    @Override
    protected void release()
    {
        if (isReleased2())
            return;

        errorButton.removeFireListener(this);
        errorButton.dispose();
        errorPanel.dispose();
        tracker = null;

        super.release();
    }

    void bindTracker(TestOutcomeTracker tracker)
    {
        this.tracker = tracker;
        errorPanel.addScenarioListener(tracker);
    }

    void unbindTracker(TestOutcomeTracker tracker)
    {
        errorPanel.removeScenarioListener(tracker);
        if (this.tracker == tracker)
            this.tracker = null;
    }

    JComponent getStartControl()
    {
        return successLabel;
    }

    JComponent getStopControl()
    {
        return errorButton;
    }

    /**
     * Called by the tracker on the event thread whenever its outcome lists change.
     */
    @Override
    public void update(Observable source, Object arg)
    {
        TestOutcomeTracker current = tracker;
        if (current == null)
            return;

        showCounts(current.getSuccessOutcomes().size(), current.getErrorOutcomes().size());
        errorPanel.refreshScenarios(current.getErrorOutcomes());
    }

    /**
     * The error button opens the list of failed tests under itself, when there is one.
     */
    @Override
    public void actionPerformed(String command)
    {
        TestOutcomeTracker current = tracker;
        if (current == null || current.getErrorOutcomes().size() == 0)
            return;

        errorPanel.show(errorButton, 0, errorButton.getHeight());
    }

    private void showCounts(int success, int errors)
    {
        successLabel.setText("Successful: " + success);
        errorButton.setText("Failed: " + errors);
        errorButton.setEnabled(errors > 0);
    }
}
