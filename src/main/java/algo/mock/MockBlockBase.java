/*
 * Execution context for mock blocks that logs incoming signals and data and fires every output
 * signal once all input signals have been seen. process is a small state machine: from INITED or
 * RESETED, the first received signal moves it to RUNNING. In RUNNING, each call records new
 * signals, and reportProgress compares the number of recorded names with the number of input
 * signal ports. The name set is cleared on init and reset, and a failure in any step puts the
 * context into ERROR.
 */
package algo.mock;

import CVS.K.algo.AlgoBlock;
import CVS.K.algo.ActionResult;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.ExecutionState;
import CVS.K.algo.NameSet;
import CVS.K.algo.Value2;
import port.InputDataPort;
import port.InputSignalPort;
import port.OutputSignalPort;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.Iterator;

class MockBlockBase extends Algorithm3 {
	/**
	 * Names of the input signals received since the last init or reset; reportProgress counts them
	 * against the input signal ports.
	 */
	private NameSet signals = new NameSet();

	public MockBlockBase(MockAlgoBlock context) {
		super(context);
	}

	@Override
	public void release() {
		if (isReleased())
			return;

		signals.release();
		super.release();
	}

	@Override
	public void init() {
		super.init();
		signals.clearNames();
	}

	protected NameSet getSignals() {
		return signals;
	}

	@Override
	public void reset() {
		super.reset();
		signals.clearNames();
	}

	@Override
	public void process() {
		ExecutionState state = getState();

		// This branch never calls reportProgress. So even if every signal arrives on the first
		// call, outputs fire no earlier than the next call in RUNNING.
		if (state == ExecutionState.INITED || state == ExecutionState.RESETED)  {
			if (checkSignals ()) {
				setState(ExecutionState.RUNNING);
				notifySignals ();
			}
		} else if (state == ExecutionState.RUNNING) {
			if (checkSignals() == true)
				notifySignals ();

			// Progress is checked on every RUNNING call, even one that brought no new signal.
			reportProgress ();
		}
	}

	private boolean checkSignals() {
		boolean found = false;

		AlgoBlock context = getContext();
		if (context != null) {
			try {
				InputSignalPort sp;
				ObjectListView list = context.getInputSignals().getEnd();
				for(Iterator i = list.iterator(); i.hasNext();) {
					sp = (InputSignalPort)i.next();
					String signal = sp.getName();
					if (isSignalled(signal)) {
						getEvents().logSignalReceived(signal);
						markSignalled(signal);
						signals.addName(signal);

						found = true;
					}
				}
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "ALGO - mock - check signals");
				getEvents().logException(ex);
				// The state becomes ERROR, but signals found before the throw still make this
				// return true.
				setState(ExecutionState.ERROR, ActionResult.fromThrowable (ex));
			}
		}

		return found;
	}

	private void notifySignals() {
		AlgoBlock context = getContext();
		if (context == null)
			return;

		try {
			InputDataPort ip;
			Value2 value;

			ObjectListView list = context.getInputs().getEnd();
			for(Iterator i=list.iterator(); i.hasNext();) {
				ip = (InputDataPort)i.next();

				String input = ip.getName();
				value = ip.getSource();

				getEvents().logData(input, value);
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO - mock - signal received");
			getEvents().logException(ex);
			setState(ExecutionState.ERROR, ActionResult.fromThrowable (ex));
		}
	}

	private void reportProgress() {
		AlgoBlock context = getContext();
		if (context == null)
			return;

		try {
			// fire all output signals once every input signal has arrived
			ObjectListView list = context.getInputSignals().getEnd();
			// For example, with three input signal ports, once three names are recorded every
			// output target fires. Then reset clears the names, so the next round needs all three
			// again.
			if (signals.size() == list.size()) {
				OutputSignalPort sp;
				list = context.getOutputTargets().getEnd();

				for(Iterator i = list.iterator(); i.hasNext();) {
					sp = (OutputSignalPort)i.next();
					String signalId = sp.getName();

					getEvents().logSignalFired(signalId);

					sp.fire();
				}

				reset();
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO - mock - progressed");
			getEvents().logException(ex);
			setState(ExecutionState.ERROR, ActionResult.fromThrowable (ex));
		}
	}

	@Override
	protected void resetSignals() {
		super.resetSignals();
	}
}
