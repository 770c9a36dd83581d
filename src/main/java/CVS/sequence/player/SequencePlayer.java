/*
 * Plays the steps of a list of Scenarios one after another, tracking the position as a scenario
 * index plus a step index within that scenario. play makes one pass and runLoop rewinds at
 * scenario ends; both run in the calling thread, calling step and then sleeping for delay until a
 * stop or pause flag is seen. step moves the position, fires listener events and executes a step
 * with the shared settings and PlayerState. resume and reset change the RunFlag objects, which the
 * loops check before each step, so a stop or pause takes effect between steps.
 */
package CVS.sequence.player;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.scenario.test.Scenario;
import CVS.scenario.test.Step;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

public final class SequencePlayer {
	private ObjectListView scenarios;
	/**
	 * The position is scenarioIndex plus stepInScenario; getElapsedSteps turns it into one flat
	 * count.
	 */
	private int scenarioIndex;
	private int stepInScenario;
	private int delay;
	private PlayerState state;
	private ObjectList listeners;
	/**
	 * Set true when play starts and false only when its loop breaks on a flag; resume restarts
	 * play only when it is false.
	 */
	private boolean stopped;
	/**
	 * Same role for runLoop: true while it runs, false after it breaks on a flag.
	 */
	private boolean paused;
	private RunFlag runRequest;
	private RunFlag pauseRequest;
	private RunFlag stopRequest;
	private PlayerSettings settings;

	public SequencePlayer(final Scenario scenario) {
		final ObjectList scenarios = new ObjectList(1);
		scenarios.add(scenario);
		this.scenarios = scenarios.getView();
		initialize();
	}

	public SequencePlayer(final ObjectListView scenarios) {
		this.scenarios = scenarios;
		this.initialize();
	}

	private void initialize() {
		this.scenarioIndex = 0;
		this.stepInScenario = 0;
		// delay is still 0 here, so the PlayerState count is 0, and later setDelay calls do not
		// change it.
		this.state = new PlayerState(this.delay, null);
		this.listeners = new ObjectList();
		this.stopRequest = new RunFlag(this);
		// A new player starts with the stop flag set, so resume does nothing until play or runLoop
		// has run.
		this.stopRequest.set(true);
		this.pauseRequest = new RunFlag(this);
		this.pauseRequest.set(false);
		this.runRequest = new RunFlag(this);
		this.runRequest.set(false);
	}

	private boolean isStopped() {
		return this.stopped;
	}

	/**
	 * Clears all three flags and continues from the current position without rewinding. The loop
	 * ends when steps run out or a flag is seen before a step, and only a pause flag fires
	 * sequencePaused.
	 */
	public void play() {
		this.stopRequest.set(false);
		this.pauseRequest.set(false);
		this.runRequest.set(false);
		this.stopped = true;
		while (this.hasMoreSteps()) {
			if (this.stopRequest.get() || this.pauseRequest.get()) {
				this.stopped = false;
				break;
			}
			this.step();
			this.sleepDelay();
		}
		if (this.pauseRequest.get()) {
			this.fireSequencePaused();
		}
	}

	public void step() {
		if (this.stepInScenario == 0) {
			this.fireSequenceStarted();
		}
		// The count is taken before the increment, so listeners see the position the step started
		// from.
		final int elapsedSteps = this.getElapsedSteps();
		this.fireSequenceAdvanced(elapsedSteps);
		// The delay is rounded to whole thousandths: a delay of 1500 at elapsed 3 gives round(1.5)
		// = 2 and time 6, while a delay of 400 gives 0 for every step.
		final int time = elapsedSteps * Math.round(this.delay / 1000.0f);
		final Scenario scenario = (Scenario) this.scenarios.get(this.scenarioIndex);
		++this.stepInScenario;
		if (this.stepInScenario == scenario.getStepCount()) {
			// At the end of the list's last scenario with no runLoop active, reset sets the stop
			// flag and rewinds, which ends play. Otherwise sequenceEnded fires, the index moves
			// on, and under runLoop it rewinds to the first scenario.
			if (this.isCurrentScenario(scenario) && !this.isRunning()) {
				this.reset();
			}
			else {
				this.fireSequenceEnded();
				this.stepInScenario = 0;
				++this.scenarioIndex;
				if (this.runRequest.get()) {
					this.rewind();
				}
			}
		}
		this.state.setName(scenario.getName());
		// The executed step uses the incremented index on the scenario read before any boundary
		// change.
		scenario.getStep(this.stepInScenario).execute(this.settings, time, scenario, this.state);
	}

	/**
	 * Toggles while playing. A first call with only the stop flag clear sets the pause flag, and
	 * the running loop then breaks. A second call sees the pause flag and restarts runLoop or
	 * play, depending on the run flag. When the stop flag is set, it does nothing.
	 */
	public void resume() {
		if (!this.stopRequest.get()) {
			if (this.pauseRequest.get()) {
				if (this.runRequest.get()) {
					if (!this.isPaused()) {
						this.runLoop();
					}
				}
				else if (!this.isStopped()) {
					this.play();
				}
			}
			else {
				this.pauseRequest.set(true);
			}
		}
	}

	/**
	 * Sets the stop flag so a running loop exits before its next step, fires sequenceEnded, and
	 * rewinds.
	 */
	public void reset() {
		this.stopRequest.set(true);
		this.pauseRequest.set(false);
		this.runRequest.set(false);
		this.fireSequenceEnded();
		this.rewind();
	}

	/**
	 * Resets every step of every scenario, then moves to the first step of the first scenario.
	 */
	public void rewind() {
		for (final Scenario scenario : (Iterable<Scenario>) this.scenarios) {
			scenario.resetSteps();
		}
		this.stepInScenario = 0;
		this.scenarioIndex = 0;
	}

	public void runLoop() {
		this.stopRequest.set(false);
		this.pauseRequest.set(false);
		this.runRequest.set(true);
		this.paused = true;
		// The pass repeats only when it ends with no flag set. Because step rewinds at each
		// boundary while the run flag is set, exit normally comes from a stop or pause.
		for (int i = 0; i < Integer.MAX_VALUE; ++i) {
			while (this.hasMoreSteps()) {
				if (this.stopRequest.get() || this.pauseRequest.get()) {
					this.paused = false;
					break;
				}
				this.step();
				this.sleepDelay();
			}
			if (this.stopRequest.get()) {
				return;
			}
			if (this.pauseRequest.get()) {
				this.fireSequencePaused();
				return;
			}
		}
	}

	public boolean isRunning() {
		return this.runRequest.get();
	}

	/**
	 * Anything thrown while sleeping is reported and swallowed, so the loop goes on.
	 */
	private void sleepDelay() {
		try {
			WorkerThread.sleep(this.delay);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}

	public void setDelay(final int delay) {
		this.delay = delay;
	}

	public void addListener(final SequenceListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(final SequenceListener listener) {
		this.listeners.removeIdentity(listener);
	}

	public int getScenarioCount() {
		return this.scenarios.size();
	}

	public int getScenarioIndex() {
		return this.scenarioIndex;
	}

	public Scenario getCurrentScenario() {
		return (Scenario) this.scenarios.get(this.scenarioIndex);
	}

	public boolean isCurrentScenario(final Scenario scenario) {
		// True when scenario equals the list's last element; step uses it to detect the final
		// scenario.
		return scenario.equals(this.scenarios.last());
	}

	public boolean isLastScenario(final Scenario scenario) {
		// Compares against the list's first element.
		return scenario.equals(this.scenarios.first());
	}

	/**
	 * Sums the stored step counts, which may differ from list sizes after Scenario.addStep.
	 */
	public int getTotalSteps() {
		int count = 0;
		for (final Scenario scenario : (Iterable<Scenario>) this.scenarios) {
			count += scenario.getStepCount();
		}
		return count;
	}

	public int getStepInScenario() {
		return this.stepInScenario;
	}

	/**
	 * Example: scenarios of 41 and 10 steps, at scenario 1 step 4, give elapsed 45 < 51, so more
	 * remain.
	 */
	public boolean hasMoreSteps() {
		return this.getElapsedSteps() < this.getTotalSteps();
	}

	/**
	 * Registers the sink on five parts of each step existing now; steps added later are not
	 * covered.
	 */
	public void addMessageSink(final MessageSink sink) {
		for (final Scenario scenario : (Iterable<Scenario>) this.scenarios) {
			for (int i = 0; i < scenario.getStepCount(); ++i) {
				final Step step = scenario.getStep(i);
				step.getVariableStore().addMessageSink(sink);
				step.getContingencyStore().addMessageSink(sink);
				step.getOrderStore().addMessageSink(sink);
				step.getPositionStore().addMessageSink(sink);
				step.getStepHandler().addMessageSink(sink);
			}
		}
	}

	/**
	 * Each fire method calls listeners in list order, reports any exception with a context label,
	 * and still calls the remaining listeners.
	 */
	private void fireSequenceStarted() {
		for (int i = 0; i < this.listeners.size(); ++i) {
			try {
				((SequenceListener) this.listeners.get(i)).sequenceStarted(this.getCurrentScenario());
			}
			catch (Exception e) {
				ErrorReporter.report(e, this.getClass(), "Test/Contingencies/Engine/CVSSequencePlayer - sequenceStarted");
			}
		}
	}

	private void fireSequenceAdvanced(final int step) {
		for (int i = 0; i < this.listeners.size(); ++i) {
			try {
				((SequenceListener) this.listeners.get(i)).sequenceAdvanced(step, this.getTotalSteps());
			}
			catch (Exception e) {
				ErrorReporter.report(e, this.getClass(), "Test/Contingencies/Engine/CVSSequencePlayer - sequenceAdvanced");
			}
		}
	}

	private void fireSequencePaused() {
		for (int i = 0; i < this.listeners.size(); ++i) {
			try {
				((SequenceListener) this.listeners.get(i)).sequencePaused();
			}
			catch (Exception e) {
				ErrorReporter.report(e, this.getClass(), "Test/Contingencies/Engine/CVSSequencePlayer - sequencePaused");
			}
		}
	}

	private void fireSequenceEnded() {
		for (int i = 0; i < this.listeners.size(); ++i) {
			try {
				((SequenceListener) this.listeners.get(i)).sequenceEnded();
			}
			catch (Exception e) {
				ErrorReporter.report(e, this.getClass(), "Test/Contingencies/Engine/CVSSequencePlayer - sequenceEnded");
			}
		}
	}

	private boolean isPaused() {
		return this.paused;
	}

	/**
	 * Adds the step counts of the scenarios before scenarioIndex to stepInScenario.
	 */
	private int getElapsedSteps() {
		int count = 0;
		for (int i = 0; i < this.scenarioIndex; ++i) {
			count += ((Scenario) this.scenarios.get(i)).getStepCount();
		}
		count += this.stepInScenario;
		return count;
	}

	public void setSettings(final PlayerSettings settings) {
		this.settings = settings;
	}

	public PlayerSettings getSettings() {
		return this.settings;
	}
}
