/*
 * Formula block whose variable count comes from getVarCount, which subclasses override.
 * defineOutputs adds a "formula" string parameter defaulting to the product of the variables.
 * defineInputs creates one numeric input per variable, an optional "in" signal, a broadcast
 * "result" output and an optional "out" signal. createContext returns a FormulaTask, which relies
 * on exactly these port and parameter names.
 */
package algo.formula;

import CVS.K.algo.Algorithm3;
import CVS.K.algo.FormulaArity;
import CVS.K.algo.InputType;
import CVS.K.algo.PortFactory;
import CVS.K.algo.PortMode;
import CVS.K.a.data.StringData;
import parameter.StringParameter;
import port.InputSignalPort;
import port.OutputDataPort;
import port.OutputSignalPort;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class VariableFormula extends FormulaAlgorithm {

    public VariableFormula(String name, String label, FormulaArity type) {
        super(name, label, type);
    }

    /**
     * Default of two variables. The count does not depend on the arity passed to the constructor.
     */
    public int getVarCount() {
        return 2;
    }    
    
    @Override
    protected void defineOutputs() {
        try {
            // default formula is the product of all variables: "a * b * ..."
            StringBuilder sb = StringBuilderPool.borrow();
            int vars = getVarCount();
            for(int i = 0; i < vars; i++) {
                // Letters come from 'a' plus the index, so three variables give the formula "a * b
                // * c".
                char c = (char)('a' + i);
                if(i > 0) {
                    sb.append(" * ");
                }
                sb.append(c);
            }
            String formula = sb.toString();
            // The builder goes back to the pool right after toString and must not be used
            // afterwards.
            StringBuilderPool.recycle(sb);
            StringParameter param = getStaticInputs().createStringBlock("formula", new StringData(formula));
            param.setLabel("Formula");
            addParameter(param); 
        } catch(Throwable err) {
            // A failure is only reported, and the block is then left without the "formula"
            // parameter.
            ErrorReporter.report(err, getClass(), "ALGO - formula - define formula");
        }
    }

    @Override
    protected void defineInputs() {
        try {
            PortFactory factory = getChildBlocks();
            int vars = getVarCount();       
            for(int i = 0; i < vars; i++) {
                // The same lowercase letters as the default formula, so the default passes
                // FormulaTask's name check.
                char c = (char)('a' + i);
                addInput(factory.createVariable(String.valueOf(c), InputType.NUMERIC));
            }
            InputSignalPort inPort = factory.createConstant("in");
            // Optional, because FormulaTask evaluates on input changes when "in" has no links.
            inPort.setConstraint(PortMode.OPTIONAL);
            addInputSignal(inPort); 
            OutputDataPort resultPort = factory.createParameter("result", InputType.NUMERIC);
            resultPort.setConstraint(PortMode.BROADCAST);
            addOutput(resultPort); 
            OutputSignalPort outPort = factory.createString("out"); 
            outPort.setConstraint(PortMode.OPTIONAL);
            addOutputTarget(outPort);
        } catch(Throwable err) {
            ErrorReporter.report(err, getClass(), "ALGO - formula - define ports");
        }
    }
    
    @Override
    protected Algorithm3 createContext() {
        return new FormulaTask(this);
    }
       
}
