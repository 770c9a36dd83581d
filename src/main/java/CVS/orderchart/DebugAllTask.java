package CVS.orderchart;

import CVS.tester.scenario.orderchart.common.ScenarioRepository;
import CVS.sequence.player.SequencePlayer;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

/**
 * Plays every stored scenario in one panel titled "Debug All". The frame is null-checked but not
 * kept.
 */
class DebugAllTask extends RunnableTask {
	
	DebugAllTask(ScenarioFrame frame) {
		Objects.requireNonNull(frame);
	}

	@Override
	protected void perform() {
		SequencePlayer player = new SequencePlayer(ScenarioRepository.getInstance().getScenarios());
		TradingPanel frame = new TradingPanel(player, "Debug All");
		frame.showPopupOnTop((Component) null, false);
	}
}
