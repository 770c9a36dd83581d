/*
 * Mock context that reacts only to signals received in the current call, not to an accumulated
 * set. checkSignals empties the shared name set before scanning. notifySignals logs the input data
 * and shows it, together with those names, in a message window. reportProgress copies each input
 * value to the output of the same name and fires one output signal per received input signal. Its
 * private helpers hide the base class versions, so this process uses them. It fires on every call
 * that brings a signal and never resets after firing.
 */
package algo.mock;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.K.algo.ActionResult;
import CVS.K.algo.AlgoBlock;
import CVS.K.algo.BlockOutputs;
import CVS.K.algo.ExecutionState;
import CVS.K.algo.Value2;
import port.InputDataPort;
import port.InputSignalPort;
import port.OutputDataPort;
import port.OutputSignalPort;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Iterator;

class MockDialogBlock extends MockBlockBase {

	public MockDialogBlock(MockAlgoBlockWithDialog context) {
		super(context);
	}

	@Override
	public void release() {
		if (isReleased())
			return;

		super.release();
	}

	@Override
	public void process() {
		ExecutionState state = getState();

		if (state == ExecutionState.INITED || state == ExecutionState.RESETED)  {
			// Unlike the base class, the first signal both switches the state to RUNNING and is
			// processed in the same call.
			if (checkSignals ()) {
				setState(ExecutionState.RUNNING);

				notifySignals ();
				reportProgress ();
			}
		} else if (state == ExecutionState.RUNNING) {
			// A RUNNING call with no new signal does nothing.
			if (checkSignals()) {
				notifySignals ();
				reportProgress ();
			}
		}
	}

	private boolean checkSignals() {
		boolean found = false;

		AlgoBlock context = getContext();
		if (context != null) {
			try {
				// Clearing first limits the set to the signals found in this call.
				getSignals().clearNames();

				InputSignalPort sp;
				ObjectListView list = context.getInputSignals().getEnd();
				for(Iterator i=list.iterator(); i.hasNext();) {
					sp = (InputSignalPort)i.next();
					String signal = sp.getName();

					if (isSignalled(signal)) {
						getEvents().logSignalReceived(signal);
						markSignalled(signal);
						getSignals().addName(signal);

						found = true;
					}
				}
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "ALGO - mock - check signals");
				getEvents().logException(ex);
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
			StringBuilder display = StringBuilderPool.borrow();
			display.append("Received Signals:\n");

			ObjectListView signals = getSignals().getNames();
			// Iteration is synchronised on the backing list of the names view.
			synchronized (signals.getList()) {
				String signal;
				for(Iterator i=signals.iterator(); i.hasNext();) {
					signal = (String)i.next();
					display.append(" - ").append(signal).append("\n");
				}
			}

			display.append("\n\n");
			display.append("Input Data:\n");

			InputDataPort ip;
			Value2 value;

			ObjectListView list = context.getInputs().getEnd();
			for(Iterator i=list.iterator(); i.hasNext();) {
				ip = (InputDataPort)i.next();
				String input = ip.getName();
				value = ip.getSource();

				getEvents().logData(input, value);
				display.append(" - ").append(input).append(" = ").append(value).append("\n");
			}

			display.append("\n");

			String info = display.toString();
			// The text is taken before the builder goes back to the pool, where it may be reused.
			StringBuilderPool.recycle(display);

			MessageWindow mw = new MessageWindow(info, MessageWindow.infoLevel);
			mw.setTitle("ALGO - Test Block: "+context.getLabel());
			mw.setSize(300, 150);
			// The window opens over the active application window and is released once show
			// returns.
			mw.show(CVSApplication.getInstance().getActiveWindow(), true);

			mw.release();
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
			InputDataPort ip;
			OutputDataPort op;

			// map inputs to outputs
			ObjectListView inputs = context.getInputs().getEnd();
			BlockOutputs outputs = context.getOutputs();
			for(Iterator i=inputs.iterator(); i.hasNext();) {
				ip = (InputDataPort)i.next();

				// An input with no output of the same name is skipped.
				op = (OutputDataPort)outputs.getOutput(ip.getName());
				if (op == null)
					continue;

				op.setValue(ip.getSource());
			}

			// propagate the signals to the output
			OutputSignalPort sp;
			outputs = context.getOutputTargets();

			ObjectListView signals = getSignals().getNames();
			synchronized (signals.getList()) {
				String signal;
				for(Iterator i=signals.iterator(); i.hasNext();) {
					signal = (String)i.next();

					// Lookup tries the exact signal name first, then replaces an "in" prefix with
					// "out"; for example, "inGo" becomes "outGo" and "input" becomes "output". A
					// signal matching neither is skipped.
					sp = (OutputSignalPort)outputs.getOutput(signal);
					if (sp == null) {
						if (signal.startsWith("in"))
							signal = "out"+signal.substring(2);

						sp = (OutputSignalPort)outputs.getOutput(signal);
						if (sp == null)
							continue;
					}

					sp.fire();
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO - mock - progressed");
			getEvents().logException(ex);
			setState(ExecutionState.ERROR, ActionResult.fromThrowable (ex));
		}
	}
}
