/*
 * Keeps the run state of an AlgoBlock and gives subclasses helpers to read its parameters and
 * input ports, write output ports and fire output signals by name. Subclasses put their step logic
 * in process(); init(), reset() and cancel() move the state, and each change goes through
 * setState, which logs it and notifies the registered listeners. Each port and parameter helper
 * catches any Throwable, reports it to ErrorReporter and the block logger, and answers null or
 * false instead of throwing. After release() the block reference is null, and those helpers return
 * null or false without touching the block.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import port.InputDataPort;
import port.OutputDataPort;
import port.OutputSignalPort;

public class Algorithm3 extends LifecycleObject {

    /**
     * Owning block. release() sets it to null, and the helpers check it before every port or
     * parameter lookup.
     */
    private AlgoBlock context;
    private ExecutionState state;
    private ActionResult result;
    /**
     * Pending input signals, built from the block's input signals. resetSignals replaces it, and
     * init and reset clear it.
     */
    private SignalRegistry signals;
    private BlockLogger events;
    private BlockStatusNotifier listeners;

    public Algorithm3(AlgoBlock block) {
        context = block;
        state = ExecutionState.IDLE;
        events = new BlockLogger(block);
        signals = new SignalRegistry(block.getInputSignals());
        listeners = new BlockStatusNotifier(block);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        listeners.release();
        signals.release();
        events.release();
        // With the block gone, later fireSignal, writeData, readData and readParam calls return
        // false or null.
        context = null;
        super.release();
    }

    public AlgoBlock getContext() {
        return context;
    }

    protected boolean isSignalled(String name) {
        return signals.hasSignal(name);
    }

    /**
     * Removes the named signal from the pending set, so the next process() call does not act on it
     * again.
     */
    protected void markSignalled(String name) {
        signals.removeSignal(name);
    }

    protected boolean fireSignal(String name) {
        boolean fired = false;
        AlgoBlock block = context;

        if (block != null) {
            try {
                // The port comes from the block's output targets. A name that maps to another port
                // type throws ClassCastException, which the catch turns into a false result.
                OutputSignalPort port = (OutputSignalPort) block.getOutputTargets().getOutput(name);

                if (port == null) {
                    events.logPortNotFound(name);
                } else {
                    events.logSignalFired(name);
                    port.fire();
                    fired = true;
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "ALGO - fire signal on: " + name);
                events.logException(e);
            }
        }

        return fired;
    }

    /**
     * Logs by default. The three-argument form lets callers that poll often skip the log entries.
     */
    protected boolean writeData(String name, Value2 value) {
        return writeData(name, value, true);
    }

    protected boolean writeData(String name, Value2 value, boolean log) {
        boolean written = false;
        AlgoBlock block = context;

        if (block != null) {
            try {
                OutputDataPort port = (OutputDataPort) block.getOutputs().getOutput(name);

                if (port == null) {
                    if (log) {
                        events.logPortNotFound(name);
                    }
                } else {
                    port.setValue(value);

                    if (log) {
                        events.logWrite(name, value);
                    }

                    written = true;
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "ALGO - write data to: " + name);
                events.logException(e);
            }
        }

        return written;
    }

    protected Value2 readData(String name) {
        return readData(name, true);
    }

    protected Value2 readData(String name, boolean log) {
        Value2 value = null;

        try {
            AlgoBlock block = context;

            if (block != null) {
                // Input ports are looked up in the block's inputs. Null comes back when the block
                // is released, when no port has that name, or when the lookup throws.
                InputDataPort port = (InputDataPort) block.getInputs().getOutput(name);

                if (port != null) {
                    value = port.getSource();

                    if (log) {
                        events.logRead(name, value);
                    }
                } else {
                    if (log) {
                        events.logPortNotFound(name);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - read data from: " + name);
            events.logException(e);
        }

        return value;
    }

    /**
     * Unlike readData, this always logs, both a found value and a missing parameter.
     */
    protected Value2 readParam(String name) {
        Value2 value = null;

        try {
            AlgoBlock block = context;

            if (block != null) {
                Param2 param = block.getParameters().getParameter(name);

                if (param == null) {
                    events.logParamNotFound(name);
                } else {
                    value = param.getSource();
                    events.logParam(name, value);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ALGO - read from param: " + name);
            events.logException(e);
        }

        return value;
    }

    public ExecutionState getState() {
        return state;
    }

    protected void setState(ExecutionState newState) {
        // Only a real change is logged and sent to listeners; setting the current state again does
        // nothing.
        if (this.state != newState) {
            ExecutionState previous = this.state;
            this.state = newState;
            events.logStatus(previous, newState);
            listeners.notifyStatusChanged(previous, newState);
        }
    }

    /**
     * The result is stored even when the state does not change, so a repeated ERROR call still
     * replaces the result.
     */
    protected void setState(ExecutionState newState, ActionResult result) {
        this.result = result;
        setState(newState);
    }

    public ActionResult getResult() {
        return result;
    }

    public void process() {
    }

    public void cancel() {
        // Only INITED, RUNNING or RESETED can move to CANCELLED; any other state stays as it is.
        if (state == ExecutionState.INITED ||
            state == ExecutionState.RUNNING ||
            state == ExecutionState.RESETED) {
            setState(ExecutionState.CANCELLED);
        }
    }

    public void init() {
        setState(ExecutionState.INITED);
        // Listeners hear about INITED before pending signals are cleared, so a signal from an
        // earlier run cannot start the new one.
        signals.clearSignals();
    }

    public void reset() {
        setState(ExecutionState.RESETED);
        signals.clearSignals();
    }

    protected BlockLogger getEvents() {
        return events;
    }

    protected void resetSignals() {
        AlgoBlock block = context;

        if (block == null) {
            return;
        }

        // The old registry is released before a new one is built from the block's current input
        // signals. On a released block nothing changes.
        signals.release();
        signals = new SignalRegistry(block.getInputSignals());
    }

    public void addListener(ParameterChangeListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(ParameterChangeListener listener) {
        listeners.removeListener(listener);
    }
}
