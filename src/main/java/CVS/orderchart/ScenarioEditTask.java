package CVS.orderchart;

import CVS.chart.ui.ScenarioManager;
import CVS.i18n.Messages;
import CVS.scenario.test.Scenario;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Opens the scenario editor for a new scenario or for the one selected in the frame, and stores
 * the edited scenario when the editor is confirmed.
 */
class ScenarioEditTask extends RunnableTask
{
	final ScenarioFrame frame;
	final boolean creating;

	ScenarioEditTask(ScenarioFrame frame, boolean creating)
	{
		this.frame = Objects.requireNonNull(frame);
		this.creating = creating;
	}

	@Override
	protected void execute()
	{
		Scenario original = creating ? null : (Scenario) frame.scenarioList.getSelectedValue();
		if (!creating && original == null)
			return;

		ScenarioDialog dialog = new ScenarioDialog(original);
		dialog.showPopupTitled(frame, Messages.getMessage(creating ? "New" : "Edit"), true);
		if (!dialog.isConfirmed())
			return;

		Scenario edited = dialog.getScenario();
		if (edited == null)
			return;

		// the edited scenario replaces the one it was made from
		if (original != null)
			ScenarioManager.getInstance().deleteScenario(original);
		ScenarioManager.getInstance().saveScenario(edited);
		frame.refreshList(edited);
	}
}
