/*
 * Opens a non-modal TradingPanel that plays the scenario selected in the frame's list, titled with
 * that scenario's name. Does nothing when no scenario is selected.
 */
package CVS.orderchart;

import CVS.sequence.player.SequencePlayer;
import CVS.scenario.test.Scenario;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

class DebugTask extends RunnableTask {
	final ScenarioFrame frame;

	DebugTask(ScenarioFrame frame) {
		Objects.requireNonNull(frame);
		this.frame = frame;
	}

	@Override
	protected void execute() {
		Scenario scenario = (Scenario) frame.scenarioList.getSelectedValue();
		if (scenario == null)
			return;
		SequencePlayer player = new SequencePlayer(scenario);
		String title = scenario.getName();
		TradingPanel frame = new TradingPanel(player, title);
		frame.showPopupOnTop((Component) null, false);
	}

}
