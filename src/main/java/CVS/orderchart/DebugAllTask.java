/*
 * Opens a non-modal TradingPanel titled "Debug All" that plays every scenario from the scenario
 * manager in one SequencePlayer; the frame argument is only null-checked.
 */
package CVS.orderchart;

import CVS.sequence.player.SequencePlayer;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

class DebugAllTask extends RunnableTask {
	
	DebugAllTask(ScenarioFrame frame) {
		Objects.requireNonNull(frame);
	}

	@Override
	protected void execute() {
		SequencePlayer player = new SequencePlayer(CVS.chart.ui.ScenarioManager.getInstance().getScenarios());
		TradingPanel frame = new TradingPanel(player, "Debug All");
		frame.showPopupOnTop((Component) null, false);
	}
}
