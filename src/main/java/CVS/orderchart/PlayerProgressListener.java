package CVS.orderchart;

import CVS.scenario.test.Scenario;
import CVS.sequence.player.SequenceListener;

import java.util.Objects;

/**
 * Follows the sequence player for the trading panel: the started scenario is previewed, each
 * step moves the overall progress gauge and the selected step, and the end restores the
 * buttons.
 */
class PlayerProgressListener implements SequenceListener {
	final TradingPanel panel;

	PlayerProgressListener(TradingPanel panel) {
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void sequenceStarted(Scenario scenario) {
		panel.showScenario(scenario);
	}

	@Override
	public void sequenceAdvanced(int step, int totalSteps) {
		panel.showProgress(step, totalSteps);
	}

	@Override
	public void sequencePaused() {
	}

	@Override
	public void sequenceEnded() {
		panel.onSequenceEnded();
	}
}
