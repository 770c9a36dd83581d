/*
 * Callbacks SequencePlayer fires on start, each advance, pause and end.
 */
package CVS.sequence.player;

import CVS.scenario.test.Scenario;

public interface SequenceListener {

	void sequenceStarted(Scenario scenario);
	void sequenceAdvanced(int step, int totalSteps);
	void sequencePaused();
	void sequenceEnded();

} // End SequenceListener.
