/*
 * Runtime context for a formula block. init reads the "formula" parameter and queues an
 * ExpressionUpdater on the "ALGO" context, which later calls parseExpression to lowercase, parse
 * and validate the text and to move to INITED or ERROR. process evaluates in two ways: in INITED
 * or RESETED it loads every input and evaluates, and in RUNNING it re-evaluates only when an input
 * value changed or an "in" pulse arrived. When the "in" signal port has links, both paths wait for
 * that signal. Each result is written to "result" and "out" is fired, which sets RUNNING, while
 * any failure is reported and sets ERROR.
 */
package algo.formula;

import CVS.collections.ObjectListView;
import CVS.K.algo.ActionResult;
import CVS.K.algo.AlgoBlock;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.Value2;
import CVS.K.algo.ExecutionState;
import CVS.K.algo.InputType;
import CVS.K.a.data.NumericData;
import port.InputDataPort;
import port.InputSignalPort;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.G.expression.Expression2;

import java.util.Enumeration;

public class FormulaTask extends Algorithm3 {

    /**
     * Null until a parse succeeds and again after release. parseExpression sets it, and
     * computeResult and updateExpression read it.
     */
    private Expression2 expression;

    public FormulaTask(VariableFormula master) {
        super(master);
    }

    @Override
    public void release() {
        // Makes a second release call a no-op.
        if(isReleased()) {
            return;
        }
        // Nulling the field after release makes any later evaluation report "expression not found"
        // instead of using a freed expression.
        if(expression != null) {
            expression.release();
            expression = null;
        }
        super.release();
    }
    
    @Override
    public void init() {
        // process acts only in INITED, RESETED or RUNNING, so nothing is evaluated while the
        // queued parse is still pending.
        setState(ExecutionState.IDLE);
        try {
            Value2 v = readParam("formula");
            // A missing parameter ends in ERROR with a read-parameter failure, and no parse is
            // queued.
            if(v != null) {
                String formula = v.toString();
                // parsing runs later on the "ALGO" context
                ContextRegistry.getOrCreateInstance().getContext("ALGO").add(new ExpressionUpdater(this, formula));
            } else {
                getEvents().logDataNotAvailable();
                setState(ExecutionState.ERROR, ActionResult.readParameterFailure("formula"));
            }
        } catch(Throwable err) {
            ErrorReporter.report(err, getClass(), "ALGO - formula - init");
            getEvents().logException(err);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(err));
        }
    }

    final void parseExpression(String value) {
        try {
            AlgoBlock algo = getContext();
            if(algo != null) {
                // Lowercasing lets names match the lowercase input ports, so "A * B" becomes "a *
                // b" and passes validation against inputs a and b.
                value = value.toLowerCase();
                Expression2 expr = new Expression2(value);
                if(validateExpression(expr, algo.getInputs().getStart())) {
                    expression = expr;
                    setState(ExecutionState.INITED); 
                } else {
                    // A rejected expression is released, and the expression field keeps its
                    // earlier value.
                    expr.release();
                    getEvents().logDataNotAvailable();
                    setState(ExecutionState.ERROR, new ActionResult("invalid expression"));
                }
            } else {
                getEvents().logDataNotAvailable();
                setState(ExecutionState.ERROR, ActionResult.blockNotFound());
            }
        } catch(Throwable err) {
            // If the failure comes after lowercasing, the reported text is the lowercased form.
            ErrorReporter.report(err, getClass(), "ALGO - formula - init for: " + value);
            getEvents().logException(err);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(err));
        }
    }
    
    // every variable used in the expression must match one of the input names
    private boolean validateExpression(Expression2 expr, ObjectListView vars) {
        // Starts true, so an expression with no variable names, such as "2 + 3", is accepted.
        boolean result = true;       
        try {
            if(expr != null) {
                Enumeration e = expr.getNames();
                while(e.hasMoreElements()) {
                    String name = (String)e.nextElement();
                    // The first unknown name ends the check: "a * x" against inputs a and b fails
                    // at x.
                    if(vars.indexOfEqual(name) < 0) {
                        result = false;
                        break;
                    }
                }         
            } else {
                result = false;
            }
        } catch(Throwable err) {
            ErrorReporter.report(err, getClass(), "ALGO - formula - validate expression");
            result = false;
        }
        return result;
    }
    
    @Override
    public void process() {
        try {
            ExecutionState state = getState();
            // First evaluation after init or reset: computeResult loads all inputs, and postResult
            // then moves the state to RUNNING.
            if(state == ExecutionState.INITED || state == ExecutionState.RESETED) {
                // With "in" linked, evaluation waits until isSignalled("in") is true. Without a
                // link, it runs on every process call.
                if(readInputFlag()) {
                    if(isSignalled("in")) {
                        markSignalled("in");
                        computeResult();
                    }
                } else {
                    computeResult();
                }
            } else if(state == ExecutionState.RUNNING) {                
                if(readInputFlag()) {
                    if(isSignalled("in")) {
                        markSignalled("in");
                        updateExpression(true);
                    }
                } else {
                    updateExpression(false);
                }
            }
        } catch(Throwable err) {
            ErrorReporter.report(err, getClass(), "ALGO - formula - advance");
            getEvents().logException(err);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(err));
        }
    }
    
    /**
     * True only when the block exists and its "in" signal port has at least one link. An unlinked
     * optional "in" leaves the formula driven by input changes alone.
     */
    private boolean readInputFlag() {
        boolean result = false;
        AlgoBlock algo = getContext();
        if(algo != null) {
            InputSignalPort port = (InputSignalPort)algo.getInputSignals().getOutput("in");
            if(port != null) {
                result = port.hasLinks();
            }
        }
        return result;
    }
    
    /**
     * Copies each input port's current value into the expression under the port's name, then
     * evaluates and posts the result. A missing or non-numeric input is set as NaN.
     */
    private void computeResult() {
        AlgoBlock algo = getContext();
        // Without a block it returns silently and leaves the state unchanged.
        if(algo == null) {
            return;
        }
        try {
            Expression2 expr = expression;
            if(expr != null) {
                InputDataPort port = null;
                ObjectListView vars = algo.getInputs().getEnd();
                for(int i = 0; i < vars.size(); i++) {
                    port = (InputDataPort)vars.get(i); 
                    double value = readPortValue(port);
                    expr.setVariableValue(port.getName(), value);
                }
                double result = expr.evaluate();
                postResult(result);
            } else {
                getEvents().logDataNotAvailable();
                setState(ExecutionState.ERROR, new ActionResult("expression not found"));
            }
        } catch(Throwable err) {
            ErrorReporter.report(err, getClass(), "ALGO - formula - started");
            getEvents().logException(err);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(err));
        }
    }
    
    /**
     * Re-evaluates only if a variable's stored value differs from its port's value, or when pulse
     * forces it.
     */
    private void updateExpression(boolean pulse) {
        AlgoBlock algo = getContext();
        if(algo == null) {
            return;
        }
        try {
            Expression2 expr = expression;
            
            if(expr != null) {
                boolean changed = false;
                InputDataPort port = null;
                ObjectListView vars = algo.getInputs().getEnd();
                for(int i = 0; i < vars.size(); i++) {
                    port = (InputDataPort)vars.get(i);
                    double a = readPortValue(port);
                    double b = expr.getVariableValue(port.getName());
                    // Double.compare treats NaN as equal to NaN, so an input that stays
                    // unconnected does not count as a change every cycle. It treats 0.0 and -0.0
                    // as different, so a sign flip does. With the default "a * b" stored as a=2
                    // and b=3, a new a=4 sets changed and posts 12.
                    if(Double.compare(a, b) != 0) {
                        changed = true;
                        expr.setVariableValue(port.getName(), a);
                    }
                }          
                // A pulse posts the result even when no input changed.
                if(changed || pulse) {
                    double result = expr.evaluate();
                    postResult(result);
                }
            } else {
                getEvents().logDataNotAvailable();
                setState(ExecutionState.ERROR, new ActionResult("expression not found"));
            }
        } catch(Throwable err) {
            ErrorReporter.report(err, getClass(), "ALGO - formula - progressed");
            getEvents().logException(err);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(err));
        }
    }
    
    private void postResult(double result) {
        try {
            // Both calls run before the check, so "out" is fired even if writing "result" failed.
            boolean writeOK = writeData("result", new NumericData(result));
            boolean fireOK = fireSignal("out");
            // RUNNING only when both the write and the fire succeed, and ERROR otherwise.
            if(writeOK && fireOK) {
                setState(ExecutionState.RUNNING);
            } else {
                setState(ExecutionState.ERROR, ActionResult.fireSignalFailure("result"));
            }
        } catch(Throwable err) {
            ErrorReporter.report(err, getClass(), "ALGO - formula - post result");
            getEvents().logException(err);
            setState(ExecutionState.ERROR, ActionResult.fromThrowable(err));
        }
    }

    /**
     * Returns NaN when the port has no source or its value is not of NUMERIC type. The cast is
     * reached only after the type check.
     */
    private double readPortValue(InputDataPort port) {
        Value2 v = port.getSource();
        if(v == null) {
            return Double.NaN;
        }
        if(v.getType() == InputType.NUMERIC) {
            return ((NumericData)v).getDoubleValue();
        } 
        return Double.NaN;
    }

}
